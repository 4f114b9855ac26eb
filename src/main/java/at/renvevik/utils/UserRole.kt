/*
 * Roles a user can hold, each given one lowercase wire name shared by Gson and Jackson, so both
 * map the same JSON string to the same constant. Both annotations must change together.
 */
package at.renvevik.utils

import com.fasterxml.jackson.annotation.JsonProperty
import com.google.gson.annotations.SerializedName

enum class UserRole {
    @SerializedName("adult")
    @JsonProperty("adult")
    ADULT,

    @SerializedName("user")
    @JsonProperty("user")
    USER,

    @SerializedName("student")
    @JsonProperty("student")
    STUDENT,

    @SerializedName("relative")
    @JsonProperty("relative")
    RELATIVE,

    @SerializedName("teacher")
    @JsonProperty("teacher")
    TEACHER,

    @SerializedName("administration")
    @JsonProperty("administration")
    ADMINISTRATION,

    @SerializedName("pto")
    @JsonProperty("pto")
    PTO,

    @SerializedName("superadmin")
    @JsonProperty("superadmin")
    SUPERADMIN,
}
