/*
 * Connects EditContactDataFragment to dependency injection: HiltFragmentBase builds the component
 * on attach and calls inject, which casts the component to this fragment's generated injector and
 * fills the fragment.
 */
package at.renvevik.next.feature.settings;

import at.renvevik.presentation.core.HiltFragmentBase;

import dagger.hilt.internal.UnsafeCasts;

/**
 * Hilt base of EditContactDataFragment: injects it through EditContactDataFragment_GeneratedInjector,
 * see HiltFragmentBase.
 */
public abstract class Hilt_EditContactDataFragment extends HiltFragmentBase {
  @Override
  protected void inject(Object component) {
    ((EditContactDataFragment_GeneratedInjector) component).injectEditContactDataFragment(UnsafeCasts.<EditContactDataFragment>unsafeCast(this));
  }
}
