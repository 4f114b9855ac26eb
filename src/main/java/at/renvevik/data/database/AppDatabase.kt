package at.renvevik.data.database

import android.content.Context

import androidx.lifecycle.MutableLiveData
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters

import at.renvevik.data.database.dao.ProfileDao
import at.renvevik.data.database.dao.RecommendationDao
import at.renvevik.domain.entity.ProfileEntity
import at.renvevik.domain.entity.RecommendationEntity

/**

Room Database class for the application.
This class provides access to the DAOs for interacting with the database.
It also provides a method for getting the singleton instance of the database.
 */
@Database(entities = [RecommendationEntity::class, ProfileEntity::class], version = 1, exportSchema = false)
@TypeConverters(DbTypeConverter::class)
abstract class AppDatabase : RoomDatabase() {

    /** Singleton instance of Database */
    companion object {

        /**
         * Holds the instance built by getInstance; stays null until the first call.
         */
        @Volatile
        private var DB_INSTANCE: AppDatabase? = null

        /** Name of the database file.
         *
         * The database file is stored in the app's database directory.
         *
         * This name will be the filename inside the database directory so don't change it
         * outside development.
         */
        private const val DATABASE = "DB_SCHOOL_UPDATE"

        /**
         * Gets the singleton instance of the [AppDatabase], or creates a new one.
         * The database is initialized with the provided [app] context.
         * If the database is not yet created, it is created inside a synchronized block,
         * then it is updated to reflect the database creation status.
         *
         * @param app The context used to create the database.
         * @return The singleton instance of the [AppDatabase].
         */
        fun getInstance(app: Context): AppDatabase {
            // Once an instance is stored, later calls skip creation and return it directly.
            if (DB_INSTANCE == null) {
                //synchronize database creation
                synchronized(
                    AppDatabase::class.java
                ) {
                    // Room.databaseBuilder is given the context passed in here and the fixed file
                    // name DATABASE.
                    if (DB_INSTANCE == null) {
                        DB_INSTANCE = createDataBase(app)
                        //fire livedata if the database file exists
                        DB_INSTANCE!!.updateDatabaseCreated(app)
                    }
                }
            }
            // Not null here, because the branch above assigned it whenever it was null.
            return DB_INSTANCE!!
        }

        /**
         * Creates a new database instance.
         *
         * @param app The context used to create the database.
         * @return The new database instance.
         */
        private fun createDataBase(app: Context): AppDatabase {
            // No migrations are added, so raising the schema version above 1 makes opening the
            // database fail. No main-thread queries are allowed, so blocking DAO calls must run
            // off the main thread.
            return Room.databaseBuilder(
                app, AppDatabase::class.java, DATABASE
            ).build()
        }

    }

    /**
     * Gets the DAO for recommendations.
     *
     * @return The RecommendationDao instance.
     */
    abstract fun recommendationDao(): RecommendationDao

    /**
     * Gets the DAO for profiles.
     *
     * @return The ProfileDao instance.
     */
    abstract fun profileDao(): ProfileDao

    /** The database LiveData which represents the database creation status.
     * If it becomes true, the database file exists.
     */
    var isDataBaseCreated: MutableLiveData<Boolean> = MutableLiveData()

    /**
     * Updates the database created status.
     *
     * @param context The context of the current application.
     */
    private fun updateDatabaseCreated(context: Context) {
        // Room creates the file on first access, not in build(), so on a first launch this is
        // false and nothing is posted.
        if (context.getDatabasePath(DATABASE).exists()) {
            provideDatabaseCreated()
        }
    }

    /**
     * Posts true to the livedata that tells observers the database is created.
     */
    private fun provideDatabaseCreated() {
        // postValue hands the value to the main thread, so this works from any thread. The value
        // is never reset to false.
        isDataBaseCreated.postValue(true)
    }

}
