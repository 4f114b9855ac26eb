package at.renvevik.domain.usecase.settings

import at.renvevik.data.repository.UserRepository
import at.renvevik.domain.Resource
import at.renvevik.domain.entity.ResendDeletingCodeResultEntity
import at.renvevik.domain.usecase.core.EmptyParams
import at.renvevik.domain.usecase.core.ProgressiveUseCase
import javax.inject.Inject

class ResendDeletingCodeUseCase @Inject constructor(
    private val userRepository: UserRepository
) : ProgressiveUseCase<EmptyParams, Nothing, ResendDeletingCodeResultEntity>() {
    /**
     * Takes the bare EmptyParams, so no input is sent. With Nothing as the progress type,
     * onProgress cannot be called.
     */
    override suspend fun run(params: EmptyParams, onProgress: suspend (Nothing) -> Unit): Resource<ResendDeletingCodeResultEntity> {
        return userRepository.resendDeletingCode()
    }
}
