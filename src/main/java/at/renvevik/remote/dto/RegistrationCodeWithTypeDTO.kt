/*
 * Pairs a registration code with its account type for mapping from JSON.
 */
package at.renvevik.remote.dto

import at.renvevik.utils.RegistrationAccountType
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Unknown JSON fields are skipped, so extra server fields do not break mapping.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class RegistrationCodeWithTypeDTO(
    @JsonProperty(value = "code") val code: String,
    @JsonProperty(value = "type") val type: RegistrationAccountType

)
