/*
 * Links a registration code to its account type and web instance; unlike its sibling bodies, it
 * does not ignore unknown fields itself.
 */
package at.renvevik.remote.responsebody

import at.renvevik.utils.RegistrationAccountType
import com.fasterxml.jackson.annotation.JsonProperty

data class WebInstanceForRegistrationResponseBody (
    @JsonProperty("id") val id: Long,
    @JsonProperty("code") val code: String,
    @JsonProperty("type") val type: RegistrationAccountType,
    @JsonProperty("instance")val instance: WebInstanceResponseBody.WebInstance
)
