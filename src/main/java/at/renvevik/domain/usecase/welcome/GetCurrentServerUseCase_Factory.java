/*
 * Builds GetCurrentServerUseCase objects for the Dagger graph, taking a UserRepository from the
 * stored provider on each get() and passing it to the constructor.
 */
package at.renvevik.domain.usecase.welcome;

import at.renvevik.data.repository.UserRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class GetCurrentServerUseCase_Factory implements Factory<GetCurrentServerUseCase> {
  private final Provider<UserRepository> userRepositoryProvider;

  public GetCurrentServerUseCase_Factory(Provider<UserRepository> userRepositoryProvider) {
    this.userRepositoryProvider = userRepositoryProvider;
  }

  @Override
  public GetCurrentServerUseCase get() {
    // Whether separate use cases share a repository depends only on what the provider returns.
    return newInstance(userRepositoryProvider.get());
  }

  public static GetCurrentServerUseCase_Factory create(
      Provider<UserRepository> userRepositoryProvider) {
    return new GetCurrentServerUseCase_Factory(userRepositoryProvider);
  }

  public static GetCurrentServerUseCase newInstance(UserRepository userRepository) {
    return new GetCurrentServerUseCase(userRepository);
  }
}
