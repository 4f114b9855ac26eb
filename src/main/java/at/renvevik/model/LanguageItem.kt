/*
 * Language entry read with Jackson; unknown JSON properties are ignored, while name, id and id2
 * map to keys of the same names.
 */
package at.renvevik.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

@JsonIgnoreProperties(ignoreUnknown = true)
data class LanguageItem(
        @JsonProperty("name")
        val name: String,
        @JsonProperty("id")
        val id: String,
        @JsonProperty("id2")
        val id2: String
)
