/*
 * Supplies ErrorHandler objects to the Dagger graph by taking a Context from the stored provider
 * and passing it to the ErrorHandler constructor.
 */
package at.renvevik.domain.error;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ErrorHandler_Factory implements Factory<ErrorHandler> {
  private final Provider<Context> contextProvider;

  public ErrorHandler_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public ErrorHandler get() {
    // A new ErrorHandler is built on every call, and the Context is fetched again each time.
    return newInstance(contextProvider.get());
  }

  public static ErrorHandler_Factory create(Provider<Context> contextProvider) {
    return new ErrorHandler_Factory(contextProvider);
  }

  public static ErrorHandler newInstance(Context context) {
    return new ErrorHandler(context);
  }
}
