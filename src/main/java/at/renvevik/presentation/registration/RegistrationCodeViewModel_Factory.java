/*
 * Creates RegistrationCodeViewModel objects for Dagger from a single VerifyRegistrationCodeUseCase
 * provider. The provider is stored at construction and only queried when get() runs, and the
 * result goes through newInstance to the view-model constructor.
 */
package at.renvevik.presentation.registration;

import at.renvevik.domain.usecase.registration.VerifyRegistrationCodeUseCase;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class RegistrationCodeViewModel_Factory implements Factory<RegistrationCodeViewModel> {
  private final Provider<VerifyRegistrationCodeUseCase> verifyRegistrationCodeUseCaseProvider;

  public RegistrationCodeViewModel_Factory(
      Provider<VerifyRegistrationCodeUseCase> verifyRegistrationCodeUseCaseProvider) {
    this.verifyRegistrationCodeUseCaseProvider = verifyRegistrationCodeUseCaseProvider;
  }

  @Override
  public RegistrationCodeViewModel get() {
    // The use case is resolved lazily here on every request rather than once when the factory is
    // built.
    return newInstance(verifyRegistrationCodeUseCaseProvider.get());
  }

  /**
   * Static equivalent of the constructor, storing the provider without resolving it.
   */
  public static RegistrationCodeViewModel_Factory create(
      Provider<VerifyRegistrationCodeUseCase> verifyRegistrationCodeUseCaseProvider) {
    return new RegistrationCodeViewModel_Factory(verifyRegistrationCodeUseCaseProvider);
  }

  /**
   * Builds a view model straight from a use case the caller already holds.
   */
  public static RegistrationCodeViewModel newInstance(
      VerifyRegistrationCodeUseCase verifyRegistrationCodeUseCase) {
    return new RegistrationCodeViewModel(verifyRegistrationCodeUseCase);
  }
}
