/*
 * Declares the operations for the central server: getting an OAuth token as the client or as a
 * user, and resolving the web instance for a login or email, the current user, or a registration
 * code.
 */
package at.renvevik.remote.datasource.central

import at.renvevik.data.Result
import at.renvevik.remote.responsebody.AuthenticateResponseBody
import at.renvevik.utils.RegistrationAccountType

interface ICentralRemoteDataSource {
    suspend fun authenticateAsClient(): Result<AuthenticateResponseBody>
    suspend fun authenticateAsUser(login: String, password: String): Result<AuthenticateResponseBody>
    /**
     * Results are stored in preferences rather than returned, hence `Unit`.
     */
    suspend fun getWebInstanceForLoginOrEmail(credentials: String): Result<Unit>
    suspend fun getWebInstanceForUser(): Result<Unit>
    suspend fun getUserTypeByRegistrationCode(code: String): Result<RegistrationAccountType>
}
