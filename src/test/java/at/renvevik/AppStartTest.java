/*
 * Robolectric tests of where the app starts: on a fresh install, and on a second launch after a
 * login.
 */
package at.renvevik;

import android.app.Activity;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import at.renvevik.mvp.ui.registration.RegistrationActivity;
import at.renvevik.testing.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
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

    @Test
    public void afterLoginNewStartOpensMessagesListAndWelcomeOverlay() throws Exception {
        // The first activity after logging in shows the welcome overlay. The relaunch below must
        // open the message list in MainActivity with the overlay hidden, so the overlay shows only
        // on that first start.
        Activity first = AppHost.logIn("parent", "parent123");
        assertEquals(MainActivity.class, first.getClass());
        assertEquals(View.VISIBLE, first.findViewById(R.id.welcomeOverlay).getVisibility());
        Activity activity = AppHost.launch(RuntimeEnvironment.getApplication());

        assertEquals(MainActivity.class, activity.getClass());
        assertNotNull(((MainActivity) activity).getSupportFragmentManager().findFragmentByTag(MessagesListFragment.TAG));
        assertEquals(View.GONE, activity.findViewById(R.id.welcomeOverlay).getVisibility());
        View drawer = activity.findViewById(R.id.navigation_drawer_listView);
        // Only the first drawer check is awaited, as the drawer's entries may fill in after
        // launch. Once menu_lists is there, the messages entry is checked directly.
        assertTrue(AppHost.await(() -> AppHost.texts(drawer).contains(activity.getString(R.string.menu_lists))));
        assertTrue(AppHost.texts(drawer).contains(activity.getString(R.string.messages)));
    }
}
