/*
 * Covers the lists screen. A parent toggles an option for the child, sees both the button and the
 * server's haveResponded flag change, then toggles it back. A teacher sees the answer count and
 * the responder's name after a parent answers through a direct POST. Lists synced before a session
 * loss must remain in the database. openLists waits for the fragment and at least one card,
 * expandAndFind opens a card and waits for an option text, and row walks up to the table row that
 * holds that option.
 */
package at.renvevik.lists;

import android.app.Activity;
import android.database.Cursor;
import android.view.View;
import android.widget.ToggleButton;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.fasterxml.jackson.databind.JsonNode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import at.renvevik.R;
import at.renvevik.db.DB;
import at.renvevik.testing.AppHost;
import at.renvevik.ui.lists.ListsListFragment;

import static org.junit.Assert.assertTrue;

/** Lists: a parent answers an option for the child; a teacher sees who answered. */
@RunWith(RobolectricTestRunner.class)
public class ListsTest {

    @Test
    public void parentAnswersOptionForChild() throws Exception {
        Activity activity = AppHost.logIn("parent", "parent123");
        View screen = openLists(activity);
        View kuchen = expandAndFind(screen, "Kuchen");
        ToggleButton check = row(kuchen).findViewById(R.id.checkButton);
        // The starting state is recorded instead of assumed, so the test holds whether or not the
        // option was already answered, and every later check compares against it.
        boolean before = check.isChecked();

        check.performClick();
        assertTrue("answer shown", AppHost.await(() -> {
            ToggleButton now = row(AppHost.find(screen, "Kuchen")).findViewById(R.id.checkButton);
            return now.isChecked() != before;
        }));
        // Reads the Kuchen option from the first list in the response entry keyed "1009" and waits
        // until its flag differs from the starting state.
        assertTrue("the stand-in holds the answer", AppHost.await(() -> option(AppHost.call("parent", "parent123", "GET",
                "lists/getParentOrStudent", null).get("1009").get(0), "Kuchen").get("haveResponded").asBoolean() != before));

        row(AppHost.find(screen, "Kuchen")).findViewById(R.id.checkButton).performClick();   // the second tap withdraws it
        assertTrue(AppHost.await(() -> ((ToggleButton) row(AppHost.find(screen, "Kuchen")).findViewById(R.id.checkButton)).isChecked() == before));
    }

    @Test
    public void teacherSeesWhoAnswered() throws Exception {
        JsonNode list = AppHost.call("parent", "parent123", "GET", "lists/getParentOrStudent", null).get("1009").get(0);
        // The path joins the list id, the Obst option id and 1009. The same POST is sent again in
        // finally, because a second respond withdraws the answer and leaves the server as it was.
        String respond = "lists/respond/" + list.get("id").asLong() + "/" + option(list, "Obst").get("id").asLong() + "/1009";
        AppHost.call("parent", "parent123", "POST", respond, null);
        try {
            Activity activity = AppHost.logIn("teacher", "teacher123");
            View screen = openLists(activity);
            View obst = expandAndFind(screen, "Obst");
            // The row must hold the text "1", which matches the single answer posted above.
            assertTrue(AppHost.texts(row(obst)).contains("1"));
            obst.performClick();   // the option name opens who answered
            AppHost.idle();
            assertTrue(String.join("|", AppHost.texts(row(obst))), AppHost.texts(row(obst)).stream().anyMatch(t -> t.contains("Peter Huber")));
        } finally {
            AppHost.call("parent", "parent123", "POST", respond, null);   // withdraws the answer again
        }
    }

    @Test
    public void listsSyncedAfterTheSessionIsGoneAreKept() throws Exception {
        Activity activity = AppHost.logIn("parent", "parent123");
        View syncing = activity.findViewById(R.id.progressBar);
        assertTrue(AppHost.await(() -> syncing.getVisibility() == View.GONE));
        AppHost.dropSession();
        openLists(activity);
        assertTrue(AppHost.await(() -> syncing.getVisibility() == View.GONE));
        try (Cursor stored = DB.getInstance(activity).getListsCursor()) {
            assertTrue(stored.getCount() > 0);
        }
    }

    private static View openLists(Activity activity) throws Exception {
        AppHost.openFromDrawer(activity, R.string.menu_lists);
        assertTrue(AppHost.await(() -> ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag(ListsListFragment.TAG) != null));
        View screen = ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag(ListsListFragment.TAG).requireView();
        RecyclerView cards = screen.findViewById(R.id.recyclerView);
        assertTrue("list shown " + AppHost.texts(screen), AppHost.await(() -> cards.getChildCount() > 0));
        return screen;
    }

    private static View expandAndFind(View screen, String option) throws Exception {
        // findViewById returns the first match in the view tree, so the option must sit in the
        // first card found.
        screen.findViewById(R.id.expandCollapseLayout).performClick();
        assertTrue("option " + option + " shown", AppHost.await(() -> AppHost.find(screen, option) != null));
        return AppHost.find(screen, option);
    }

    /** The table row that holds the view. */
    private static View row(View view) {
        View row = view;
        while (row.findViewById(R.id.checkButton) == null && row.findViewById(R.id.respondersLayout) == null) row = (View) row.getParent();
        return row;
    }

    private static JsonNode option(JsonNode list, String name) {
        // Uses an exact name match. A missing option throws an AssertionError that names it,
        // instead of returning null.
        for (JsonNode o : list.get("options")) if (name.equals(o.get("name").asText())) return o;
        throw new AssertionError("no option " + name);
    }
}
