/*
 * Hilt module in the app-wide singleton component that supplies one AppDatabase and the two DAOs
 * taken from it. Each DAO provider receives the database as a parameter, so Hilt builds it first
 * and both DAOs share that instance.
 */
package at.renvevik.di.modules

import android.content.Context

import at.renvevik.data.database.AppDatabase
import at.renvevik.data.database.dao.ProfileDao
import at.renvevik.data.database.dao.RecommendationDao

import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent

import javax.inject.Singleton

/**
 * Provides the app database and its DAOs.
 */
@Module
@InstallIn(SingletonComponent::class)
class DBModule {

    @Provides
    @Singleton
    fun provideDatabase(@ApplicationContext app: Context): AppDatabase {
        // The application context is used so the database is not tied to the lifetime of any
        // Activity.
        return (AppDatabase.getInstance(app));
    }

    @Provides
    @Singleton
    fun provideProfileDao(
            db: AppDatabase
    ): ProfileDao {
        return db.profileDao()
    }

    @Provides
    @Singleton
    fun provideRecommendationDao(
        db: AppDatabase
    ): RecommendationDao {
        return db.recommendationDao()
    }
}
