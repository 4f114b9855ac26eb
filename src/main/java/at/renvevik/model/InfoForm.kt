/*
 * Jackson-mapped record of an id, text and image path, where image_path may be null.
 */
package at.renvevik.model

import com.fasterxml.jackson.annotation.JsonProperty

data class InfoForm(
        @JsonProperty("id")
        val id: Long,
        @JsonProperty("text")
        val text: String,
        @JsonProperty("image_path")
        val imagePath: String?
)
