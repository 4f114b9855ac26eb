/*
 * Builds DeleteUserViewModel instances for Dagger from three use-case providers. Each call to get
 * draws one instance from each provider and passes them to newInstance. newInstance calls the
 * constructor with the three use cases in the same order, so every call returns a new view model.
 */
package at.renvevik.next.feature.user.delete;

import at.renvevik.domain.usecase.settings.DeleteUserUseCase;
import at.renvevik.domain.usecase.settings.RequestDeletingCodeUseCase;
import at.renvevik.domain.usecase.settings.ResendDeletingCodeUseCase;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class DeleteUserViewModel_Factory implements Factory<DeleteUserViewModel> {
  // The factory keeps providers rather than resolved values, so each get call can ask them again.
  private final Provider<RequestDeletingCodeUseCase> requestCodeUseCaseProvider;

  private final Provider<ResendDeletingCodeUseCase> resendDeletingCodeUseCaseProvider;

  private final Provider<DeleteUserUseCase> deleteUserUseCaseProvider;

  public DeleteUserViewModel_Factory(
      Provider<RequestDeletingCodeUseCase> requestCodeUseCaseProvider,
      Provider<ResendDeletingCodeUseCase> resendDeletingCodeUseCaseProvider,
      Provider<DeleteUserUseCase> deleteUserUseCaseProvider) {
    this.requestCodeUseCaseProvider = requestCodeUseCaseProvider;
    this.resendDeletingCodeUseCaseProvider = resendDeletingCodeUseCaseProvider;
    this.deleteUserUseCaseProvider = deleteUserUseCaseProvider;
  }

  @Override
  public DeleteUserViewModel get() {
    // The arguments follow the constructor's order: request-code use case, then resend-code use
    // case, then delete use case. The three have different types, so swapping any two of them
    // fails to compile.
    return newInstance(requestCodeUseCaseProvider.get(), resendDeletingCodeUseCaseProvider.get(), deleteUserUseCaseProvider.get());
  }

  public static DeleteUserViewModel_Factory create(
      Provider<RequestDeletingCodeUseCase> requestCodeUseCaseProvider,
      Provider<ResendDeletingCodeUseCase> resendDeletingCodeUseCaseProvider,
      Provider<DeleteUserUseCase> deleteUserUseCaseProvider) {
    return new DeleteUserViewModel_Factory(requestCodeUseCaseProvider, resendDeletingCodeUseCaseProvider, deleteUserUseCaseProvider);
  }

  // This method is static, so code that already holds the three use cases can build the view model
  // without a factory or providers.
  public static DeleteUserViewModel newInstance(RequestDeletingCodeUseCase requestCodeUseCase,
      ResendDeletingCodeUseCase resendDeletingCodeUseCase,
      DeleteUserUseCase deleteUserUseCase) {
    return new DeleteUserViewModel(requestCodeUseCase, resendDeletingCodeUseCase, deleteUserUseCase);
  }
}
