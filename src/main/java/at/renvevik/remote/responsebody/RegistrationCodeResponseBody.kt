/*
 * Deserialization target for a registration code lookup, pairing the code with the student's name
 * and gender.
 */
package at.renvevik.remote.responsebody

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

@JsonIgnoreProperties(ignoreUnknown = true)
data class RegistrationCodeResponseBody(
    @JsonProperty("student") val student: RegistrationStudentData,
    @JsonProperty("registration_code") val code: String
) {
    /**
     * This nested class has no ignoreUnknown annotation, so extra student fields fall to the
     * mapper's own settings.
     */
    data class RegistrationStudentData(
        @JsonProperty("first_name") val firstName: String,
        @JsonProperty("last_name") val lastName: String,
        @JsonProperty("gender") val gender: String
    )
}
