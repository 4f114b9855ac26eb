/*
 * Registers ResetPasswordViewModel with Hilt's view-model map through two Dagger modules.
 * KeyModule puts the class into the key set of injectable view models. BindsModule maps the same
 * class key to the instance Dagger builds. Both modules must use the same class key so the entries
 * line up.
 */
package at.renvevik.presentation.welcome;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class ResetPasswordViewModel_HiltModules {
  private ResetPasswordViewModel_HiltModules() {
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @HiltViewModelMap.KeySet
    @LazyClassKey(ResetPasswordViewModel.class)
    public static boolean provide() {
      // The class key marks the entry; the boolean value is constant and carries no choice.
      return true;
    }
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @HiltViewModelMap
    @LazyClassKey(ResetPasswordViewModel.class)
    public abstract ViewModel binds(ResetPasswordViewModel vm);
  }
}
