/*
 * Types of recommendation link. Each constant has a lowercase wire name shared by the Gson and
 * Jackson annotations, so both serializers read and write the same strings.
 */
package at.renvevik.domain.entity

import com.fasterxml.jackson.annotation.JsonProperty
import com.google.gson.annotations.SerializedName

enum class RecommendationCategory {
    /**
     * The JSON value comes from the annotations, not from the constant name, so each pair must
     * change together.
     */
    @SerializedName("web") @JsonProperty("web") WEB_LINK,
    @SerializedName("app") @JsonProperty("app") APP_LINK,
    @SerializedName("video") @JsonProperty("video") VIDEO_LINK,
    @SerializedName("commercial") @JsonProperty("commercial") COMMERCIAL_LINK,
    @SerializedName("other") @JsonProperty("other") OTHER_LINK,
}
