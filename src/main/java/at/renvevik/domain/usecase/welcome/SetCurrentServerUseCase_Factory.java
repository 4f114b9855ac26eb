/*
 * Creates SetCurrentServerUseCase instances for the Dagger graph. The stored UserRepository
 * provider is asked once per get(), and the repository goes to the use case constructor.
 */
package at.renvevik.domain.usecase.welcome;

import at.renvevik.data.repository.UserRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SetCurrentServerUseCase_Factory implements Factory<SetCurrentServerUseCase> {
  private final Provider<UserRepository> userRepositoryProvider;

  public SetCurrentServerUseCase_Factory(Provider<UserRepository> userRepositoryProvider) {
    this.userRepositoryProvider = userRepositoryProvider;
  }

  @Override
  public SetCurrentServerUseCase get() {
    return newInstance(userRepositoryProvider.get());
  }

  public static SetCurrentServerUseCase_Factory create(
      Provider<UserRepository> userRepositoryProvider) {
    return new SetCurrentServerUseCase_Factory(userRepositoryProvider);
  }

  /**
   * Static, so a caller with its own UserRepository can build the use case without the graph.
   */
  public static SetCurrentServerUseCase newInstance(UserRepository userRepository) {
    return new SetCurrentServerUseCase(userRepository);
  }
}
