/*
 * Makes ErrorHandler the implementation Hilt injects wherever IErrorHandler is requested, across
 * the whole app.
 */
package at.renvevik.di.modules

import at.renvevik.domain.error.ErrorHandler
import at.renvevik.domain.error.IErrorHandler

import dagger.Binds
import dagger.Module
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

@Module
@InstallIn(SingletonComponent::class)
internal interface ErrorHandlerModule {

    @Binds fun bindErrorHandler(
        handler: ErrorHandler
    ): IErrorHandler

}
