/*
 * Has BasicResponseBody's fields but lacks ignoreUnknown, so the mapper's own unknown-key setting
 * applies.
 */
package at.renvevik.remote.responsebody

import com.fasterxml.jackson.annotation.JsonProperty

data class DeleteUserResponseBody(
    @JsonProperty("success") val success: Boolean,
    @JsonProperty("responseCode") val responseCode: Int,
    @JsonProperty("errormessage") val errorMessage: String?)
