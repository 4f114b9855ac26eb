package at.renvevik.presentation.core;

/**
 * The Hilt component implements this to inject BaseActivity's fields.
 */
public interface BaseActivity_GeneratedInjector {
  void injectBaseActivity(BaseActivity baseActivity);
}
