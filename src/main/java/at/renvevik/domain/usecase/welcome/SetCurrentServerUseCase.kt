/*
 * Switches the current server by passing a Servers value to UserRepository.setCurrentServer and
 * returning its Resource<Unit> unchanged, with nothing stored or checked here.
 */
package at.renvevik.domain.usecase.welcome

import at.renvevik.data.repository.UserRepository
import at.renvevik.domain.Resource
import at.renvevik.domain.usecase.core.EmptyParams
import at.renvevik.domain.usecase.core.NoProgressModel
import at.renvevik.domain.usecase.core.ProgressiveUseCase
import at.renvevik.utils.Servers
import javax.inject.Inject

class SetCurrentServerUseCase @Inject constructor(
    private val userRepository: UserRepository
) : ProgressiveUseCase<SetCurrentServerUseCase.SetCurrentServerParams, NoProgressModel, Unit>() {

    /**
     * Typed as Servers rather than a string, so callers pick from that type's values instead of
     * passing free text.
     */
    data class SetCurrentServerParams(val server: Servers) : EmptyParams()

    /**
     * onProgress is never called; the repository result is the only output.
     */
    override suspend fun run(params: SetCurrentServerParams, onProgress: suspend (NoProgressModel) -> Unit): Resource<Unit> {
        return userRepository.setCurrentServer(params.server)
    }
}
