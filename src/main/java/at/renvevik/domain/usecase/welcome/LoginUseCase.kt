/*
 * Logs a user in by passing a login and password to UserRepository.login and returning its
 * Resource<Unit> unchanged, so no session data comes back through this use case.
 */
package at.renvevik.domain.usecase.welcome

import at.renvevik.data.repository.UserRepository
import at.renvevik.domain.Resource
import at.renvevik.domain.usecase.core.EmptyParams
import at.renvevik.domain.usecase.core.NoProgressModel
import at.renvevik.domain.usecase.core.ProgressiveUseCase
import javax.inject.Inject

/**
 * [ProgressiveUseCase] to log in a user
 */
class LoginUseCase @Inject constructor(
    private val userRepository: UserRepository
) : ProgressiveUseCase<LoginUseCase.LoginParams, NoProgressModel, Unit>() {

    /**
     * Plain class, not a data class; fields go to login in order: login, then password.
     */
    class LoginParams(
        val login: String,
        val password: String
    ) : EmptyParams()

    override suspend fun run(params: LoginParams, onProgress: suspend (NoProgressModel) -> Unit): Resource<Unit> {
        return userRepository.login(params.login, params.password)
    }
}
