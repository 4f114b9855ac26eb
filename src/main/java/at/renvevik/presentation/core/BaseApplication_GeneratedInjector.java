/*
 * Declares the method through which Hilt injects fields into BaseApplication.
 */
package at.renvevik.presentation.core;

public interface BaseApplication_GeneratedInjector {
  void injectBaseApplication(BaseApplication baseApplication);
}
