/*
 * Supplies RecommendationsViewModel objects to Dagger from three use-case providers: reading saved
 * links, loading recommendations and marking a link as opened. The constructor only stores the
 * providers. Each get() resolves all three and forwards them to newInstance, which calls the
 * view-model constructor directly.
 */
package at.renvevik.presentation.recommendations;

import at.renvevik.domain.usecase.recommendations.GetSavedLinksUseCase;
import at.renvevik.domain.usecase.recommendations.LoadRecommendationsUseCase;
import at.renvevik.domain.usecase.recommendations.MarkLinkAsOpenedUseCase;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class RecommendationsViewModel_Factory implements Factory<RecommendationsViewModel> {
  private final Provider<GetSavedLinksUseCase> getSavedLinksUseCaseProvider;

  private final Provider<LoadRecommendationsUseCase> loadRecommendationsUseCaseProvider;

  private final Provider<MarkLinkAsOpenedUseCase> markLinkAsOpenedUseCaseProvider;

  public RecommendationsViewModel_Factory(
      Provider<GetSavedLinksUseCase> getSavedLinksUseCaseProvider,
      Provider<LoadRecommendationsUseCase> loadRecommendationsUseCaseProvider,
      Provider<MarkLinkAsOpenedUseCase> markLinkAsOpenedUseCaseProvider) {
    this.getSavedLinksUseCaseProvider = getSavedLinksUseCaseProvider;
    this.loadRecommendationsUseCaseProvider = loadRecommendationsUseCaseProvider;
    this.markLinkAsOpenedUseCaseProvider = markLinkAsOpenedUseCaseProvider;
  }

  @Override
  public RecommendationsViewModel get() {
    // Java evaluates the arguments left to right, so the saved-links provider is queried first,
    // then load, then mark. The order must match the RecommendationsViewModel constructor's
    // parameters.
    return newInstance(getSavedLinksUseCaseProvider.get(), loadRecommendationsUseCaseProvider.get(), markLinkAsOpenedUseCaseProvider.get());
  }

  /**
   * Static entry point equivalent to the constructor. It does no work beyond storing the three
   * providers.
   */
  public static RecommendationsViewModel_Factory create(
      Provider<GetSavedLinksUseCase> getSavedLinksUseCaseProvider,
      Provider<LoadRecommendationsUseCase> loadRecommendationsUseCaseProvider,
      Provider<MarkLinkAsOpenedUseCase> markLinkAsOpenedUseCaseProvider) {
    return new RecommendationsViewModel_Factory(getSavedLinksUseCaseProvider, loadRecommendationsUseCaseProvider, markLinkAsOpenedUseCaseProvider);
  }

  /**
   * Lets code that already holds the three use cases build a view model without going through
   * providers.
   */
  public static RecommendationsViewModel newInstance(GetSavedLinksUseCase getSavedLinksUseCase,
      LoadRecommendationsUseCase loadRecommendationsUseCase,
      MarkLinkAsOpenedUseCase markLinkAsOpenedUseCase) {
    return new RecommendationsViewModel(getSavedLinksUseCase, loadRecommendationsUseCase, markLinkAsOpenedUseCase);
  }
}
