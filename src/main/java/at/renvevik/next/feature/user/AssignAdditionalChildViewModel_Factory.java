/*
 * Builds AssignAdditionalChildViewModel instances for Dagger. Each call to get takes a
 * UserRepository from the stored provider and passes it to newInstance, so every call returns a
 * new view model.
 */
package at.renvevik.next.feature.user;

import at.renvevik.data.repository.UserRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class AssignAdditionalChildViewModel_Factory implements Factory<AssignAdditionalChildViewModel> {
  private final Provider<UserRepository> userRepositoryProvider;

  public AssignAdditionalChildViewModel_Factory(Provider<UserRepository> userRepositoryProvider) {
    this.userRepositoryProvider = userRepositoryProvider;
  }

  @Override
  public AssignAdditionalChildViewModel get() {
    // The provider is asked again on each call, so whether the repository is shared depends on how
    // its binding is scoped.
    return newInstance(userRepositoryProvider.get());
  }

  public static AssignAdditionalChildViewModel_Factory create(
      Provider<UserRepository> userRepositoryProvider) {
    return new AssignAdditionalChildViewModel_Factory(userRepositoryProvider);
  }

  public static AssignAdditionalChildViewModel newInstance(UserRepository userRepository) {
    return new AssignAdditionalChildViewModel(userRepository);
  }
}
