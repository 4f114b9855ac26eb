/*
 * Exercises the message list through the AppHost and Screens helpers. It covers an unread request
 * shown bold and marked read on opening, deleting two messages in edit mode, leaving for the
 * calendar while a delete runs, searching as a teacher and as a parent, and loading older
 * messages. Messages are sent by the teacher before the parent logs in. Results are checked on the
 * server through seenBy and in the local DB. Most steps use AppHost.await because rows, server
 * state and database rows change asynchronously.
 */
package at.renvevik.messages;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import at.renvevik.R;
import at.renvevik.db.DB;
import at.renvevik.testing.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The message list: read look, opening, deleting several, loading more, search. */
@RunWith(RobolectricTestRunner.class)
public class InboxTest {

    @Test
    public void parentSeesUnreadRequestAndOpeningMarksItRead() throws Exception {
        long id = Screens.teacherSends("Schulfest Samstag", true, "yesno");
        Activity activity = AppHost.logIn("parent", "parent123");

        View row = Screens.awaitRow(activity, id);
        assertNotNull("message listed", row);
        assertTrue("unread is bold", Screens.bold(row.findViewById(R.id.txtSubject)));
        assertTrue("acknowledgement requested icon", Screens.showsIcon(row, R.id.imgAcknowledgementRequested));
        assertFalse("not yet acknowledged", Screens.showsIcon(row, R.id.imgAcknowledged));

        Screens.tap(activity, row);
        assertTrue(AppHost.await(() -> AppHost.texts(Screens.top(activity)).contains("Text zu Schulfest Samstag")));
        assertTrue("read on the server", AppHost.await(() -> Screens.seenBy("parent", "parent123", id).get("read").asBoolean()));
        // The local read flag is checked separately from the server's flag, since the app keeps
        // its own copy of the message in DB.
        assertTrue("read in the app", AppHost.await(() -> DB.getInstance(activity).getMessageById(id).read));
    }

