/*
 * Asks UserRepository.requestDeletingCode for a deleting code and returns its Resource, typed as
 * ResendDeletingCodeResultEntity, unchanged; any EmptyParams instance works because params is
 * ignored and nothing is sent.
 */
package at.renvevik.domain.usecase.settings

import at.renvevik.data.repository.UserRepository
import at.renvevik.domain.Resource
import at.renvevik.domain.entity.ResendDeletingCodeResultEntity
import at.renvevik.domain.usecase.core.EmptyParams
import at.renvevik.domain.usecase.core.ProgressiveUseCase
import javax.inject.Inject

class RequestDeletingCodeUseCase @Inject constructor(
    private val userRepository: UserRepository
) : ProgressiveUseCase<EmptyParams, Nothing, ResendDeletingCodeResultEntity>() {
    /**
     * The progress type is Nothing, so onProgress can never be invoked.
     */
    override suspend fun run(params: EmptyParams, onProgress: suspend (Nothing) -> Unit): Resource<ResendDeletingCodeResultEntity> {
        return userRepository.requestDeletingCode()
    }
}
