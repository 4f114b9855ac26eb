/*
 * Supplies UnlockDeveloperModeUseCase objects to the Dagger graph. get() pulls a UserRepository
 * from the held provider and passes it through newInstance to the use case constructor.
 */
package at.renvevik.domain.usecase.welcome;

import at.renvevik.data.repository.UserRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class UnlockDeveloperModeUseCase_Factory implements Factory<UnlockDeveloperModeUseCase> {
  private final Provider<UserRepository> userRepositoryProvider;

  public UnlockDeveloperModeUseCase_Factory(
      Provider<UserRepository> userRepositoryProvider) {
    this.userRepositoryProvider = userRepositoryProvider;
  }

  @Override
  public UnlockDeveloperModeUseCase get() {
    // A separate UnlockDeveloperModeUseCase is made on every call, because the factory caches
    // nothing.
    return newInstance(userRepositoryProvider.get());
  }

  public static UnlockDeveloperModeUseCase_Factory create(
      Provider<UserRepository> userRepositoryProvider) {
    return new UnlockDeveloperModeUseCase_Factory(userRepositoryProvider);
  }

  public static UnlockDeveloperModeUseCase newInstance(UserRepository userRepository) {
    return new UnlockDeveloperModeUseCase(userRepository);
  }
}
