/*
 * Makes Preferences the app-wide implementation behind IPreferences, so callers depend only on the
 * interface.
 */
package at.renvevik.di.modules

import at.renvevik.data.datasource.Preferences
import at.renvevik.domain.preferences.IPreferences

import dagger.Binds
import dagger.Module
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

@Module
@InstallIn(SingletonComponent::class)
interface PreferencesModule {

    @Binds
    fun providePreferences(
        preferences: Preferences
    ): IPreferences
}
