/*
 * Turns a link id into the repository call that marks that link as opened, as a progressive use
 * case with a Unit result.
 */
package at.renvevik.domain.usecase.recommendations

import at.renvevik.domain.repository.IEducationRepository
import at.renvevik.domain.usecase.core.EmptyParams
import at.renvevik.domain.usecase.core.NoProgressModel
import at.renvevik.domain.usecase.core.ProgressiveUseCase

import javax.inject.Inject

/**
 * Marks the link as opened
 */
class MarkLinkAsOpenedUseCase @Inject constructor(
    private val educationRepository: IEducationRepository
) : ProgressiveUseCase<MarkLinkAsOpenedUseCase.MarkLinkAsOpenedParams, NoProgressModel, Unit>() {
    /**
     * Only params.linkId is passed on, and onProgress is never called.
     */
    override suspend fun run(
        params: MarkLinkAsOpenedParams,
        onProgress: suspend (NoProgressModel) -> Unit
    ) = educationRepository.markLinkAsOpened(params.linkId)

    /**
     * Extends EmptyParams because ProgressiveUseCase bounds its params type by EmptyParams, and
     * adds the id of the link to mark.
     */
    class MarkLinkAsOpenedParams(
        val linkId: Long
    ) : EmptyParams()
}
