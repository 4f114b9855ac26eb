/*
 * Jackson maps a JSON user record and its assigned web instances into immutable data classes. Any
 * JSON fields not declared here are ignored, and "assignedinstances" is read into a LinkedHashSet,
 * so instances keep their JSON order.
 */
package at.renvevik.remote.responsebody

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.databind.annotation.JsonDeserialize

@JsonIgnoreProperties(ignoreUnknown = true)
data class WebInstanceResponseBody(
    @JsonProperty("id") val id: Int,
    @JsonProperty("firstName") val firstName: String,
    @JsonProperty("lastName") val lastName: String,
    @JsonProperty("login") val login: String,
    @JsonProperty("assignedinstances") @JsonDeserialize(`as` = LinkedHashSet::class) val instances: Set<WebInstance>,
    @JsonProperty("delete") val deleted: Boolean,
) {

    /**
     * As a data class, its equality covers code, name and url, so the set drops an entry only when
     * all three values match another entry.
     */
    data class WebInstance(
        @JsonProperty("code") val code: String,
        @JsonProperty("name") val name: String,
        @JsonProperty("url") val url: String,
    )

}
