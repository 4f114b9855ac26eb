/*
 * The service component is created lazily by componentManager on first use and shared through
 * generatedComponent. onCreate injects the service once, before the Firebase base class's onCreate
 * runs, so the injected fields are set by then.
 */
package at.renvevik.service;

import androidx.annotation.CallSuper;

import com.google.firebase.messaging.FirebaseMessagingService;

import dagger.hilt.android.internal.managers.ServiceComponentManager;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

/**
 * Hilt base of MessagingService: builds the service's component from the application's one and
 * injects the service through MessagingService_GeneratedInjector when it is created.
 */
public abstract class Hilt_MessagingService extends FirebaseMessagingService implements GeneratedComponentManagerHolder {
  private volatile ServiceComponentManager componentManager;

  private final Object componentManagerLock = new Object();

  private boolean injected = false;

  @CallSuper
  @Override
  public void onCreate() {
    if (!injected) {
      injected = true;
      ((MessagingService_GeneratedInjector) generatedComponent()).injectMessagingService(UnsafeCasts.<MessagingService>unsafeCast(this));
    }
    super.onCreate();
  }

  @Override
  public final Object generatedComponent() {
    return componentManager().generatedComponent();
  }

  @Override
  public final ServiceComponentManager componentManager() {
    // Double-checked locking: the volatile field lets later calls skip the lock, and the second
    // check under the lock stops two threads from each building a manager.
    if (componentManager == null) {
      synchronized (componentManagerLock) {
        if (componentManager == null) {
          componentManager = new ServiceComponentManager(this);
        }
      }
    }
    return componentManager;
  }
}
