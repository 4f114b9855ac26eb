/*
 * Dagger factory for RecommendationDao: get pulls the database from dbProvider, hands it with the
 * module to the static provideRecommendationDao, and returns the module's DAO after a non-null
 * check.
 */
package at.renvevik.di.modules;

import at.renvevik.data.database.AppDatabase;
import at.renvevik.data.database.dao.RecommendationDao;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DBModule_ProvideRecommendationDaoFactory implements Factory<RecommendationDao> {
  private final DBModule module;

  private final Provider<AppDatabase> dbProvider;

  public DBModule_ProvideRecommendationDaoFactory(DBModule module,
      Provider<AppDatabase> dbProvider) {
    this.module = module;
    this.dbProvider = dbProvider;
  }

  @Override
  public RecommendationDao get() {
    return provideRecommendationDao(module, dbProvider.get());
  }

  /**
   * create and the public constructor build the same factory; neither calls the providers, so the
   * database is only obtained when get runs.
   */
  public static DBModule_ProvideRecommendationDaoFactory create(DBModule module,
      Provider<AppDatabase> dbProvider) {
    return new DBModule_ProvideRecommendationDaoFactory(module, dbProvider);
  }

  public static RecommendationDao provideRecommendationDao(DBModule instance, AppDatabase db) {
    return Preconditions.checkNotNullFromProvides(instance.provideRecommendationDao(db));
  }
}
