/*
 * Dagger factory for ProfileDao that resolves the AppDatabase from dbProvider on every get and
 * asks the module to derive the DAO from it.
 */
package at.renvevik.di.modules;

import at.renvevik.data.database.AppDatabase;
import at.renvevik.data.database.dao.ProfileDao;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DBModule_ProvideProfileDaoFactory implements Factory<ProfileDao> {
  private final DBModule module;

  private final Provider<AppDatabase> dbProvider;

  public DBModule_ProvideProfileDaoFactory(DBModule module, Provider<AppDatabase> dbProvider) {
    this.module = module;
    this.dbProvider = dbProvider;
  }

  @Override
  public ProfileDao get() {
    // Nothing is cached here, so each call reaches the module again with whatever dbProvider
    // returns.
    return provideProfileDao(module, dbProvider.get());
  }

  public static DBModule_ProvideProfileDaoFactory create(DBModule module,
      Provider<AppDatabase> dbProvider) {
    return new DBModule_ProvideProfileDaoFactory(module, dbProvider);
  }

  /**
   * Throws NullPointerException if the module's method returns null.
   */
  public static ProfileDao provideProfileDao(DBModule instance, AppDatabase db) {
    return Preconditions.checkNotNullFromProvides(instance.provideProfileDao(db));
  }
}
