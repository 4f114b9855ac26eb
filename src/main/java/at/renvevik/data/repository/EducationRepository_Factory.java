/*
 * Wires EducationRepository for Dagger from three providers: an error handler, a remote education
 * data source and a RecommendationDao. The constructor and create() only store the providers. Each
 * get() resolves all three and forwards them through newInstance to the repository constructor, so
 * any sharing of instances is decided by how the providers are bound, not here.
 */
package at.renvevik.data.repository;

import at.renvevik.data.database.dao.RecommendationDao;
import at.renvevik.domain.error.IErrorHandler;
import at.renvevik.remote.datasource.education.IEducationRemoteDataSource;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class EducationRepository_Factory implements Factory<EducationRepository> {
  private final Provider<IErrorHandler> errorHandlerProvider;

  private final Provider<IEducationRemoteDataSource> educationRemoteDataSourceProvider;

  private final Provider<RecommendationDao> recommendationDaoProvider;

  public EducationRepository_Factory(Provider<IErrorHandler> errorHandlerProvider,
      Provider<IEducationRemoteDataSource> educationRemoteDataSourceProvider,
      Provider<RecommendationDao> recommendationDaoProvider) {
    this.errorHandlerProvider = errorHandlerProvider;
    this.educationRemoteDataSourceProvider = educationRemoteDataSourceProvider;
    this.recommendationDaoProvider = recommendationDaoProvider;
  }

  @Override
  public EducationRepository get() {
    // Each call resolves the three providers again; whether the same instances come back depends
    // on how those providers are bound.
    return newInstance(errorHandlerProvider.get(), educationRemoteDataSourceProvider.get(), recommendationDaoProvider.get());
  }

  public static EducationRepository_Factory create(Provider<IErrorHandler> errorHandlerProvider,
      Provider<IEducationRemoteDataSource> educationRemoteDataSourceProvider,
      Provider<RecommendationDao> recommendationDaoProvider) {
    return new EducationRepository_Factory(errorHandlerProvider, educationRemoteDataSourceProvider, recommendationDaoProvider);
  }

  /**
   * Lets callers that already hold the three dependencies build a repository directly, without
   * wrapping them in providers.
   */
  public static EducationRepository newInstance(IErrorHandler errorHandler,
      IEducationRemoteDataSource educationRemoteDataSource, RecommendationDao recommendationDao) {
    return new EducationRepository(errorHandler, educationRemoteDataSource, recommendationDao);
  }
}
