/*
 * Tracks whether the app is in the foreground by following the resume and pause events of the
 * lifecycle owner this observer is registered with.
 */
package at.renvevik.util;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

public class AppLifeCycleObserver implements LifecycleObserver {
    /**
     * Starts true, so the app counts as background until the first ON_RESUME arrives.
     */
    private boolean isBackground = true;

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onEnterForeground() {
        isBackground = false;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void onEnterBackground() {
        isBackground = true;
    }

    public boolean isBackground() {
        return isBackground;
    }
}
