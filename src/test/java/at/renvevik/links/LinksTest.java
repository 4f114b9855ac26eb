package at.renvevik.links;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import at.renvevik.R;
import at.renvevik.testing.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Link lists: shown grouped with the category icons; a tap marks the link opened and opens it. */
@RunWith(RobolectricTestRunner.class)
public class LinksTest {

    @Test
    public void tapMarksLinkOpenedAndOpensBrowser() throws Exception {
        int callsBefore = callCount("Lesetraining");
        Activity activity = AppHost.logIn("parent", "parent123");
        View screen = openLinks(activity);
        assertTrue("link list shown", AppHost.await(() -> AppHost.texts(screen).contains("Lernen zu Hause")) || fail(screen));
        screen.findViewById(R.id.expandCollapseLayout).performClick();
        assertTrue(AppHost.await(() -> find(screen, "Lesetraining") != null));
        View row = rowOf(find(screen, "Lesetraining"));
        assertEquals(R.drawable.link_web_icon, shadowOf(((ImageView) row.findViewById(R.id.linkIcon)).getDrawable()).getCreatedFromResId());
        View video = rowOf(find(screen, "Mathe-Videos"));
        assertEquals(R.drawable.link_video_icon, shadowOf(((ImageView) video.findViewById(R.id.linkIcon)).getDrawable()).getCreatedFromResId());

        row.performClick();
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertNotNull(browser);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://reading.example/", browser.getDataString());
        assertTrue("marked opened", AppHost.await(() -> callCount("Lesetraining") == callsBefore + 1));
    }

    @Test
    public void staleSessionLogsInAgainAndRetriesOnce() throws Exception {
        Activity activity = AppHost.logIn("parent", "parent123");
        SharedPreferences sp = activity.getSharedPreferences("SP_SCHOOL_UPDATE", Context.MODE_PRIVATE);
        sp.edit().putString("SESSION_COOKIES", "session=expired").commit();

        View screen = openLinks(activity);
        assertTrue("link list shown", AppHost.await(() -> AppHost.texts(screen).contains("Lernen zu Hause")) || fail(screen));
        assertNotEquals("session=expired", sp.getString("SESSION_COOKIES", ""));
    }

    private static boolean fail(View screen) {
        throw new AssertionError(AppHost.texts(screen) + " toast " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    static View openLinks(Activity activity) throws Exception {
        ListView drawer = activity.findViewById(R.id.navigation_drawer_listView);
        String title = activity.getString(R.string.menu_links);
        assertTrue("drawer shows links", AppHost.await(() -> AppHost.texts(drawer).contains(title)));
        for (int i = 0; i < drawer.getChildCount(); i++)
            if (AppHost.texts(drawer.getChildAt(i)).contains(title)) drawer.performItemClick(drawer.getChildAt(i), i, i);
        assertTrue(AppHost.await(() -> ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag("RecommendationFragment") != null));
        return ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag("RecommendationFragment").requireView();
    }

    /** The shown TextView whose text is exactly text, or null. */
    static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }

    private static View rowOf(View view) {
        View row = view;
        while (row.findViewById(R.id.linkIcon) == null) row = (View) row.getParent();
        return row;
    }

    /** How often the stand-in counted the link as opened (read as the parent). */
    private static int callCount(String link) {
        try {
            String base = "https://localhost:" + AppHost.server().port() + "/school/api/";   // not 127.0.0.1: the app's cookie jar stays out of it
            HttpURLConnection login = (HttpURLConnection) new URL(base + "session/login").openConnection();
            login.setRequestMethod("POST");
            login.setDoOutput(true);
            login.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = login.getOutputStream()) {
                out.write("{\"username\":\"parent\",\"password\":\"parent123\"}".getBytes(StandardCharsets.UTF_8));
            }
            HttpURLConnection conn = (HttpURLConnection) new URL(base + "linklist/getAll").openConnection();
            conn.setRequestProperty("Cookie", login.getHeaderField("Set-Cookie").split(";")[0]);
            for (JsonNode list : new ObjectMapper().readTree(conn.getInputStream()))
                for (JsonNode l : list.get("links")) if (link.equals(l.get("name").asText())) return l.get("callCount").asInt();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        return -1;
    }
}
