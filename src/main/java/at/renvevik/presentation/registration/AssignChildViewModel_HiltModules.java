/*
 * Registers AssignChildViewModel with Hilt's ViewModel lookup in two Dagger modules. BindsModule
 * places the injected instance, as a ViewModel, into the map under its class key. KeyModule
 * inserts the same class key into the key set.
 */
package at.renvevik.presentation.registration;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class AssignChildViewModel_HiltModules {
  private AssignChildViewModel_HiltModules() {
  }

  @Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @HiltViewModelMap
    @LazyClassKey(AssignChildViewModel.class)
    public abstract ViewModel binds(AssignChildViewModel vm);
  }

  @Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @HiltViewModelMap.KeySet
    @LazyClassKey(AssignChildViewModel.class)
    public static boolean provide() {
      // The constant true is the map value. The entry is told apart by the AssignChildViewModel
      // class key.
      return true;
    }
  }
}
