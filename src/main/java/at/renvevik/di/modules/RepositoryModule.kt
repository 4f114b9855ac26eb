/*
 * Connects the domain-layer IEducationRepository to the data-layer EducationRepository, so the
 * domain code never refers to the data class.
 */
package at.renvevik.di.modules

import at.renvevik.data.repository.EducationRepository
import at.renvevik.domain.repository.IEducationRepository

import dagger.Binds
import dagger.Module
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

@Module
@InstallIn(SingletonComponent::class)
internal interface RepositoryModule {

    /**
     * Changing the bound class here changes it for every injection site.
     */
    @Binds fun bindEducationRepository(
            repository: EducationRepository
    ): IEducationRepository
}
