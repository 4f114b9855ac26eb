/*
 * Maps the two remote data source interfaces to their concrete classes for the whole app. Code
 * that injects either interface gets these implementations, and each one is swapped here without
 * changing callers.
 */
package at.renvevik.di.modules

import at.renvevik.remote.datasource.central.CentralRemoteDataSource
import at.renvevik.remote.datasource.central.ICentralRemoteDataSource
import at.renvevik.remote.datasource.education.EducationRemoteDataSource
import at.renvevik.remote.datasource.education.IEducationRemoteDataSource

import dagger.Binds
import dagger.Module
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

@Module
@InstallIn(SingletonComponent::class)
internal interface RemoteDataSourceModule {

    /**
     * Consumers of IEducationRemoteDataSource receive an EducationRemoteDataSource.
     */
    @Binds fun bindEducationRemoteDataSource(
            source: EducationRemoteDataSource
    ): IEducationRemoteDataSource

    /**
     * Consumers of ICentralRemoteDataSource receive a CentralRemoteDataSource, which Hilt must be
     * able to construct.
     */
    @Binds fun bindCentralRemoteDataSource(
        source: CentralRemoteDataSource
    ): ICentralRemoteDataSource
}
