package at.renvevik.domain.mapper

import at.renvevik.domain.entity.RecommendationCategory
import at.renvevik.domain.entity.RecommendationEntity
import at.renvevik.remote.responsebody.RecommendationsResponseBody

/**
 * Yields one entity per link; a recommendation with null links adds nothing. Teacher falls back
 * from institution name to first assignee to the link name.
 */
fun RecommendationsResponseBody.toRecommendationEntities(): List<RecommendationEntity> =
    data.flatMap { recommendation ->
        recommendation.links?.map { link ->
            RecommendationEntity(
                id = link.id,
                groupId = recommendation.id,
                subjectName = recommendation.name,
                teacher = recommendation.institution?.name
                    ?: recommendation.assignedTo?.first()?.name ?: link.name,
                linkName = link.name,
                linkUrl = link.url,
                linkDescription = link.description,
                category = link.category
            )
        }.orEmpty()
    }
