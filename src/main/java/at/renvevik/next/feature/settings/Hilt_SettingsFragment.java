package at.renvevik.next.feature.settings;

import at.renvevik.presentation.core.HiltFragmentBase;

import dagger.hilt.internal.UnsafeCasts;

/**
 * Hilt base of SettingsFragment: injects it through SettingsFragment_GeneratedInjector,
 * see HiltFragmentBase.
 */
public abstract class Hilt_SettingsFragment extends HiltFragmentBase {
  @Override
  protected void inject(Object component) {
    ((SettingsFragment_GeneratedInjector) component).injectSettingsFragment(UnsafeCasts.<SettingsFragment>unsafeCast(this));
  }
}
