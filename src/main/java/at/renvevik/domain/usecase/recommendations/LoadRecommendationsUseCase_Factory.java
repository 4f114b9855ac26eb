/*
 * Builds LoadRecommendationsUseCase objects for the Dagger graph. It keeps a provider of
 * IEducationRepository and, on each get(), passes the repository it yields to the use case
 * constructor.
 */
package at.renvevik.domain.usecase.recommendations;

import at.renvevik.domain.repository.IEducationRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class LoadRecommendationsUseCase_Factory implements Factory<LoadRecommendationsUseCase> {
  private final Provider<IEducationRepository> educationRepositoryProvider;

  public LoadRecommendationsUseCase_Factory(Provider<IEducationRepository> educationRepositoryProvider) {
    this.educationRepositoryProvider = educationRepositoryProvider;
  }

  @Override
  public LoadRecommendationsUseCase get() {
    return newInstance(educationRepositoryProvider.get());
  }

  public static LoadRecommendationsUseCase_Factory create(
      Provider<IEducationRepository> educationRepositoryProvider) {
    return new LoadRecommendationsUseCase_Factory(educationRepositoryProvider);
  }

  /**
   * Static and needs no provider, so code that already holds an IEducationRepository can build the
   * use case directly.
   */
  public static LoadRecommendationsUseCase newInstance(IEducationRepository educationRepository) {
    return new LoadRecommendationsUseCase(educationRepository);
  }
}
