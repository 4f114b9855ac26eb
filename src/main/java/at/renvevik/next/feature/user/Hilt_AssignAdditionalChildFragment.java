/*
 * Connects AssignAdditionalChildFragment to dependency injection: HiltFragmentBase builds the
 * component once the fragment is attached and calls inject, which casts the component to this
 * fragment's generated injector and fills its members.
 */
package at.renvevik.next.feature.user;

import at.renvevik.presentation.core.HiltFragmentBase;

import dagger.hilt.internal.UnsafeCasts;

/**
 * Hilt base of AssignAdditionalChildFragment: injects it through AssignAdditionalChildFragment_GeneratedInjector,
 * see HiltFragmentBase.
 */
public abstract class Hilt_AssignAdditionalChildFragment extends HiltFragmentBase {
  @Override
  protected void inject(Object component) {
    ((AssignAdditionalChildFragment_GeneratedInjector) component).injectAssignAdditionalChildFragment(UnsafeCasts.<AssignAdditionalChildFragment>unsafeCast(this));
  }
}
