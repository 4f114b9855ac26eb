/*
 * Supplies RequestDeletingCodeUseCase objects to the Dagger graph. The stored UserRepository
 * provider is asked on each get(), and its result goes straight to the use case constructor.
 */
package at.renvevik.domain.usecase.settings;

import at.renvevik.data.repository.UserRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class RequestDeletingCodeUseCase_Factory implements Factory<RequestDeletingCodeUseCase> {
  private final Provider<UserRepository> userRepositoryProvider;

  public RequestDeletingCodeUseCase_Factory(Provider<UserRepository> userRepositoryProvider) {
    this.userRepositoryProvider = userRepositoryProvider;
  }

  @Override
  public RequestDeletingCodeUseCase get() {
    return newInstance(userRepositoryProvider.get());
  }

  public static RequestDeletingCodeUseCase_Factory create(
      Provider<UserRepository> userRepositoryProvider) {
    return new RequestDeletingCodeUseCase_Factory(userRepositoryProvider);
  }

  /**
   * Can be called without a factory instance when a UserRepository is already at hand.
   */
  public static RequestDeletingCodeUseCase newInstance(UserRepository userRepository) {
    return new RequestDeletingCodeUseCase(userRepository);
  }
}
