/*
 * Shared insert, update and delete operations that Room generates for whichever entity type each
 * extending DAO binds to T.
 */
package at.renvevik.data.database.dao

import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Update

interface BaseDao<T> {

    /**
     * A clashing primary key overwrites the stored row instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertData(entity: T)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertData(entities: List<T>)

    @Update
    suspend fun updateData(entity: T)

    @Update
    suspend fun updateData(entities: List<T>)

    @Delete
    suspend fun deleteData(entity: T)

    @Delete
    suspend fun deleteData(entities: List<T>)
}
