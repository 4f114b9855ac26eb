/*
 * Exposes the repository's recommendation-list load as a progressive use case, so execute sends
 * Resource.Loading before the repository's Resource reaches the caller.
 */
package at.renvevik.domain.usecase.recommendations

import at.renvevik.domain.repository.IEducationRepository
import at.renvevik.domain.usecase.core.EmptyParams
import at.renvevik.domain.usecase.core.NoProgressModel
import at.renvevik.domain.usecase.core.ProgressiveUseCase
import at.renvevik.presentation.recommendations.LinksListItem

import javax.inject.Inject

/**
 * Loads the recommendation list
 */
class LoadRecommendationsUseCase @Inject constructor(
    private val educationRepository: IEducationRepository
) : ProgressiveUseCase<EmptyParams, NoProgressModel, List<LinksListItem>>() {

    /**
     * Both params and onProgress go unused, so no progress events come between the loading and the
     * result callbacks.
     */
    override suspend fun run(
        params: EmptyParams,
        onProgress: suspend (NoProgressModel) -> Unit
    ) = educationRepository.loadRecommendationList()

}
