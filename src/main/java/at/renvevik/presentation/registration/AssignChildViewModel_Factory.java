/*
 * Builds AssignChildViewModel objects for Dagger from two stored providers: one for assigning a
 * child and one for logging in. Nothing is resolved at construction. Each get() asks both
 * providers for instances and hands them to newInstance, which invokes the view-model constructor.
 */
package at.renvevik.presentation.registration;

import at.renvevik.domain.usecase.registration.AssignChildUseCase;
import at.renvevik.domain.usecase.welcome.LoginUseCase;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AssignChildViewModel_Factory implements Factory<AssignChildViewModel> {
  private final Provider<AssignChildUseCase> assignChildUseCaseProvider;

  private final Provider<LoginUseCase> loginUseCaseProvider;

  public AssignChildViewModel_Factory(Provider<AssignChildUseCase> assignChildUseCaseProvider,
      Provider<LoginUseCase> loginUseCaseProvider) {
    this.assignChildUseCaseProvider = assignChildUseCaseProvider;
    this.loginUseCaseProvider = loginUseCaseProvider;
  }

  @Override
  public AssignChildViewModel get() {
    // The assign-child use case is resolved before the login use case, matching the constructor's
    // parameter order.
    return newInstance(assignChildUseCaseProvider.get(), loginUseCaseProvider.get());
  }

  /**
   * Static counterpart to the constructor. It only captures the two providers.
   */
  public static AssignChildViewModel_Factory create(
      Provider<AssignChildUseCase> assignChildUseCaseProvider,
      Provider<LoginUseCase> loginUseCaseProvider) {
    return new AssignChildViewModel_Factory(assignChildUseCaseProvider, loginUseCaseProvider);
  }

  /**
   * Allows building the view model directly from use cases already in hand.
   */
  public static AssignChildViewModel newInstance(AssignChildUseCase assignChildUseCase,
      LoginUseCase loginUseCase) {
    return new AssignChildViewModel(assignChildUseCase, loginUseCase);
  }
}
