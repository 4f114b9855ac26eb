/*
 * Builds WelcomeViewModel instances for Dagger from three use-case providers. The constructor only
 * stores the providers. Each get() asks every provider for its use case and passes the results to
 * newInstance, which calls the view-model constructor in the order unlock developer mode, get
 * current server, set current server.
 */
package at.renvevik.presentation.welcome;

import at.renvevik.domain.usecase.welcome.GetCurrentServerUseCase;
import at.renvevik.domain.usecase.welcome.SetCurrentServerUseCase;
import at.renvevik.domain.usecase.welcome.UnlockDeveloperModeUseCase;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class WelcomeViewModel_Factory implements Factory<WelcomeViewModel> {
  private final Provider<UnlockDeveloperModeUseCase> unlockDeveloperModeUseCaseProvider;

  private final Provider<GetCurrentServerUseCase> getCurrentServerUseCaseProvider;

  private final Provider<SetCurrentServerUseCase> setCurrentServerUseCaseProvider;

  public WelcomeViewModel_Factory(
      Provider<UnlockDeveloperModeUseCase> unlockDeveloperModeUseCaseProvider,
      Provider<GetCurrentServerUseCase> getCurrentServerUseCaseProvider,
      Provider<SetCurrentServerUseCase> setCurrentServerUseCaseProvider) {
    this.unlockDeveloperModeUseCaseProvider = unlockDeveloperModeUseCaseProvider;
    this.getCurrentServerUseCaseProvider = getCurrentServerUseCaseProvider;
    this.setCurrentServerUseCaseProvider = setCurrentServerUseCaseProvider;
  }

  @Override
  public WelcomeViewModel get() {
    // Providers are queried on each call, not when the factory is created, so whether the use
    // cases are shared depends on how they are bound.
    return newInstance(unlockDeveloperModeUseCaseProvider.get(), getCurrentServerUseCaseProvider.get(), setCurrentServerUseCaseProvider.get());
  }

  /**
   * Wraps the given providers without calling them, so no use case is built until get() runs.
   */
  public static WelcomeViewModel_Factory create(
      Provider<UnlockDeveloperModeUseCase> unlockDeveloperModeUseCaseProvider,
      Provider<GetCurrentServerUseCase> getCurrentServerUseCaseProvider,
      Provider<SetCurrentServerUseCase> setCurrentServerUseCaseProvider) {
    return new WelcomeViewModel_Factory(unlockDeveloperModeUseCaseProvider, getCurrentServerUseCaseProvider, setCurrentServerUseCaseProvider);
  }

  /**
   * Usable without a factory instance when the three use cases are already at hand; the argument
   * order must match WelcomeViewModel's constructor.
   */
  public static WelcomeViewModel newInstance(UnlockDeveloperModeUseCase unlockDeveloperMode,
      GetCurrentServerUseCase getCurrentServer, SetCurrentServerUseCase setCurrentServer) {
    return new WelcomeViewModel(unlockDeveloperMode, getCurrentServer, setCurrentServer);
  }
}
