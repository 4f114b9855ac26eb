/*
 * Presents KeyModule.provide() as a Dagger Factory<Boolean>. get() returns the boxed true, and
 * create() hands back a single shared instance.
 */
package at.renvevik.presentation.registration;

import dagger.internal.Factory;

public final class RegistrationCodeViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static RegistrationCodeViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return RegistrationCodeViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The holder class is loaded on the first create() call, so the JVM constructs INSTANCE exactly
   * once and only when needed.
   */
  private static final class InstanceHolder {
    private static final RegistrationCodeViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new RegistrationCodeViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
