package at.renvevik.registration;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import at.renvevik.MainActivity;
import at.renvevik.core.AppConfiguration;
import at.renvevik.model.WebInstanceItem;
import at.renvevik.mvp.ui.registration.RegistrationActivity;
import at.renvevik.testing.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A change of institution logs out and the welcome graph starts at the re-login, which opens MainActivity again. */
@RunWith(RobolectricTestRunner.class)
public class ReloginTest {

    /** The next start of the given activity class (the started-activity queue is the whole app's). */
    private static Intent nextStarted(Activity activity, Class<?> type) throws InterruptedException {
        Intent[] next = new Intent[1];
        AppHost.await(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null
                && type.getName().equals(next[0].getComponent().getClassName()));
        return next[0];
    }

    @Test
    public void changedInstanceReloginOpensMainActivity() throws Exception {
        MainActivity main = (MainActivity) AppHost.logIn("teacher", "teacher123");
        List<WebInstanceItem> instances = main.loadWebInstancesList();
        WebInstanceItem other = instances.stream().filter(i -> i.getUrl().endsWith("/school2")).findFirst().get();
        String data = main.getRedirectData();
        assertNotNull(data);

        main.changeWebInstance(other.getUrl(), data);
        Intent relogin = nextStarted(main, RegistrationActivity.class);
        assertEquals(RegistrationActivity.class.getName(), relogin.getComponent().getClassName());
        Activity registration = Robolectric.buildActivity(RegistrationActivity.class, relogin).setup().get();

        Intent next = nextStarted(registration, MainActivity.class);
        assertNotNull(String.valueOf(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()), next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        AppConfiguration config = new AppConfiguration(registration);
        assertEquals("", config.get("redirect_web_instance_url"));
        assertTrue(registration.getSharedPreferences("SP_SCHOOL_UPDATE", 0).getString("CURRENT_WEB_INSTANCE", "").contains("/school2"));
    }
}
