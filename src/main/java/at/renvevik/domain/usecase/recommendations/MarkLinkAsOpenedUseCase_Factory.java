/*
 * Provides MarkLinkAsOpenedUseCase instances to the Dagger graph. It stores a provider of
 * IEducationRepository and, when asked, feeds the repository it returns into the use case
 * constructor through newInstance.
 */
package at.renvevik.domain.usecase.recommendations;

import at.renvevik.domain.repository.IEducationRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class MarkLinkAsOpenedUseCase_Factory implements Factory<MarkLinkAsOpenedUseCase> {
  private final Provider<IEducationRepository> educationRepositoryProvider;

  public MarkLinkAsOpenedUseCase_Factory(
      Provider<IEducationRepository> educationRepositoryProvider) {
    this.educationRepositoryProvider = educationRepositoryProvider;
  }

  @Override
  public MarkLinkAsOpenedUseCase get() {
    // Nothing is cached here, so each call creates a separate MarkLinkAsOpenedUseCase.
    return newInstance(educationRepositoryProvider.get());
  }

  public static MarkLinkAsOpenedUseCase_Factory create(
      Provider<IEducationRepository> educationRepositoryProvider) {
    return new MarkLinkAsOpenedUseCase_Factory(educationRepositoryProvider);
  }

  public static MarkLinkAsOpenedUseCase newInstance(IEducationRepository educationRepository) {
    return new MarkLinkAsOpenedUseCase(educationRepository);
  }
}
