package at.renvevik;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import at.renvevik.mvp.ui.registration.RegistrationActivity;
import at.renvevik.testing.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void freshInstallStartsOnWelcomeScreen() throws Exception {
        AppHost.pointAppAtServer(RuntimeEnvironment.getApplication());
        Activity activity = AppHost.launch(RuntimeEnvironment.getApplication());

        assertEquals(RegistrationActivity.class, activity.getClass());
        assertTrue(AppHost.texts(activity.getWindow().getDecorView()).contains(activity.getString(R.string.ui_log_in)));
    }
}
