/*
 * Stored recommendation link, grouped by the list it belongs to through linkListId and
 * linkListName.
 */
package at.renvevik.domain.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * With an explicit table name, renaming this class leaves the table name unchanged.
 */
@Entity(tableName = "recommendations")
data class RecommendationEntity (
        @PrimaryKey val id: Long,
        val linkListId: Long,
        val linkListName: String,
        val assignedTo: String,
        val name: String,
        val url: String,
        val description: String,
        val category: RecommendationCategory,
)
