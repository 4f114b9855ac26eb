/*
 * Makes RecommendationsViewModel resolvable through Hilt's ViewModel lookup using two Dagger
 * modules. BindsModule maps the RecommendationsViewModel class key to the injected instance typed
 * as ViewModel. KeyModule contributes the same key to the key set.
 */
package at.renvevik.presentation.recommendations;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class RecommendationsViewModel_HiltModules {
  private RecommendationsViewModel_HiltModules() {
  }

  @Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @HiltViewModelMap
    @LazyClassKey(RecommendationsViewModel.class)
    public abstract ViewModel binds(RecommendationsViewModel vm);
  }

  @Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @HiltViewModelMap.KeySet
    @LazyClassKey(RecommendationsViewModel.class)
    public static boolean provide() {
      // Returns true as the map value. Only the class key attached by the annotations identifies
      // the entry.
      return true;
    }
  }
}
