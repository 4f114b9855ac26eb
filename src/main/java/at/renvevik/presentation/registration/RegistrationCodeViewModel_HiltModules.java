/*
 * Connects RegistrationCodeViewModel to Hilt's ViewModel lookup via two Dagger modules.
 * BindsModule maps the RegistrationCodeViewModel class key to the injected instance typed as
 * ViewModel. KeyModule adds the same key to the key set.
 */
package at.renvevik.presentation.registration;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class RegistrationCodeViewModel_HiltModules {
  private RegistrationCodeViewModel_HiltModules() {
  }

  @Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @HiltViewModelMap
    @LazyClassKey(RegistrationCodeViewModel.class)
    public abstract ViewModel binds(RegistrationCodeViewModel vm);
  }

  @Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @HiltViewModelMap.KeySet
    @LazyClassKey(RegistrationCodeViewModel.class)
    public static boolean provide() {
      // Supplies true as the value. The entry itself is identified by the
      // RegistrationCodeViewModel class key from the annotations.
      return true;
    }
  }
}
