/*
 * Lets classes depend on IUserLocalDataSource while Hilt supplies UserLocalDataSource for the
 * whole application.
 */
package at.renvevik.di.modules

import at.renvevik.data.datasource.user.IUserLocalDataSource
import at.renvevik.data.datasource.user.UserLocalDataSource

import dagger.Binds
import dagger.Module
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

@Module
@InstallIn(SingletonComponent::class)
internal interface LocalDataSourceModule {

    /**
     * Hilt must be able to build UserLocalDataSource itself, because this alias only maps one type
     * to another.
     */
    @Binds
    fun bindUserLocalDataSource(
        source: UserLocalDataSource
    ): IUserLocalDataSource
}
