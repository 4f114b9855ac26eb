/*
 * Declares the user-account operations as suspend functions, so callers must run them from a
 * coroutine or another suspend function. Each wraps its outcome in Resource, with Unit used where
 * the caller gets no value back.
 */
package at.renvevik.domain.repository

import at.renvevik.domain.Resource
import at.renvevik.domain.entity.ResetPasswordResultEntity
import at.renvevik.remote.dto.RegistrationCodeResultDTO
import at.renvevik.utils.Servers

interface IUserRepository {

    suspend fun login(login: String, password: String): Resource<Unit>

    suspend fun requestDeletingCode(): Resource<Unit>

    suspend fun deleteUser(code: String): Resource<Unit>

    suspend fun getCurrentServerName(): Resource<String>

    suspend fun setCurrentServer(server: Servers): Resource<Unit>

    suspend fun assignChild(code: String, username: String, password: String): Resource<Unit>

    /**
     * Unlike the other operations, this one returns a remote DTO rather than a domain entity.
     */
    suspend fun verifyRegistrationCode(code: String): Resource<RegistrationCodeResultDTO>

    suspend fun resetPassword(credentials: String): Resource<ResetPasswordResultEntity>

    suspend fun resendDeletingCode(): Resource<Unit>

    suspend fun unlockDeveloperMode(): Resource<Unit>

}
