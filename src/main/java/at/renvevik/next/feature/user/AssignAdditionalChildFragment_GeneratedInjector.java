/*
 * Declares the method through which Hilt injects fields into AssignAdditionalChildFragment.
 */
package at.renvevik.next.feature.user;

public interface AssignAdditionalChildFragment_GeneratedInjector {
  void injectAssignAdditionalChildFragment(AssignAdditionalChildFragment assignAdditionalChildFragment);
}
