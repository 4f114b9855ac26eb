/*
 * Gives Hilt EducationRepository's sibling RestBuilder as the implementation of IRestBuilder
 * app-wide.
 */
package at.renvevik.di.modules

import at.renvevik.remote.rest.IRestBuilder
import at.renvevik.remote.rest.RestBuilder

import dagger.Binds
import dagger.Module
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

@Module
@InstallIn(SingletonComponent::class)
interface RestModule {
    /**
     * This binds the interface to the concrete class and creates nothing itself.
     */
    @Binds
    fun bindRestBuilder(restBuilder: RestBuilder): IRestBuilder
}
