package at.renvevik.domain.usecase.welcome

import at.renvevik.data.repository.UserRepository
import at.renvevik.domain.Resource
import at.renvevik.domain.usecase.core.EmptyParams
import at.renvevik.domain.usecase.core.ProgressiveUseCase
import javax.inject.Inject

class UnlockDeveloperModeUseCase @Inject constructor(
    private val userRepository: UserRepository
) : ProgressiveUseCase<EmptyParams, Nothing, Unit>() {

    /**
     * Takes no input and returns the repository's result as is. With Nothing as the progress
     * type, onProgress cannot be called.
     */
    override suspend fun run(params: EmptyParams, onProgress: suspend (Nothing) -> Unit): Resource<Unit> {
        return userRepository.unlockDeveloperMode()
    }
}
