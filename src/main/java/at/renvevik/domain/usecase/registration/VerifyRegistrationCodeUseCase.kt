/*
 * Checks a registration code by passing it to UserRepository.verifyRegistrationCode and returning
 * the Resource unchanged, so callers receive the remote RegistrationCodeResultDTO type rather than
 * a domain entity.
 */
package at.renvevik.domain.usecase.registration

import at.renvevik.data.repository.UserRepository
import at.renvevik.domain.Resource
import at.renvevik.domain.usecase.core.EmptyParams
import at.renvevik.domain.usecase.core.NoProgressModel
import at.renvevik.domain.usecase.core.ProgressiveUseCase
import at.renvevik.remote.dto.RegistrationCodeResultDTO
import javax.inject.Inject

/**
 * [ProgressiveUseCase] to check if a registration code is valid.
 */
class VerifyRegistrationCodeUseCase @Inject constructor(
    private val userRepository: UserRepository
) : ProgressiveUseCase<VerifyRegistrationCodeUseCase.VerifyRegistrationCodeParams, NoProgressModel, RegistrationCodeResultDTO>() {

    /**
     * Holds only the code; run forwards it as given, without trimming or validation.
     */
    data class VerifyRegistrationCodeParams(val code: String) : EmptyParams()

    /**
     * onProgress is never called.
     */
    override suspend fun run(
        params: VerifyRegistrationCodeParams,
        onProgress: suspend (NoProgressModel) -> Unit
    ): Resource<RegistrationCodeResultDTO> =
        userRepository.verifyRegistrationCode(params.code)
}
