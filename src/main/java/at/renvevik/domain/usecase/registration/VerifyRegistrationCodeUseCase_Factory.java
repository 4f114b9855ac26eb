/*
 * Creates VerifyRegistrationCodeUseCase instances for the Dagger graph. A UserRepository provider
 * is held, and get() takes one repository from it per call and passes it to newInstance.
 */
package at.renvevik.domain.usecase.registration;

import at.renvevik.data.repository.UserRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class VerifyRegistrationCodeUseCase_Factory implements Factory<VerifyRegistrationCodeUseCase> {
  private final Provider<UserRepository> userRepositoryProvider;

  public VerifyRegistrationCodeUseCase_Factory(Provider<UserRepository> userRepositoryProvider) {
    this.userRepositoryProvider = userRepositoryProvider;
  }

  @Override
  public VerifyRegistrationCodeUseCase get() {
    return newInstance(userRepositoryProvider.get());
  }

  public static VerifyRegistrationCodeUseCase_Factory create(
      Provider<UserRepository> userRepositoryProvider) {
    // The provider is only stored here. It is not called until get() runs.
    return new VerifyRegistrationCodeUseCase_Factory(userRepositoryProvider);
  }

  public static VerifyRegistrationCodeUseCase newInstance(UserRepository userRepository) {
    return new VerifyRegistrationCodeUseCase(userRepository);
  }
}
