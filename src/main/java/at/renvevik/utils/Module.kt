/*
 * Lists the modules the app knows, each mapped to one lowercase wire name for both Gson and
 * Jackson, so either library reads and writes the same string for a constant.
 */
package at.renvevik.utils

import com.fasterxml.jackson.annotation.JsonProperty
import com.google.gson.annotations.SerializedName

enum class Module {
    /**
     * Both annotations on each entry must stay equal, or Gson and Jackson would expect different
     * names for the same module.
     */
    @SerializedName("emergency")
    @JsonProperty("emergency")
    EMERGENCY,

    @SerializedName("lists")
    @JsonProperty("lists")
    LISTS,

    @SerializedName("ptd")
    @JsonProperty("ptd")
    PTD,

    @SerializedName("homework")
    @JsonProperty("homework")
    HOMEWORK,

    @SerializedName("calendar")
    @JsonProperty("calendar")
    CALENDAR,

    @SerializedName("recommendations")
    @JsonProperty("recommendations")
    RECOMMENDATIONS,

    @SerializedName("studentsimport_xls")
    @JsonProperty("studentsimport_xls")
    STUD_IMPORT_XLS,

    @SerializedName("studentsimport_sok")
    @JsonProperty("studentsimport_sok")
    STUD_IMPORT_SOK,

    @SerializedName("absence")
    @JsonProperty("absence")
    ABSENCE
}
