/*
 * Builds a RegistrationCodeResultDTO from the response body and adds the account type that the
 * caller passes in.
 */
package at.renvevik.domain.mapper

import at.renvevik.remote.dto.RegistrationCodeResultDTO
import at.renvevik.remote.responsebody.RegistrationCodeResponseBody
import at.renvevik.utils.RegistrationAccountType

/**
 * Copies only the student's first name, last name and gender, plus the code.
 */
fun RegistrationCodeResponseBody.toRegistrationCodeResult(userType: RegistrationAccountType) =
    RegistrationCodeResultDTO(
        student = RegistrationCodeResultDTO.StudentRegistrationData(
            firstName = student.firstName,
            lastName = student.lastName,
            gender = student.gender
        ),
        code = code,
        userType = userType
    )

/**
 * The same mapping as a plain function, exposed to Java under its own name.
 */
@JvmName("registrationCodeResultOf")
fun toRegistrationCodeResult(body: RegistrationCodeResponseBody, userType: RegistrationAccountType) =
    body.toRegistrationCodeResult(userType)
