/*
 * Declares the single entry point Hilt uses to inject a LoginFragment.
 */
package at.renvevik.presentation.login;

public interface LoginFragment_GeneratedInjector {
  void injectLoginFragment(LoginFragment loginFragment);
}
