/*
 * Declares the single entry point Hilt uses to inject a RegistrationCodeFragment.
 */
package at.renvevik.presentation.registration;

public interface RegistrationCodeFragment_GeneratedInjector {
  void injectRegistrationCodeFragment(RegistrationCodeFragment registrationCodeFragment);
}
