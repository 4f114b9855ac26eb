/*
 * Declares one method that takes a BaseActivity so its dependencies can be injected.
 */
package at.renvevik;

public interface BaseActivity_GeneratedInjector {
  void injectBaseActivity(BaseActivity baseActivity);
}
