/*
 * Sets out the contract for loading recommendations and marking a link as opened, with each
 * outcome wrapped in Result.
 */
package at.renvevik.remote.datasource.education

import at.renvevik.data.Result
import at.renvevik.domain.entity.RecommendationEntity

interface IEducationRemoteDataSource {
    suspend fun loadRecommendationList(): Result<List<RecommendationEntity>>
    suspend fun markLinkAsOpened(linkId: Long): Result<Unit>
}
