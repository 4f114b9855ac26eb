/*
 * Exposes ReloginViewModel to Hilt's ViewModel lookup through two Dagger modules. BindsModule puts
 * the injected instance, typed as ViewModel, into the map under the ReloginViewModel class key.
 * KeyModule adds that same key to the key set.
 */
package at.renvevik.presentation.login;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class ReloginViewModel_HiltModules {
  private ReloginViewModel_HiltModules() {
  }

  @Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @HiltViewModelMap
    @LazyClassKey(ReloginViewModel.class)
    public abstract ViewModel binds(ReloginViewModel vm);
  }

  @Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @HiltViewModelMap.KeySet
    @LazyClassKey(ReloginViewModel.class)
    public static boolean provide() {
      // The constant true fills the map's value slot. The entry is located by its ReloginViewModel
      // class key.
      return true;
    }
  }
}
