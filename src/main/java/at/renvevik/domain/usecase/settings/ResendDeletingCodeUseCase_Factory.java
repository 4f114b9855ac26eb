/*
 * Provides ResendDeletingCodeUseCase objects to the Dagger graph. get() takes a UserRepository
 * from the held provider and passes it to newInstance, which calls the use case constructor.
 */
package at.renvevik.domain.usecase.settings;

import at.renvevik.data.repository.UserRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ResendDeletingCodeUseCase_Factory implements Factory<ResendDeletingCodeUseCase> {
  private final Provider<UserRepository> userRepositoryProvider;

  public ResendDeletingCodeUseCase_Factory(Provider<UserRepository> userRepositoryProvider) {
    this.userRepositoryProvider = userRepositoryProvider;
  }

  @Override
  public ResendDeletingCodeUseCase get() {
    // Each call yields a new ResendDeletingCodeUseCase, as the factory keeps no instance of its
    // own.
    return newInstance(userRepositoryProvider.get());
  }

  public static ResendDeletingCodeUseCase_Factory create(
      Provider<UserRepository> userRepositoryProvider) {
    return new ResendDeletingCodeUseCase_Factory(userRepositoryProvider);
  }

  public static ResendDeletingCodeUseCase newInstance(UserRepository userRepository) {
    return new ResendDeletingCodeUseCase(userRepository);
  }
}
