/*
 * Models a generic success or failure reply with a numeric code and optional error text.
 */
package at.renvevik.remote.responsebody

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Unknown JSON keys are skipped, so extra server fields don't break Jackson parsing.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class BasicResponseBody(
    @JsonProperty("success")
    val success: Boolean,
    @JsonProperty("responseCode")
    val responseCode: Int,
    @JsonProperty("errormessage")
    val errorMessage: String?
)
