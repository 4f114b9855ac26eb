/*
 * End-to-end calendar tests under Robolectric. They cover a parent's view of class events and
 * holidays, holidays kept when the session is dropped before a sync, a teacher creating a class
 * event that a parent then sees, and creation under another locale.
 */
package at.renvevik.calendar;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import at.renvevik.MainActivity;
import at.renvevik.R;
import at.renvevik.testing.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CalendarTest {

    /** The position of the first row showing this text (the adapter's own rows, shown or scrolled away), or -1. */
    private static int row(ListView list, String text) {
        // getView with a null convertView builds a fresh view for any position, so a row scrolled
        // out of sight is still searched. The match is by substring, so "Elternabend 1a" also
        // finds a row whose text adds a suffix.
        for (int i = 0; list != null && i < list.getCount(); i++) {
            for (String t : AppHost.texts(rowView(list, i))) if (t.contains(text)) return i;
        }
        return -1;
    }

    private static View rowView(ListView list, int position) { return list.getAdapter().getView(position, null, list); }

    /**
     * The colour comes from the layEvent background, which must be a GradientDrawable or the cast
     * throws; only its default colour is compared.
     */
    private static int background(View row) { return ((GradientDrawable) row.findViewById(R.id.layEvent).getBackground()).getColor().getDefaultColor(); }

    @Test
    public void parentSeesClassEventAndHolidaysAndHandsEventToPhoneCalendar() throws Exception {
        Activity a = AppHost.logIn("parent", "parent123");
        AppHost.openFromDrawer(a, R.string.menu_calendar);
        ListView list = a.findViewById(android.R.id.list);
        assertTrue(AppHost.await(() -> row(list, "Elternabend 1a (Lena)") >= 0));
        int position = row(list, "Elternabend 1a");
        View event = rowView(list, position);
        // A parent gets no add button, and a plain class event has the calendar_noabsence colour.
        // The loop then requires at least one row in the list with the holiday colour.
        assertEquals(View.GONE, a.findViewById(R.id.btnAddCalendarEvent).getVisibility());
        assertEquals(ContextCompat.getColor(a, R.color.calendar_noabsence), background(event));
        boolean holiday = false;
        for (int i = 0; i < list.getCount(); i++) {
            holiday |= background(rowView(list, i)) == ContextCompat.getColor(a, R.color.calendar_holiday);
        }
        assertTrue(holiday);

        list.performItemClick(event, position, list.getItemIdAtPosition(position));
        Intent edit = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_EDIT, edit.getAction());
        assertEquals("vnd.android.cursor.item/event", edit.getType());
        // The edit intent carries the bare title without the suffix shown in the list. It spans
        // two hours: 2 × 3,600,000 ms = 7,200,000 ms between beginTime and endTime.
        assertEquals("Elternabend 1a", edit.getStringExtra("title"));
        assertEquals(2 * 3600_000L, edit.getLongExtra("endTime", 0) - edit.getLongExtra("beginTime", 0));

        // With checkActivities on, Robolectric throws ActivityNotFoundException when no activity
        // resolves an intent. Nothing here handles the edit intent, so the second click must end
        // in the cant_start_calendar toast.
        shadowOf(a.getApplication()).checkActivities(true);
        list.performItemClick(event, position, list.getItemIdAtPosition(position));
        assertEquals(a.getString(R.string.cant_start_calendar), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void holidaysStayWhenTheSessionIsGoneAtSync() throws Exception {
        Activity a = AppHost.logIn("parent", "parent123");
        View syncing = a.findViewById(R.id.progressBar);
        assertTrue(AppHost.await(() -> syncing.getVisibility() == View.GONE));
        AppHost.dropSession();
        AppHost.openFromDrawer(a, R.string.menu_calendar);
        ListView list = a.findViewById(android.R.id.list);
        // Both conditions are awaited together, so the holidays are checked only after the new
        // sync has finished and the class event is listed.
        assertTrue(AppHost.await(() -> syncing.getVisibility() == View.GONE && row(list, "Elternabend 1a (Lena)") >= 0));
        Thread.sleep(500); // the list's reload after the sync's last store
        AppHost.idle();
        boolean holiday = false;
        for (int i = 0; i < list.getCount(); i++) holiday |= background(rowView(list, i)) == ContextCompat.getColor(a, R.color.calendar_holiday);
        assertTrue(holiday);
    }

    @Test
    public void teacherCreatesClassEventThatTheClassParentSees() throws Exception {
        MainActivity a = (MainActivity) AppHost.logIn("teacher", "teacher123");
        AppHost.openFromDrawer(a, R.string.menu_calendar);
        View add = a.findViewById(R.id.btnAddCalendarEvent);
        assertTrue(AppHost.await(() -> add.getVisibility() == View.VISIBLE && row(a.findViewById(android.R.id.list), "Elternabend 1a") >= 0));
        add.performClick();
        AppHost.idle();

        ((TextInputLayout) a.findViewById(R.id.tilCreateEventTitleInputLayout)).getEditText().setText("Wandertag 1a");
        a.findViewById(R.id.btnCreateEventCreateButton).performClick();
        // Creating with a title but no class must be refused with the event_empty_classes toast,
        // before any class is picked.
        assertEquals(a.getString(R.string.event_empty_classes), ShadowToast.getTextOfLatestToast());

        a.findViewById(R.id.tvCreateEventClassesText).performClick();
        AppHost.idle();
        AppScreens.pickClass(a.getSupportFragmentManager(), "1a");
        assertEquals("1a", ((TextView) a.findViewById(R.id.tvCreateEventClassesText)).getText().toString());

        a.findViewById(R.id.btnCreateEventCreateButton).performClick();
        assertTrue(AppHost.await(() -> a.getString(R.string.event_creation_success).equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(AppHost.await(() -> row(a.findViewById(android.R.id.list), "Wandertag 1a") >= 0));

        // Logging out and back in as the parent proves the event reached that account, where the
        // list shows it with a child's name appended.
        AppHost.logOut(a);
        Activity parent = AppHost.logIn("parent", "parent123");
        AppHost.openFromDrawer(parent, R.string.menu_calendar);
        ListView parentEvents = parent.findViewById(android.R.id.list);
        assertTrue(AppHost.await(() -> row(parentEvents, "Wandertag 1a (Lena)") >= 0));
    }

    @Test
    public void eventFromADeviceInALanguageWithItsOwnDigitsIsCreated() throws Exception {
        MainActivity a = (MainActivity) AppHost.logIn("teacher", "teacher123");
        // The default locale is switched to "fa" after login and before the calendar opens, so the
        // create-event form runs under that locale. Only the success toast is checked.
        java.util.Locale.setDefault(new java.util.Locale("fa"));
        AppHost.openFromDrawer(a, R.string.menu_calendar);
        View add = a.findViewById(R.id.btnAddCalendarEvent);
        assertTrue(AppHost.await(() -> add.getVisibility() == View.VISIBLE));
        add.performClick();
        AppHost.idle();
        ((TextInputLayout) a.findViewById(R.id.tilCreateEventTitleInputLayout)).getEditText().setText("Wandertag 1a");
        a.findViewById(R.id.tvCreateEventClassesText).performClick();
        AppHost.idle();
        AppScreens.pickClass(a.getSupportFragmentManager(), "1a");
        a.findViewById(R.id.btnCreateEventCreateButton).performClick();
        assertTrue(AppHost.await(() -> a.getString(R.string.event_creation_success).equals(ShadowToast.getTextOfLatestToast())));
    }
}
