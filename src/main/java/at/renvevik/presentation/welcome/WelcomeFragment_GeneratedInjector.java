/*
 * Declares the injection entry point that fills in a WelcomeFragment's injected members.
 */
package at.renvevik.presentation.welcome;

public interface WelcomeFragment_GeneratedInjector {
  void injectWelcomeFragment(WelcomeFragment welcomeFragment);
}
