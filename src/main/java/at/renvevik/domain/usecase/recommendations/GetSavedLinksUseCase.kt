/*
 * Exposes the repository's saved-recommendation lookup as a progressive use case, so a caller
 * going through execute receives Resource.Loading first and then the repository's Resource.
 */
package at.renvevik.domain.usecase.recommendations

import at.renvevik.domain.repository.IEducationRepository
import at.renvevik.domain.usecase.core.EmptyParams
import at.renvevik.domain.usecase.core.NoProgressModel
import at.renvevik.domain.usecase.core.ProgressiveUseCase
import at.renvevik.presentation.recommendations.LinksListItem

import javax.inject.Inject

/**
 * Loads the saved recommendations
 */
class GetSavedLinksUseCase @Inject constructor(
    private val educationRepository: IEducationRepository
) : ProgressiveUseCase<EmptyParams, NoProgressModel, List<LinksListItem>>() {

    /**
     * The params are ignored and onProgress is never called, and the result type is taken from the
     * repository's return type.
     */
    override suspend fun run(
        params: EmptyParams,
        onProgress: suspend (NoProgressModel) -> Unit
    ) = educationRepository.getSavedRecommendations()

}
