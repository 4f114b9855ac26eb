/*
 * Reads the current server's name from UserRepository.getCurrentServerName and returns it as a
 * Resource<String> unchanged; the EmptyParams argument is ignored.
 */
package at.renvevik.domain.usecase.welcome

import at.renvevik.data.repository.UserRepository
import at.renvevik.domain.Resource
import at.renvevik.domain.usecase.core.EmptyParams
import at.renvevik.domain.usecase.core.ProgressiveUseCase
import javax.inject.Inject

class GetCurrentServerUseCase @Inject constructor(
    private val userRepository: UserRepository
) : ProgressiveUseCase<EmptyParams, Nothing, String>() {
    /**
     * onProgress cannot be called.
     */
    override suspend fun run(params: EmptyParams, onProgress: suspend (Nothing) -> Unit): Resource<String> {
        // The repository's Resource is returned without wrapping or mapping.
        return userRepository.getCurrentServerName()
    }
}
