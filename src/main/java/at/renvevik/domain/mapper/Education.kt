/*
 * Flattens recommendations into one entity per link, each copying its parent list's id and name.
 */
package at.renvevik.domain.mapper

import at.renvevik.domain.entity.RecommendationCategory
import at.renvevik.domain.entity.RecommendationEntity
import at.renvevik.remote.responsebody.RecommendationsResponseBody

/**
 * Null links add nothing. assignedTo falls back from the institution name to the first assignee's
 * name to the link's own name, so no institution and an empty assignee list give the link name.
 */
fun RecommendationsResponseBody.toRecommendationEntities(): List<RecommendationEntity> =
    data.flatMap { recommendation ->
        recommendation.links?.map { link ->
            RecommendationEntity(
                id = link.id,
                linkListId = recommendation.id,
                linkListName = recommendation.name,
                assignedTo = recommendation.institution?.name
                    ?: recommendation.assignedTo?.firstOrNull()?.name ?: link.name,
                name = link.name,
                url = link.url,
                description = link.description,
                category = link.category
            )
        }.orEmpty()
    }
