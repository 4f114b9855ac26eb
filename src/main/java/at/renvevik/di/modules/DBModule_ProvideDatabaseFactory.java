/*
 * Dagger factory for AppDatabase: each get call takes a Context from appProvider and passes it to
 * the module's provideDatabase, and a null result is rejected with NullPointerException.
 */
package at.renvevik.di.modules;

import android.content.Context;

import at.renvevik.data.database.AppDatabase;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DBModule_ProvideDatabaseFactory implements Factory<AppDatabase> {
  private final DBModule module;

  private final Provider<Context> appProvider;

  public DBModule_ProvideDatabaseFactory(DBModule module, Provider<Context> appProvider) {
    this.module = module;
    this.appProvider = appProvider;
  }

  @Override
  public AppDatabase get() {
    return provideDatabase(module, appProvider.get());
  }

  public static DBModule_ProvideDatabaseFactory create(DBModule module,
      Provider<Context> appProvider) {
    return new DBModule_ProvideDatabaseFactory(module, appProvider);
  }

  /**
   * Callable without a factory instance when the module and context are already at hand.
   */
  public static AppDatabase provideDatabase(DBModule instance, Context app) {
    return Preconditions.checkNotNullFromProvides(instance.provideDatabase(app));
  }
}
