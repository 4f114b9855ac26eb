/*
 * Creates UserRemoteDataSource objects for Dagger. Each get() resolves a REST builder and
 * preferences from their providers and passes them, in that order, through newInstance to the data
 * source constructor.
 */
package at.renvevik.remote.datasource.user;

import at.renvevik.domain.preferences.IPreferences;
import at.renvevik.remote.rest.IRestBuilder;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class UserRemoteDataSource_Factory implements Factory<UserRemoteDataSource> {
  private final Provider<IRestBuilder> apiBuilderProvider;

  private final Provider<IPreferences> spProvider;

  public UserRemoteDataSource_Factory(Provider<IRestBuilder> apiBuilderProvider,
      Provider<IPreferences> spProvider) {
    this.apiBuilderProvider = apiBuilderProvider;
    this.spProvider = spProvider;
  }

  @Override
  public UserRemoteDataSource get() {
    // Each call builds a new data source, because newInstance always uses the constructor.
    return newInstance(apiBuilderProvider.get(), spProvider.get());
  }

  public static UserRemoteDataSource_Factory create(Provider<IRestBuilder> apiBuilderProvider,
      Provider<IPreferences> spProvider) {
    // Only stores the providers; nothing is resolved until get() runs.
    return new UserRemoteDataSource_Factory(apiBuilderProvider, spProvider);
  }

  public static UserRemoteDataSource newInstance(IRestBuilder apiBuilder, IPreferences sp) {
    return new UserRemoteDataSource(apiBuilder, sp);
  }
}
