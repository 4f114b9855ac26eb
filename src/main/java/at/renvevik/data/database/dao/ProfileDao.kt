/*
 * Reads and writes ProfileEntity rows, giving the whole table as observable LiveData, as a
 * blocking list or from a suspend call, plus lookups by ID or by the offline login flag.
 */
package at.renvevik.data.database.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Query
import androidx.room.Transaction

import at.renvevik.domain.entity.ProfileEntity

@Dao
interface ProfileDao: BaseDao<ProfileEntity> {

    @Query("SELECT * FROM ProfileEntity")
    fun getAllProfilesLiveData(): LiveData<List<ProfileEntity>>

    @Query("SELECT * FROM ProfileEntity")
    fun getAllProfilesSync(): List<ProfileEntity>

    @Query("SELECT * FROM ProfileEntity")
    suspend fun getAllProfiles(): List<ProfileEntity>

    @Query("SELECT * FROM ProfileEntity WHERE ID = :id")
    suspend fun getProfileById(id: String): ProfileEntity

    @Query("SELECT * FROM ProfileEntity WHERE isOfflineLoggedIn = 1")
    suspend fun getProfile(): ProfileEntity

    @Query("DELETE FROM ProfileEntity WHERE ID = :id")
    suspend fun deleteProfileById(id: String)

    @Query("DELETE FROM ProfileEntity")
    suspend fun deleteAll()

    /**
     * Runs as one transaction, so the table ends up holding only the given profile, and a failed
     * insert leaves the earlier rows in place.
     */
    @Transaction
    suspend fun insertWithClear(profileEntity: ProfileEntity) {
        deleteAll()
        insertData(profileEntity)
    }
}
