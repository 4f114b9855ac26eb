/*
 * Adapts KeyModule.provide() to Dagger's Factory<Boolean>. get() returns the boxed constant true,
 * and create() always returns the same holder-backed instance.
 */
package at.renvevik.presentation.recommendations;

import dagger.internal.Factory;

public final class RecommendationsViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static RecommendationsViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return RecommendationsViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The nested holder is initialized on first access from create(), so the JVM's class
   * initialization yields a single lazily built instance.
   */
  private static final class InstanceHolder {
    private static final RecommendationsViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new RecommendationsViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
