/*
 * Result of a password reset call: a success flag plus an optional error message and numeric error
 * code.
 */
package at.renvevik.remote.responsebody

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

@JsonIgnoreProperties(ignoreUnknown = true)
data class ResetPasswordResponseBody(
        @JsonProperty("success") val success: Boolean,
        @JsonProperty("errorMessage") val errorMessage: String?,
        @JsonProperty("errorCode") val errorCode: Int?
)
