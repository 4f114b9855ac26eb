/*
 * Supplies GetSavedLinksUseCase objects to the Dagger graph. create wraps a provider of
 * IEducationRepository, and each get() takes a repository from it and hands it to newInstance.
 */
package at.renvevik.domain.usecase.recommendations;

import at.renvevik.domain.repository.IEducationRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class GetSavedLinksUseCase_Factory implements Factory<GetSavedLinksUseCase> {
  private final Provider<IEducationRepository> educationRepositoryProvider;

  public GetSavedLinksUseCase_Factory(Provider<IEducationRepository> educationRepositoryProvider) {
    this.educationRepositoryProvider = educationRepositoryProvider;
  }

  @Override
  public GetSavedLinksUseCase get() {
    // The repository is fetched at each call, not at construction, so the provider decides whether
    // instances share one repository.
    return newInstance(educationRepositoryProvider.get());
  }

  public static GetSavedLinksUseCase_Factory create(
      Provider<IEducationRepository> educationRepositoryProvider) {
    return new GetSavedLinksUseCase_Factory(educationRepositoryProvider);
  }

  public static GetSavedLinksUseCase newInstance(IEducationRepository educationRepository) {
    return new GetSavedLinksUseCase(educationRepository);
  }
}
