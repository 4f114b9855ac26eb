/*
 * Declares the single entry point Hilt uses to inject an AssignChildFragment.
 */
package at.renvevik.presentation.registration;

public interface AssignChildFragment_GeneratedInjector {
  void injectAssignChildFragment(AssignChildFragment assignChildFragment);
}
