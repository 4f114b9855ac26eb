/*
 * Declares the single entry point Hilt uses to inject a ReloginFragment.
 */
package at.renvevik.presentation.login;

public interface ReloginFragment_GeneratedInjector {
  void injectReloginFragment(ReloginFragment reloginFragment);
}
