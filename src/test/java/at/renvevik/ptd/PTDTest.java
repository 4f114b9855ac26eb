/*
 * Robolectric tests for the parent-teacher day screen. Each test logs in, opens the screen from
 * the drawer through openPTD, drives the time-slot spinner through pick, and checks the toast and
 * the slot data read back from the server by ptdTeacher. Spinner position 0 means no slot is
 * chosen, and position n stands for the slot at index n - 1 of the first teacher's timeSlots; the
 * search for a break slot relies on this. A booking made directly on the server is freed again in
 * a finally block, so later tests find the slot free.
 */
package at.renvevik.ptd;

import android.app.Activity;
import android.view.View;
import android.widget.Spinner;

import androidx.fragment.app.FragmentActivity;

import com.fasterxml.jackson.databind.JsonNode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import at.renvevik.R;
import at.renvevik.testing.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Parent-teacher days: a parent books and cancels a slot for the child; the administrator sees who booked. */
@RunWith(RobolectricTestRunner.class)
public class PTDTest {

    @Test
    public void parentBooksAndCancelsSlot() throws Exception {
        Activity activity = AppHost.logIn("parent", "parent123");
        View screen = openPTD(activity);
        // The spinner exists only once the child's row is bound, so its presence marks the day as
        // loaded.
        assertTrue("child's slot picker", AppHost.await(() -> screen.findViewById(R.id.spnTimeslot) != null));
        assertTrue(AppHost.texts(screen).contains("Lena Huber"));

        pick(screen, 1);   // as a tap on the spinner's first free slot
        assertTrue("booked", AppHost.await(() -> activity.getString(R.string.select_timeslot_success).equals(ShadowToast.getTextOfLatestToast())));
        // Read back from the server: position 1 maps to timeSlots index 0.
        JsonNode slot = ptdTeacher("parent", "parent123").get("timeSlots").get(0);
        assertEquals(1008, slot.get("relativeId").asLong());
        assertEquals(1009, slot.get("studentId").asLong());
        // The spinner keeps the booked slot selected rather than going back to the prompt.
        assertTrue(AppHost.await(() -> ((Spinner) screen.findViewById(R.id.spnTimeslot)).getSelectedItemPosition() == 1));

        // after logging out and in again, the booking is shown and can be cancelled
        AppHost.logOut(activity);
        // A fresh login reloads the day from the server, so the selection at 1 comes from the
        // stored booking and not from leftover UI state.
        Activity again = AppHost.logIn("parent", "parent123");
        View booked = openPTD(again);
        assertTrue("booking shown", AppHost.await(() -> booked.findViewById(R.id.spnTimeslot) != null
                && ((Spinner) booked.findViewById(R.id.spnTimeslot)).getSelectedItemPosition() == 1));
        pick(booked, 0);   // back to "choose a slot"
        assertTrue("cancelled", AppHost.await(() -> again.getString(R.string.cancel_timeslot_success).equals(ShadowToast.getTextOfLatestToast())));
        // A relativeId of 0 marks the slot as free again.
        assertEquals(0, ptdTeacher("parent", "parent123").get("timeSlots").get(0).get("relativeId").asLong());
    }

    @Test
    public void refusedBookingShowsFailureAndKeepsNoSlot() throws Exception {
        Activity activity = AppHost.logIn("parent", "parent123");
        View screen = openPTD(activity);
        assertTrue(AppHost.await(() -> screen.findViewById(R.id.spnTimeslot) != null));
        // Walks from position 1 until the slot at index pause - 1 is a break; this relies on the
        // first teacher having at least one break slot.
        int pause = 1;
        while (!ptdTeacher("parent", "parent123").get("timeSlots").get(pause - 1).get("break").asBoolean()) pause++;

        pick(screen, pause);   // the stand-in refuses the break
        assertTrue(AppHost.await(() -> activity.getString(R.string.select_timeslot_failed).equals(ShadowToast.getTextOfLatestToast())));
        // After the refusal the spinner falls back to position 0, and no slot on the server
        // records a booking.
        assertEquals(0, ((Spinner) screen.findViewById(R.id.spnTimeslot)).getSelectedItemPosition());
        for (JsonNode slot : ptdTeacher("parent", "parent123").get("timeSlots")) assertEquals(0, slot.get("relativeId").asLong());
    }

    @Test
    public void administratorSeesTeachersAndWhoBooked() throws Exception {
        JsonNode teacher = ptdTeacher("parent", "parent123");
        JsonNode slot = teacher.get("timeSlots").get(2);
        // Builds the slot's path from the day, teacher and slot ids, so the booking is taken and
        // freed under the same prefix.
        String path = "ptds/" + slot.get("parentTeacherDayId").asLong() + "/teachers_infos/" + teacher.get("id").asLong() + "/time_slots/" + slot.get("id").asLong();
        // Books the third slot as the parent before the teacher logs in, so the screen has a
        // booking to list.
        AppHost.call("parent", "parent123", "POST", path + "/take", "{\"studentId\": \"1009\"}");
        try {
            Activity activity = AppHost.logIn("teacher", "teacher123");
            View screen = openPTD(activity);
            assertTrue("teachers of the day", AppHost.await(() -> AppHost.texts(screen).contains("Anna Berger")));
            // The joined texts become the failure message; contains is used because the name is
            // part of a longer line.
            assertTrue(String.join("|", AppHost.texts(screen)), AppHost.texts(screen).stream().anyMatch(t -> t.contains("Peter Huber")));
        } finally {
            // Frees the slot even when an assertion fails, so other tests in this class find it
            // free.
            AppHost.call("parent", "parent123", "DELETE", path + "/free", null);
        }
    }

    private static void pick(View screen, int position) {
        Spinner spinner = screen.findViewById(R.id.spnTimeslot);
        // Calls the spinner's listener directly, with the position also passed as the id; idle
        // then lets the resulting request and toast run.
        spinner.getOnItemSelectedListener().onItemSelected(spinner, spinner.getSelectedView(), position, position);
        AppHost.idle();
    }

    private static View openPTD(Activity activity) throws Exception {
        AppHost.openFromDrawer(activity, R.string.menu_ptd);
        // The fragment can be found by tag only once the drawer's transaction has run.
        assertTrue(AppHost.await(() -> ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag("PTDFragment") != null));
        View screen = ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag("PTDFragment").requireView();
        boolean shown = AppHost.await(() -> screen.findViewById(R.id.recyclerview).getVisibility() == View.VISIBLE)
                || AppHost.await(() -> screen.findViewById(R.id.recyclerview).getVisibility() == View.VISIBLE);   // a re-login first may take a while
        // The failure message carries the screen's texts and the last toast, to show why the day
        // did not appear.
        assertTrue("day shown " + AppHost.texts(screen) + " toast " + ShadowToast.getTextOfLatestToast(), shown);
        return screen;
    }

    /** The first teacher of the first parent-teacher day, as the stand-in shows it to the user. */
    private static JsonNode ptdTeacher(String user, String password) throws Exception {
        // Read through the server's API as the given user, independent of what the screen shows.
        return AppHost.call(user, password, "GET", "ptds", null).get(0).get("ptdTeachers").get(0);
    }
}