    @Test
    public void parentDeletesSeveralMessagesInEditMode() throws Exception {
        long first = Screens.teacherSends("Turnsaal gesperrt", false, null);
        long second = Screens.teacherSends("Bücherei offen", false, null);
        Activity activity = AppHost.logIn("parent", "parent123");
        assertNotNull(Screens.awaitRow(activity, first));
        assertNotNull(Screens.awaitRow(activity, second));

        activity.findViewById(R.id.ivEditMessageListBtn).performClick();
        // Each row's checkbox is tapped only once it is visible, so every tap reaches a shown box.
        for (long id : new long[]{first, second}) {
            assertTrue(AppHost.await(() -> Screens.row(activity, id).findViewById(R.id.cbMessageItemCheckBox).getVisibility() == View.VISIBLE));
            Screens.row(activity, id).findViewById(R.id.cbMessageItemCheckBox).performClick();
        }
        // After two taps the title must equal selected_n_messages formatted with 2.
        assertEquals(activity.getString(R.string.selected_n_messages, 2), ((TextView) activity.findViewById(R.id.tvMessagesListScreenTitle)).getText().toString());
        activity.findViewById(R.id.btnDeleteSelectedMessagesBtn).performClick();
        // The delete starts only when the positive button of the confirmation dialog is pressed.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        assertTrue(AppHost.await(() -> Screens.seenBy("parent", "parent123", first).get("deleted").asBoolean()
                && Screens.seenBy("parent", "parent123", second).get("deleted").asBoolean()));
        assertTrue("gone from the list", AppHost.await(() -> Screens.row(activity, first) == null && Screens.row(activity, second) == null));
        // The edit button must be visible again after the delete, with the list back to its normal
        // state.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ivEditMessageListBtn).getVisibility());
    }

    @Test
    public void parentLeavesTheInboxWhileTheDeleteRuns() throws Exception {
        long id = Screens.teacherSends("Elternbrief", false, null);
        Activity activity = AppHost.logIn("parent", "parent123");
        assertNotNull(Screens.awaitRow(activity, id));

        activity.findViewById(R.id.ivEditMessageListBtn).performClick();
        assertTrue(AppHost.await(() -> Screens.row(activity, id).findViewById(R.id.cbMessageItemCheckBox).getVisibility() == View.VISIBLE));
        Screens.row(activity, id).findViewById(R.id.cbMessageItemCheckBox).performClick();
        activity.findViewById(R.id.btnDeleteSelectedMessagesBtn).performClick();
        ListView drawer = activity.findViewById(R.id.navigation_drawer_listView);
        // The drawer position is looked up before confirming, so the switch to the calendar
        // follows the confirm with no other step in between.
        int calendar = AppHost.position(drawer, activity.getString(R.string.menu_calendar));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        drawer.performItemClick(null, calendar, calendar); // at once, before the delete is done

        // The deletion must still reach the server although the inbox was left. The final idle
        // runs callbacks that are still queued within this test.
        assertTrue(AppHost.await(() -> Screens.seenBy("parent", "parent123", id).get("deleted").asBoolean()));
        AppHost.idle();
    }

    /** Taps the list's search icon; returns the search screen. */
    private static View openSearch(Activity activity) throws InterruptedException {
        // The search icon may not be inflated right after login, so the test waits for it before
        // clicking.
        assertTrue(AppHost.await(() -> activity.findViewById(R.id.messagesSearchIcon) != null));
        activity.findViewById(R.id.messagesSearchIcon).performClick();
        AppHost.idle();
        return Screens.top(activity);
    }

    @Test
    public void teacherFindsAMessageBySearchAndOpensIt() throws Exception {
        Screens.teacherSends("Wandertag Juni", false, null);
        Activity activity = AppHost.logIn("teacher", "teacher123");
        View search = openSearch(activity);
        assertTrue("staff filters", search.findViewById(R.id.searchMessagesRadioGroup).isShown());
        ((TextInputLayout) search.findViewById(R.id.searchMessagesQuery)).getEditText().setText("wandertag");
        RecyclerView results = search.findViewById(R.id.searchMessagesResultList);
        assertTrue(AppHost.await(() -> AppHost.texts(results).contains("Wandertag Juni")));
        // The lower-case query finds Wandertag Juni, so the search ignores case, while Schulfest
        // Samstag must not match.
        assertFalse(AppHost.texts(results).contains("Schulfest Samstag"));

        results.getChildAt(0).performClick();
        AppHost.idle();
        assertTrue(AppHost.await(() -> AppHost.texts(Screens.top(activity)).contains("Text zu Wandertag Juni")));
    }

    @Test
    public void parentSearchHasNoStaffFiltersAndSaysWhenNothingIsFound() throws Exception {
        Activity activity = AppHost.logIn("parent", "parent123");
        View search = openSearch(activity);
        assertFalse("no staff filters", search.findViewById(R.id.searchMessagesRadioGroup).isShown());
        EditText query = ((TextInputLayout) search.findViewById(R.id.searchMessagesQuery)).getEditText();
        query.setText("g");
        query.setText("");   // a cleared field: that search fails, and later searches must still run
        // Waiting for the progress indicator to hide lets the failed empty search settle before
        // the next query is typed.
        assertTrue(AppHost.await(() -> !search.findViewById(R.id.searchMessagesProgress).isShown()));
        query.setText("gibtsnicht");
        assertTrue(AppHost.await(() -> AppHost.find(search, activity.getString(R.string.ui_no_messages_found)) != null));
    }

    @Test
    public void parentLoadsOlderMessagesOnDemand() throws Exception {
        long oldest = Screens.teacherSends("Ältere Nachricht", false, null);
        // Eleven messages are sent in all. The two-millisecond pauses give each a later creation
        // time, so Ältere Nachricht is the oldest and falls outside the first ten.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(2);
            Screens.teacherSends("Neuere Nachricht " + i, false, null);
        }
        Activity activity = AppHost.logIn("parent", "parent123");
        ListView list = activity.findViewById(android.R.id.list);
        assertTrue(AppHost.await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1));
        // The load-more button is taken from a view built directly by the adapter for its last
        // position, not from the laid-out list.
        View more = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).findViewById(R.id.btnLoadMessages);
        assertTrue("load more offered", AppHost.await(() -> more.getVisibility() == View.VISIBLE));
        DB db = DB.getInstance(activity);
        // getMessageById gives an id of -1 for a message not in the database, so the oldest
        // message must not be stored before load more is tapped.
        assertEquals("only the newest ten at first", -1, db.getMessageById(oldest).id);

        more.performClick();
        // After the tap the oldest message must be stored under its own id, so the older page has
        // been fetched and saved.
        assertTrue(AppHost.await(() -> db.getMessageById(oldest).id == oldest));
    }
}
