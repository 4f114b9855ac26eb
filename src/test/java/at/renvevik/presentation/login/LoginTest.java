package at.renvevik.presentation.login;

import android.app.Activity;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import at.renvevik.MainActivity;
import at.renvevik.R;
import at.renvevik.testing.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Test
    public void loginOpensMessagesWithTeachersDrawer() throws Exception {
        Activity activity = AppHost.logIn("teacher", "teacher123");

        assertEquals(MainActivity.class, activity.getClass());
        View drawer = activity.findViewById(R.id.navigation_drawer_listView);
        assertTrue(AppHost.await(() -> AppHost.texts(drawer).contains(activity.getString(R.string.menu_calendar))));
        List<String> entries = AppHost.texts(drawer);
        System.out.println("DRAWER " + entries + " SCREEN " + AppHost.texts(activity.findViewById(R.id.container)));
        assertTrue(entries.contains(activity.getString(R.string.messages)));
    }
}
