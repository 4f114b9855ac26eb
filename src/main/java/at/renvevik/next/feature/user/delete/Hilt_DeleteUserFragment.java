package at.renvevik.next.feature.user.delete;

import at.renvevik.presentation.core.HiltFragmentBase;

import dagger.hilt.internal.UnsafeCasts;

/**
 * Hilt base of DeleteUserFragment: injects it through DeleteUserFragment_GeneratedInjector,
 * see HiltFragmentBase.
 */
public abstract class Hilt_DeleteUserFragment extends HiltFragmentBase {
  @Override
  protected void inject(Object component) {
    ((DeleteUserFragment_GeneratedInjector) component).injectDeleteUserFragment(UnsafeCasts.<DeleteUserFragment>unsafeCast(this));
  }
}
