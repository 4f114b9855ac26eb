/*
 * Web instance entry read with Jackson, ignoring unknown properties; instance_id and display_name
 * map to id and name.
 */
package at.renvevik.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

@JsonIgnoreProperties(ignoreUnknown = true)
data class WebInstanceItem(
        @JsonProperty("instance_id")
        val id: String,
        @JsonProperty("display_name")
        val name: String,
        @JsonProperty("url")
        val url: String
)
