/*
 * Creates CentralRemoteDataSource objects for Dagger from a REST-builder provider and a
 * preferences provider. get() resolves both providers on each call and hands the results to
 * newInstance. newInstance passes them to the data source constructor, REST builder first and
 * preferences second.
 */
package at.renvevik.remote.datasource.central;

import at.renvevik.domain.preferences.IPreferences;
import at.renvevik.remote.rest.IRestBuilder;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class CentralRemoteDataSource_Factory implements Factory<CentralRemoteDataSource> {
  private final Provider<IRestBuilder> apiBuilderProvider;

  private final Provider<IPreferences> spProvider;

  public CentralRemoteDataSource_Factory(Provider<IRestBuilder> apiBuilderProvider,
      Provider<IPreferences> spProvider) {
    this.apiBuilderProvider = apiBuilderProvider;
    this.spProvider = spProvider;
  }

  @Override
  public CentralRemoteDataSource get() {
    // Each call builds a new data source, because newInstance always uses the constructor.
    return newInstance(apiBuilderProvider.get(), spProvider.get());
  }

  public static CentralRemoteDataSource_Factory create(Provider<IRestBuilder> apiBuilderProvider,
      Provider<IPreferences> spProvider) {
    // Only stores the providers; nothing is resolved until get() runs.
    return new CentralRemoteDataSource_Factory(apiBuilderProvider, spProvider);
  }

  public static CentralRemoteDataSource newInstance(IRestBuilder apiBuilder, IPreferences sp) {
    return new CentralRemoteDataSource(apiBuilder, sp);
  }
}
