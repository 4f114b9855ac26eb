/*
 * Wires UserRepository from seven dependencies: an error handler, the concrete
 * UserRemoteDataSource, a local user data source, a central remote data source, a ProfileDao, the
 * IPreferences store and an Android Context. The constructor and create() only store the
 * providers. get() resolves each one and passes them through newInstance to the repository
 * constructor.
 */
package at.renvevik.data.repository;

import android.content.Context;

import at.renvevik.data.database.dao.ProfileDao;
import at.renvevik.data.datasource.user.IUserLocalDataSource;
import at.renvevik.domain.error.IErrorHandler;
import at.renvevik.domain.preferences.IPreferences;
import at.renvevik.remote.datasource.central.ICentralRemoteDataSource;
import at.renvevik.remote.datasource.user.UserRemoteDataSource;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class UserRepository_Factory implements Factory<UserRepository> {
  /**
   * The fields keep providers rather than values, so each get() asks for instances at that moment.
   */
  private final Provider<IErrorHandler> errorHandlerProvider;

  /**
   * The user remote source is requested as the concrete UserRemoteDataSource class, so the graph
   * must bind that class itself, not only an interface.
   */
  private final Provider<UserRemoteDataSource> userRemoteDataSourceProvider;

  private final Provider<IUserLocalDataSource> userLocalDataSourceProvider;

  private final Provider<ICentralRemoteDataSource> centralRemoteDataSourceProvider;

  private final Provider<ProfileDao> profileDaoProvider;

  private final Provider<IPreferences> spProvider;

  private final Provider<Context> contextProvider;

  public UserRepository_Factory(Provider<IErrorHandler> errorHandlerProvider,
      Provider<UserRemoteDataSource> userRemoteDataSourceProvider,
      Provider<IUserLocalDataSource> userLocalDataSourceProvider,
      Provider<ICentralRemoteDataSource> centralRemoteDataSourceProvider,
      Provider<ProfileDao> profileDaoProvider, Provider<IPreferences> spProvider,
      Provider<Context> contextProvider) {
    this.errorHandlerProvider = errorHandlerProvider;
    this.userRemoteDataSourceProvider = userRemoteDataSourceProvider;
    this.userLocalDataSourceProvider = userLocalDataSourceProvider;
    this.centralRemoteDataSourceProvider = centralRemoteDataSourceProvider;
    this.profileDaoProvider = profileDaoProvider;
    this.spProvider = spProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public UserRepository get() {
    // All seven providers are resolved in the parameter order of newInstance; if UserRepository
    // gains or reorders a parameter, this call, create(), the constructor and newInstance must
    // change together.
    return newInstance(errorHandlerProvider.get(), userRemoteDataSourceProvider.get(), userLocalDataSourceProvider.get(), centralRemoteDataSourceProvider.get(), profileDaoProvider.get(), spProvider.get(), contextProvider.get());
  }

  public static UserRepository_Factory create(Provider<IErrorHandler> errorHandlerProvider,
      Provider<UserRemoteDataSource> userRemoteDataSourceProvider,
      Provider<IUserLocalDataSource> userLocalDataSourceProvider,
      Provider<ICentralRemoteDataSource> centralRemoteDataSourceProvider,
      Provider<ProfileDao> profileDaoProvider, Provider<IPreferences> spProvider,
      Provider<Context> contextProvider) {
    return new UserRepository_Factory(errorHandlerProvider, userRemoteDataSourceProvider, userLocalDataSourceProvider, centralRemoteDataSourceProvider, profileDaoProvider, spProvider, contextProvider);
  }

  /**
   * Skips providers entirely: given the seven ready objects, it calls the UserRepository
   * constructor directly, in the same order as get().
   */
  public static UserRepository newInstance(IErrorHandler errorHandler,
      UserRemoteDataSource userRemoteDataSource, IUserLocalDataSource userLocalDataSource,
      ICentralRemoteDataSource centralRemoteDataSource, ProfileDao profileDao, IPreferences sp,
      Context context) {
    return new UserRepository(errorHandler, userRemoteDataSource, userLocalDataSource, centralRemoteDataSource, profileDao, sp, context);
  }
}
