/*
 * Assigns a child by handing a registration code, username and password to
 * UserRepository.assignChild and returning its Resource as is, with no checks or mapping here.
 */
package at.renvevik.domain.usecase.registration

import at.renvevik.data.repository.UserRepository
import at.renvevik.domain.Resource
import at.renvevik.domain.usecase.core.EmptyParams
import at.renvevik.domain.usecase.core.NoProgressModel
import at.renvevik.domain.usecase.core.ProgressiveUseCase
import javax.inject.Inject

/**
 * [ProgressiveUseCase] to assign a child
 */
class AssignChildUseCase @Inject constructor(
    private val userRepository: UserRepository
) : ProgressiveUseCase<AssignChildUseCase.AssignChildParams, NoProgressModel, AssignChildUseCase.Response>() {

    /**
     * Fields go to assignChild in declaration order: code, username, then password.
     */
    data class AssignChildParams(
        val code: String,
        val username: String,
        val password: String,
    ) : EmptyParams()

    data class Response(
        val success: Boolean,
        val errorCode: Int,
    )

    /**
     * Never calls onProgress, so callers get no progress events, only the final Resource.
     */
    override suspend fun run(params: AssignChildParams, onProgress: suspend (NoProgressModel) -> Unit): Resource<Response> {
        return userRepository.assignChild(
            params.code,
            params.username,
            params.password,
        )
    }
}
