/*
 * Base for activities that load an AppConfiguration and apply localization on creation, and stay
 * registered on the application bus only between onResume and onPause. Subclasses call
 * bindToService, which creates a RenvevikService with this activity passed for both arguments and
 * then calls serviceReady on the same call. The indicator callbacks do nothing here.
 */
package at.renvevik;

import android.os.Bundle;

import at.renvevik.core.AppConfiguration;
import at.renvevik.core.Configuration;
import at.renvevik.services.RenvevikService;
import at.renvevik.util.Localizer;

public abstract class BaseActivity extends Hilt_BaseActivity implements RenvevikService.ProgressIndicatorStateListener {
    protected RenvevikService renvevikService;
    protected Configuration appConfig;

    @Override
    public void showIndicator() {
        
    }

    @Override
    public void hideIndicator() {
        
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        appConfig = new AppConfiguration(getApplicationContext());
        Localizer.Companion.updateApplicationLocalization(appConfig, getBaseContext());
    }

    @Override
    protected void onResume() {
        super.onResume();
        RenvevikApplication.bus.register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        RenvevikApplication.bus.unregister(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // onDestroy calls detachService on the field, so bindToService must have run before the
        // activity is destroyed.
        renvevikService.detachService();
        renvevikService = null;
    }

    protected abstract void serviceReady();

    protected void bindToService() {
        renvevikService = new RenvevikService();
        renvevikService.createService(this, this);
        serviceReady();
    }
}
