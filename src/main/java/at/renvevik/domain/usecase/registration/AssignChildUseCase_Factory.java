/*
 * Supplies AssignChildUseCase objects to the Dagger graph. Each get() asks the stored provider for
 * a UserRepository and builds the use case around it.
 */
package at.renvevik.domain.usecase.registration;

import at.renvevik.data.repository.UserRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AssignChildUseCase_Factory implements Factory<AssignChildUseCase> {
  /**
   * Kept for the factory's whole life and queried again on every get().
   */
  private final Provider<UserRepository> userRepositoryProvider;

  public AssignChildUseCase_Factory(Provider<UserRepository> userRepositoryProvider) {
    this.userRepositoryProvider = userRepositoryProvider;
  }

  @Override
  public AssignChildUseCase get() {
    return newInstance(userRepositoryProvider.get());
  }

  public static AssignChildUseCase_Factory create(
      Provider<UserRepository> userRepositoryProvider) {
    return new AssignChildUseCase_Factory(userRepositoryProvider);
  }

  public static AssignChildUseCase newInstance(UserRepository userRepository) {
    return new AssignChildUseCase(userRepository);
  }
}
