/*
 * Lets Dagger call KeyModule.provide through a Factory. The get method boxes the boolean that
 * provide returns. The create method hands out one shared instance, since the factory holds no
 * state.
 */
package at.renvevik.next.feature.user.delete;

import dagger.internal.Factory;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class DeleteUserViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static DeleteUserViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return DeleteUserViewModel_HiltModules.KeyModule.provide();
  }

  // This holder class delays building the shared instance until create first runs, relying on lazy
  // class initialisation.
  private static final class InstanceHolder {
    private static final DeleteUserViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new DeleteUserViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
