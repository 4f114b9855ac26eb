/*
 * Declares the injection method that FragmentC implements for BaseFragment.
 */
package at.renvevik.presentation.core;

public interface BaseFragment_GeneratedInjector {
  void injectBaseFragment(BaseFragment baseFragment);
}
