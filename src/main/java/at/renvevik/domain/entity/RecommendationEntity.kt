package at.renvevik.domain.entity

/**
 * category is non-null, so every item must match one RecommendationCategory value.
 */
data class RecommendationEntity (
        val id: Long,
        val linkListId: Long,
        val linkListName: String,
        val assignedTo: String,
        val name: String,
        val url: String,
        val description: String,
        val category: RecommendationCategory,
)
