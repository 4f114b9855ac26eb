package at.renvevik.presentation.core;

import dagger.hilt.internal.UnsafeCasts;

/**
 * Hilt base of BaseFragment: injects it through BaseFragment_GeneratedInjector,
 * see HiltFragmentBase.
 */
public abstract class Hilt_BaseFragment extends HiltFragmentBase {
  Hilt_BaseFragment(int contentLayoutId) {
    super(contentLayoutId);
  }

  @Override
  protected void inject(Object component) {
    ((BaseFragment_GeneratedInjector) component).injectBaseFragment(UnsafeCasts.<BaseFragment>unsafeCast(this));
  }
}
