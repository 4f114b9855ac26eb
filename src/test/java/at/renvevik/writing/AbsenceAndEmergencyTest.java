package at.renvevik.writing;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.fragment.app.DialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import at.renvevik.MainActivity;
import at.renvevik.R;
import at.renvevik.db.DB;
import at.renvevik.dialogs.DatePickerDialogFragment;
import at.renvevik.testing.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AbsenceAndEmergencyTest {

    /** Taps the date field and sets the date in the picker it opens, days from today. */
    private static void pickDate(MainActivity a, View form, int field, int days) {
        form.findViewById(field).performClick();
        AppHost.idle();
        // The picker is looked up by its fragment tag after the idle above has run what the click
        // posted. If no picker was opened, f is null and the next line throws.
        DialogFragment f = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag(DatePickerDialogFragment.TAG);
        DatePickerDialog picker = (DatePickerDialog) f.getDialog();
        // The target date is relative to today, and Calendar carries it into the next month or
        // year. For example, adding 2 days to day 30 of a 30-day month gives day 2 of the
        // following month.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, days);
        picker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        // Only the positive button passes the chosen date to the form's listener; updateDate alone
        // changes the picker and nothing else.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle();
    }

    /** Opens the absence form from the parent's absence list. */
    private static View openAbsenceForm(MainActivity a) throws Exception {
        // The absence list depends on the parent's children in the local database, so the test
        // waits up to ten seconds until at least one child is stored.
        assertTrue(AppHost.await(() -> !DB.getInstance(a).getUsersChildrenList().isEmpty()));
        a.onOpenAbsenceList();
        // The test polls until the create button both exists and is shown, because a view that is
        // present but hidden would not accept the tap as the user's would.
        assertTrue(AppHost.await(() -> a.findViewById(R.id.btnCreateAbsence) != null && a.findViewById(R.id.btnCreateAbsence).isShown()));
        a.findViewById(R.id.btnCreateAbsence).performClick();
        return NewMessageTest.top(a);
    }

    @Test
    public void parentReportsChildsAbsence() throws Exception {
        MainActivity a = (MainActivity) AppHost.logIn("parent", "parent123");
        View form = openAbsenceForm(a);

        Spinner children = form.findViewById(R.id.spnChildren);
        // The spinner is expected to preselect the seeded child of this parent, so no selection is
        // made here.
        assertTrue(children.getSelectedItem().toString().contains("Lena"));
        form.findViewById(R.id.rdSick).performClick();
        ((EditText) form.findViewById(R.id.txtMessageContent)).setText("Fieber");
        // A start two days ahead and an end one day ahead put the end before the start, so the
        // send must be refused with the from/to check toast.
        pickDate(a, form, R.id.txtDateFrom, 2);
        pickDate(a, form, R.id.txtDateTo, 1);
        form.findViewById(R.id.btnSendMessage).performClick();
        assertEquals(a.getString(R.string.von_bis_check), ShadowToast.getTextOfLatestToast());

        form.findViewById(R.id.txtDateTo).performClick();   // a tap on a shown end date clears it
        // The end is now three days ahead, after the two-day start, so this time the send goes
        // through.
        pickDate(a, form, R.id.txtDateTo, 3);
        form.findViewById(R.id.btnSendMessage).performClick();
        assertTrue(AppHost.await(() -> a.getString(R.string.sickleave_success).equals(ShadowToast.getTextOfLatestToast())));
        // After the send, the container's texts must include the sick-leave subject, which the
        // await polls for.
        View list = a.findViewById(R.id.container);
        assertTrue(AppHost.await(() -> AppHost.texts(list).contains(a.getString(R.string.sickleave_message_subject))));
    }

    @Test
    public void absenceWithoutAnEndDateIsSentOpenEnded() throws Exception {
        MainActivity a = (MainActivity) AppHost.logIn("parent", "parent123");
        View form = openAbsenceForm(a);
        form.findViewById(R.id.rdSick).performClick();
        ((EditText) form.findViewById(R.id.txtMessageContent)).setText("Fieber");
        pickDate(a, form, R.id.txtDateFrom, 1);
        form.findViewById(R.id.btnSendMessage).performClick();
        assertTrue(AppHost.await(() -> a.getString(R.string.sickleave_success).equals(ShadowToast.getTextOfLatestToast())));
        // The message is read back through the web API as the same parent, and the first id in the
        // sent list is taken as the new message. Its bis field must be present and JSON null. If
        // the field were missing, get would return null and the call would throw rather than fail
        // the assertion.
        long id = AppHost.call("parent", "parent123", "GET", "messages/ids/S/0", null).get("ids").get(0).asLong();
        assertTrue(AppHost.call("parent", "parent123", "POST", "message/get_single/" + id, null).get("object").get("bis").isNull());
    }

    @Test
    public void teacherSendsEmergencyAboutStudentToTheParents() throws Exception {
        MainActivity a = (MainActivity) AppHost.logIn("teacher", "teacher123");
        // Staff get the selector dialog, so openForm is passed the emergency entry to tap in it.
        View form = NewMessageTest.openForm(a, R.id.btnEmergencyMessage);
        ((EditText) form.findViewById(R.id.txtMessageContent)).setText("Lena ist gestürzt, bitte abholen.");
        // Sending before any child is chosen must be refused with the no-recipient toast.
        form.findViewById(R.id.btnSendEmergencyMessage).performClick();
        assertEquals(a.getString(R.string.no_recipient_selected), ShadowToast.getTextOfLatestToast());

        form.findViewById(R.id.btnAddRegardingChild).performClick();
        AppHost.idle();
        ((EditText) NewMessageTest.top(a).findViewById(R.id.txtSearchRecipient)).setText("Lena");
        NewMessageTest.pick(a, "Lena");
        // The form view is read again from the top fragment after the pick, instead of reusing
        // form.
        View f = NewMessageTest.top(a);
        assertTrue(AppHost.await(() -> AppHost.texts(f).toString().contains("Lena")));
        f.findViewById(R.id.rdSick).performClick();
        f.findViewById(R.id.btnSendEmergencyMessage).performClick();
        assertTrue(AppHost.await(() -> a.getString(R.string.emergency_success).equals(ShadowToast.getTextOfLatestToast())));

        // The recipient side is checked in the same test: a logout, then a new login as the
        // parent, whose inbox must show the sickness-or-accident reason text.
        AppHost.logOut(a);
        Activity parent = AppHost.logIn("parent", "parent123");
        View inbox = parent.findViewById(R.id.container);
        assertTrue(AppHost.await(() -> AppHost.texts(inbox).contains(a.getString(R.string.form_content_reason_sickness_or_accident))));
    }
}
