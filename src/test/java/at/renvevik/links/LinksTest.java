/*
 * Checks the parent's link screen. Links open grouped, each row shows the icon drawable for its
 * kind, and a tap starts a VIEW intent and raises the link's call count by one. With no app left
 * to handle links, a tap leaves the screen in place. A second test plants an expired session
 * cookie and expects the list to load anyway, with the stored cookie replaced. callCount reads the
 * count with a separate parent request, so the before and after values come from the server, not
 * from the app.
 */
package at.renvevik.links;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import com.fasterxml.jackson.databind.JsonNode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
        // Read before login so that the value after the tap can be checked as this number plus
        // one.
        int callsBefore = callCount("Lesetraining");
        Activity activity = AppHost.logIn("parent", "parent123");
        View screen = openLinks(activity);
        // fail throws with the screen's texts and the latest toast, so a timeout reports what was
        // shown instead of a bare false; it never returns.
        assertTrue("link list shown", AppHost.await(() -> AppHost.texts(screen).contains("Lernen zu Hause")) || fail(screen));
        screen.findViewById(R.id.expandCollapseLayout).performClick();
        assertTrue(AppHost.await(() -> AppHost.find(screen, "Lesetraining") != null));
        View row = rowOf(AppHost.find(screen, "Lesetraining"));
        assertEquals(R.drawable.link_web_icon, shadowOf(((ImageView) row.findViewById(R.id.linkIcon)).getDrawable()).getCreatedFromResId());
        View video = rowOf(AppHost.find(screen, "Mathe-Videos"));
        assertEquals(R.drawable.link_video_icon, shadowOf(((ImageView) video.findViewById(R.id.linkIcon)).getDrawable()).getCreatedFromResId());

        row.performClick();
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertNotNull(browser);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://reading.example/", browser.getDataString());
        assertTrue("marked opened", AppHost.await(() -> callCount("Lesetraining") == callsBefore + 1));

        // From here Robolectric checks started intents against installed activities. The test only
        // requires that the link list is still shown after the video tap.
        shadowOf(activity.getApplication()).checkActivities(true);   // no installed app opens links now
        video.performClick();
        AppHost.idle();
        assertNotNull(AppHost.find(screen, "Mathe-Videos"));
    }

    @Test
    public void staleSessionLogsInAgainAndRetriesOnce() throws Exception {
        Activity activity = AppHost.logIn("parent", "parent123");
        SharedPreferences sp = activity.getSharedPreferences("SP_SCHOOL_UPDATE", Context.MODE_PRIVATE);
        // commit writes synchronously, so the expired cookie is stored before the links screen
        // sends its first request.
        sp.edit().putString("SESSION_COOKIES", "session=expired").commit();

        View screen = openLinks(activity);
        assertTrue("link list shown", AppHost.await(() -> AppHost.texts(screen).contains("Lernen zu Hause")) || fail(screen));
        // A value different from the planted one shows that new cookies were stored on the retry.
        assertNotEquals("session=expired", sp.getString("SESSION_COOKIES", ""));
    }

    private static boolean fail(View screen) {
        throw new AssertionError(AppHost.texts(screen) + " toast " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    static View openLinks(Activity activity) throws Exception {
        AppHost.openFromDrawer(activity, R.string.menu_links);
        assertTrue(AppHost.await(() -> ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag("RecommendationFragment") != null));
        return ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag("RecommendationFragment").requireView();
    }

    /**
     * Walks up the parents of the matched text until it reaches a view that contains a linkIcon,
     * and treats that view as the row.
     */
    private static View rowOf(View view) {
        View row = view;
        while (row.findViewById(R.id.linkIcon) == null) row = (View) row.getParent();
        return row;
    }

    /** How often the stand-in counted the link as opened (read as the parent). */
    private static int callCount(String link) {
        // Scans the links of every list for an exact name match and returns its callCount; it
        // returns -1 when no link has that name.
        for (JsonNode list : AppHost.call("parent", "parent123", "GET", "linklist/getAll", null))
            for (JsonNode l : list.get("links")) if (link.equals(l.get("name").asText())) return l.get("callCount").asInt();
        return -1;
    }
}
