/*
 * Fetches recommendation links from the remote source, stores non-empty results through the DAO
 * and turns them into grouped list items for display. loadRecommendationList writes to the
 * database only after a non-empty successful load, and getSavedRecommendations reads the stored
 * rows back. Both build their items with recommendationsToLinksList, so grouping and ordering
 * match whichever path the data took. Remote failures are mapped through the injected error
 * handler.
 */
package at.renvevik.data.repository

import at.renvevik.data.Result
import at.renvevik.data.database.dao.RecommendationDao
import at.renvevik.domain.Resource
import at.renvevik.domain.entity.RecommendationEntity
import at.renvevik.domain.error.IErrorHandler
import at.renvevik.domain.error.entities.ErrorEntity
import at.renvevik.domain.mapper.toResource
import at.renvevik.domain.repository.IEducationRepository
import at.renvevik.presentation.recommendations.LinksListItem
import at.renvevik.presentation.recommendations.LinksTableItem
import at.renvevik.remote.datasource.education.IEducationRemoteDataSource
import javax.inject.Inject

class EducationRepository @Inject constructor(
    private val errorHandler: IErrorHandler,
    private val educationRemoteDataSource: IEducationRemoteDataSource,
    private val recommendationDao: RecommendationDao
) :
    IEducationRepository {
    override suspend fun loadRecommendationList(): Resource<List<LinksListItem>> {
        return when (val recommendationList: Result<List<RecommendationEntity>> =
            educationRemoteDataSource.loadRecommendationList()) {
            is Result.Success -> {
                // An empty success is reported as an error and skips the database write, so
                // previously stored recommendations are not replaced by an empty list.
                if (recommendationList.data.isEmpty()) {
                    Resource.Error(ErrorEntity.EmptyDataError("No recommendations received"))
                } else {
                    recommendationDao.insertWithClear(recommendationList.data)
                    Resource.Success(recommendationsToLinksList(recommendationList.data))
                }
            }
            else -> {
                // The cast relies on toResource returning Resource.Error for every non-success
                // result.
                recommendationList.toResource(errorHandler) as Resource.Error
            }
        }
    }

    override suspend fun getSavedRecommendations(): Resource<List<LinksListItem>> {
        return when (val savedRecommendations: List<RecommendationEntity> =
            recommendationDao.getAllRecommendationsSync()) {
            is List<RecommendationEntity> -> {
                if (savedRecommendations.isEmpty()) {
                    Resource.Error(ErrorEntity.EmptyDataError("No recommendations in database"))
                } else {
                    Resource.Success(recommendationsToLinksList(savedRecommendations))
                }
            }

            else -> {
                Resource.Error(ErrorEntity.EmptyDataError("No recommendations in database"))
            }
        }
    }

    private fun recommendationsToLinksList(recommendations: List<RecommendationEntity>): List<LinksListItem> {
        val linksListItems = mutableListOf<LinksListItem>()
        // Groups entities by linkListId, then orders the groups by the assignedTo and then the
        // name of each group's first entity. For example, groups whose first entities are (B, x)
        // and (A, z) come out with A before B. Within a group, entities keep their input order.
        // The header values come from the first entity only, and first() cannot throw because
        // groupBy never creates an empty group.
        recommendations.groupBy { it.linkListId }
            .values.sortedWith(compareBy({ it.first().assignedTo }, { it.first().name }))
            .forEach { entityList ->
                run {
                    linksListItems.add(
                        LinksListItem(
                            entityList.first().assignedTo,
                            entityList.first().linkListName,
                            entityList.map { recommendationEntity: RecommendationEntity ->
                                LinksTableItem(
                                    recommendationEntity.id,
                                    recommendationEntity.name,
                                    recommendationEntity.category,
                                    recommendationEntity.url,
                                    recommendationEntity.description
                                )
                            }
                        )
                    )
                }
            }
        return linksListItems
    }

    /**
     * Passes the remote result through the error handler without touching the local database.
     */
    override suspend fun markLinkAsOpened(linkId: Long): Resource<Unit> {
        return educationRemoteDataSource.markLinkAsOpened(linkId)
            .toResource(errorHandler)
    }
}
