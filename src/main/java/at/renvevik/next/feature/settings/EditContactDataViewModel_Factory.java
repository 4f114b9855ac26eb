/*
 * Builds EditContactDataViewModel instances for Dagger. Each call to get asks the stored provider
 * for a UserRemoteDataSource and passes it to newInstance, so every call returns a new view model.
 * The static create and newInstance methods let callers build the factory, or the view model
 * itself, directly.
 */
package at.renvevik.next.feature.settings;

import at.renvevik.remote.datasource.user.UserRemoteDataSource;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class EditContactDataViewModel_Factory implements Factory<EditContactDataViewModel> {
  private final Provider<UserRemoteDataSource> userRemoteDataSourceProvider;

  public EditContactDataViewModel_Factory(
      Provider<UserRemoteDataSource> userRemoteDataSourceProvider) {
    this.userRemoteDataSourceProvider = userRemoteDataSourceProvider;
  }

  @Override
  public EditContactDataViewModel get() {
    // The provider is asked again on each call, so whether the data source is shared between view
    // models depends on how its binding is scoped.
    return newInstance(userRemoteDataSourceProvider.get());
  }

  public static EditContactDataViewModel_Factory create(
      Provider<UserRemoteDataSource> userRemoteDataSourceProvider) {
    return new EditContactDataViewModel_Factory(userRemoteDataSourceProvider);
  }

  public static EditContactDataViewModel newInstance(UserRemoteDataSource userRemoteDataSource) {
    return new EditContactDataViewModel(userRemoteDataSource);
  }
}
