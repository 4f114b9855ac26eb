/*
 * Creates RestBuilder objects for Dagger. It resolves the Android Context provider on every get()
 * and passes that context to the RestBuilder constructor through newInstance.
 */
package at.renvevik.remote.rest;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class RestBuilder_Factory implements Factory<RestBuilder> {
  private final Provider<Context> contextProvider;

  public RestBuilder_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public RestBuilder get() {
    return newInstance(contextProvider.get());
  }

  public static RestBuilder_Factory create(Provider<Context> contextProvider) {
    // Only stores the provider; the Context is not read until get() runs.
    return new RestBuilder_Factory(contextProvider);
  }

  public static RestBuilder newInstance(Context context) {
    return new RestBuilder(context);
  }
}
