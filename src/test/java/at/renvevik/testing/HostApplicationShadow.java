/*
 * Installs the manifest's content providers when Application.onCreate runs under Robolectric,
 * which would otherwise leave them out. It first returns the host to a fresh-process state through
 * AppHost.reset, then creates each provider the package declares, so that they exist before any
 * later start-up code uses them.
 */
package at.renvevik.testing;

import android.app.Application;
import android.content.ContentProvider;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowApplication;

/**
 * The host's part that Robolectric leaves out: Android installs the manifest's content providers
 * (Firebase's and androidx.startup's initialisers, the FileProvider) before Application.onCreate.
 */
@Implements(Application.class)
public class HostApplicationShadow extends ShadowApplication {
    @RealObject
    private Application application;

    @Implementation
    protected void onCreate() throws Exception {
        AppHost.reset();
        ProviderInfo[] providers = application.getPackageManager()
                .getPackageInfo(application.getPackageName(), PackageManager.GET_PROVIDERS).providers;
        // A package that declares no providers yields null rather than an empty array, and the
        // empty fallback lets the loop run zero times.
        for (ProviderInfo info : providers == null ? new ProviderInfo[0] : providers) {
            @SuppressWarnings("unchecked")
            Class<? extends ContentProvider> type = (Class<? extends ContentProvider>) Class.forName(info.name);
            Robolectric.buildContentProvider(type).create(info);
        }
    }
}
