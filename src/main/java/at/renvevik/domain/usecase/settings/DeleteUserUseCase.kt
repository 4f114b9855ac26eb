/*
 * Deletes the user account by passing a code to UserRepository.deleteUser and returning its
 * Resource<Unit> unchanged; success carries no payload.
 */
package at.renvevik.domain.usecase.settings

import at.renvevik.data.repository.UserRepository
import at.renvevik.domain.Resource
import at.renvevik.domain.usecase.core.EmptyParams
import at.renvevik.domain.usecase.core.NoProgressModel
import at.renvevik.domain.usecase.core.ProgressiveUseCase
import javax.inject.Inject

class DeleteUserUseCase @Inject constructor(
    private val userRepository: UserRepository
) : ProgressiveUseCase<DeleteUserUseCase.DeleteUserParams, NoProgressModel, Unit>() {

    /**
     * Unlike the data class params elsewhere, this is a plain class, so two instances are equal
     * only if they are the same object.
     */
    class DeleteUserParams(val code: String) : EmptyParams()

    override suspend fun run(
        params: DeleteUserParams,
        onProgress: suspend (NoProgressModel) -> Unit
    ): Resource<Unit> = userRepository.deleteUser(params.code)

}
