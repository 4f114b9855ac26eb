/*
 * Registers DeleteUserViewModel with Hilt. BindsModule puts the view model into the ViewModel map
 * under its class key. KeyModule puts the same key into the key set that Hilt checks to find which
 * view models it can create.
 */
package at.renvevik.next.feature.user.delete;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class DeleteUserViewModel_HiltModules {
  private DeleteUserViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @HiltViewModelMap
    @LazyClassKey(DeleteUserViewModel.class)
    public abstract ViewModel binds(DeleteUserViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @HiltViewModelMap.KeySet
    @LazyClassKey(DeleteUserViewModel.class)
    public static boolean provide() {
      // Only the key's presence in the set matters; the value is always true.
      return true;
    }
  }
}
