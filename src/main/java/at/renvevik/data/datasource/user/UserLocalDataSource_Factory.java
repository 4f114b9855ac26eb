/*
 * Builds UserLocalDataSource objects for Dagger: get() asks the IPreferences provider for a value
 * on every call and hands it to newInstance. The constructor and create() only store the provider,
 * so nothing is resolved until get() runs.
 */
package at.renvevik.data.datasource.user;

import at.renvevik.domain.preferences.IPreferences;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class UserLocalDataSource_Factory implements Factory<UserLocalDataSource> {
  private final Provider<IPreferences> spProvider;

  public UserLocalDataSource_Factory(Provider<IPreferences> spProvider) {
    this.spProvider = spProvider;
  }

  @Override
  public UserLocalDataSource get() {
    return newInstance(spProvider.get());
  }

  public static UserLocalDataSource_Factory create(Provider<IPreferences> spProvider) {
    return new UserLocalDataSource_Factory(spProvider);
  }

  public static UserLocalDataSource newInstance(IPreferences sp) {
    return new UserLocalDataSource(sp);
  }
}
