/*
 * Declares the method through which Hilt injects fields into the imported BaseActivity.
 */
package at.renvevik.presentation.core;

import at.renvevik.BaseActivity;

public interface BaseActivity_GeneratedInjector {
  void injectBaseActivity(BaseActivity baseActivity);
}
