package at.renvevik.remote.dto

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * One entry of the institution's configuration; each is stored under its key in the preferences.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class ConfigurationDTO(
    @JsonProperty("key") val key: String,
    @JsonProperty("value") val value: String
)
