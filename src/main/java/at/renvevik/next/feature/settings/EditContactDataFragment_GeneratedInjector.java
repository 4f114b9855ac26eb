/*
 * Declares the method through which Hilt injects fields into EditContactDataFragment.
 */
package at.renvevik.next.feature.settings;

public interface EditContactDataFragment_GeneratedInjector {
  void injectEditContactDataFragment(EditContactDataFragment editContactDataFragment);
}
