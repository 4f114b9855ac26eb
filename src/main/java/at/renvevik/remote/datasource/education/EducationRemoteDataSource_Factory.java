/*
 * Creates EducationRemoteDataSource objects for Dagger. On each get(), it resolves the REST
 * builder and the preferences from their providers. It then passes them through newInstance to the
 * data source constructor in that order.
 */
package at.renvevik.remote.datasource.education;

import at.renvevik.domain.preferences.IPreferences;
import at.renvevik.remote.rest.IRestBuilder;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class EducationRemoteDataSource_Factory implements Factory<EducationRemoteDataSource> {
  private final Provider<IRestBuilder> apiBuilderProvider;

  private final Provider<IPreferences> spProvider;

  public EducationRemoteDataSource_Factory(Provider<IRestBuilder> apiBuilderProvider,
      Provider<IPreferences> spProvider) {
    this.apiBuilderProvider = apiBuilderProvider;
    this.spProvider = spProvider;
  }

  @Override
  public EducationRemoteDataSource get() {
    // Each call builds a new data source, because newInstance always uses the constructor.
    return newInstance(apiBuilderProvider.get(), spProvider.get());
  }

  public static EducationRemoteDataSource_Factory create(
      Provider<IRestBuilder> apiBuilderProvider, Provider<IPreferences> spProvider) {
    // Only stores the providers; nothing is resolved until get() runs.
    return new EducationRemoteDataSource_Factory(apiBuilderProvider, spProvider);
  }

  public static EducationRemoteDataSource newInstance(IRestBuilder apiBuilder, IPreferences sp) {
    return new EducationRemoteDataSource(apiBuilder, sp);
  }
}
