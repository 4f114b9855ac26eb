/*
 * Reads the recommendations table as LiveData or a one-off list and can swap its whole contents.
 */
package at.renvevik.data.database.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Query
import androidx.room.Transaction

import at.renvevik.domain.entity.RecommendationEntity

@Dao
interface RecommendationDao: BaseDao<RecommendationEntity> {

    @Query("SELECT * FROM recommendations")
    fun getAllRecommendationsLiveData(): LiveData<List<RecommendationEntity>>

    @Query("SELECT * FROM recommendations")
    suspend fun getAllRecommendationsSync(): List<RecommendationEntity>

    @Query("DELETE FROM recommendations")
    suspend fun deleteAll()

    /**
     * Delete and insert share one transaction, so the table is replaced by the given list, or left
     * as it was if either step fails.
     */
    @Transaction
    suspend fun insertWithClear(recommendationEntity: List<RecommendationEntity>) {
        deleteAll()
        insertData(recommendationEntity)
    }
}
