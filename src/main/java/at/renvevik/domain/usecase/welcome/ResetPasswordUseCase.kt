/*
 * Resets a user's password by sending a single credentials string to UserRepository.resetPassword
 * and returning its Resource<ResetPasswordResultEntity> unchanged.
 */
package at.renvevik.domain.usecase.welcome

import at.renvevik.data.repository.UserRepository
import at.renvevik.domain.Resource
import at.renvevik.domain.entity.ResetPasswordResultEntity
import at.renvevik.domain.usecase.core.EmptyParams
import at.renvevik.domain.usecase.core.NoProgressModel
import at.renvevik.domain.usecase.core.ProgressiveUseCase
import javax.inject.Inject

/**
 * [ProgressiveUseCase] to reset a user's password
 */
class ResetPasswordUseCase @Inject constructor(
    private val userRepository: UserRepository
) : ProgressiveUseCase<ResetPasswordUseCase.ResetPasswordParams, NoProgressModel, ResetPasswordResultEntity>() {

    /**
     * One string is the whole input; run passes it on without checking whether it is empty.
     */
    class ResetPasswordParams(
        val credentials: String,
    ) : EmptyParams()

    /**
     * onProgress is never called.
     */
    override suspend fun run(params: ResetPasswordParams, onProgress: suspend (NoProgressModel) -> Unit): Resource<ResetPasswordResultEntity> {
        return userRepository.resetPassword(params.credentials)
    }

}
