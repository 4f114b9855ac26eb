/*
 * Declares the method through which Hilt injects fields into SettingsFragment.
 */
package at.renvevik.next.feature.settings;

public interface SettingsFragment_GeneratedInjector {
  void injectSettingsFragment(SettingsFragment settingsFragment);
}
