package at.renvevik.writing;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.fasterxml.jackson.databind.JsonNode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import at.renvevik.MainActivity;
import at.renvevik.R;
import at.renvevik.testing.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class NewMessageTest {

    /** Taps "new message" on the messages list and, for staff, the normal message in the selector. */
    static View openForm(MainActivity a, int choice) throws Exception {
        // The test polls up to ten seconds until the create button exists and is shown, since the
        // screen after login may not show it yet.
        assertTrue(AppHost.await(() -> a.findViewById(R.id.btnCreateMessage) != null && a.findViewById(R.id.btnCreateMessage).isShown()));
        a.findViewById(R.id.btnCreateMessage).performClick();
        AppHost.idle();
        // A choice of 0 means no selector dialog is expected, as for the parent in
        // formRefusesToSendWithoutRecipient. Any other value is the view id of the selector entry
        // to tap.
        if (choice != 0) {
            // The selector is found by its fragment tag. A nonzero choice when no selector is
            // showing makes this lookup null, and the next line then throws.
            DialogFragment selector = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("NewMessageSelectorDialog");
            selector.getDialog().findViewById(choice).performClick();
            AppHost.idle();
        }
        return top(a);
    }

    /** The view of the screen on top in the activity's container. */
    static View top(MainActivity a) {
        // Idling first lets pending fragment transactions finish. findFragmentById then returns
        // the latest fragment added to the container, which is the screen now on top.
        AppHost.idle();
        return a.getSupportFragmentManager().findFragmentById(R.id.container).getView();
    }

    /** Clicks the row showing this name in the open recipients list; returns the row position. */
    static int pick(MainActivity a, String name) throws Exception {
        ListView list = top(a).findViewById(android.R.id.list);
        // A one-element array lets the lambda store the row it found, because a lambda may only
        // capture effectively final locals.
        int[] at = {-1};
        assertTrue(AppHost.await(() -> (at[0] = find(list, name)) >= 0));
        // getChildAt counts drawn children, so it matches the adapter position only while the list
        // starts at its first row. The position and id given to the click come from the adapter.
        list.performItemClick(list.getChildAt(at[0]), at[0], list.getItemIdAtPosition(at[0]));
        AppHost.idle();
        // The position is looked up again after the click, so callers get the row as the list
        // stands after the selection.
        return find(list, name);
    }

    private static int find(ListView list, String name) {
        ListAdapter adapter = list.getAdapter();
        // A list with no adapter yet counts as not found, which returns -1 and keeps await polling
        // instead of throwing.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            // Each position gets a freshly built row from the adapter, so rows that are not drawn
            // are searched too.
            TextView row = adapter.getView(i, null, list).findViewById(R.id.txtName);
            if (row.getText().toString().contains(name)) return i;
        }
        return -1;
    }

    @Test
    public void teacherSendsToClassParentsAndTheParentReceivesIt() throws Exception {
        MainActivity a = (MainActivity) AppHost.logIn("teacher", "teacher123");
        View form = openForm(a, R.id.btnNormalMessage);

        form.findViewById(R.id.btnAddRecipient).performClick();
        AppHost.idle();
        // The class entry is picked, and its position is kept to check that both the list's
        // checked state and the drawn row show the choice.
        int row = pick(a, "1a");
        ListView list = top(a).findViewById(android.R.id.list);
        assertTrue(list.isItemChecked(row));
        // Laying the list out at a fixed size makes it create its rows, so getChildAt can return
        // the row that pick clicked.
        list.layout(0, 0, 480, 800);
        View shown = list.getChildAt(row);
        assertTrue(((Checkable) shown).isChecked());
        // The row must report checked both as a Checkable and through its own chkSelected box.
        assertTrue(((Checkable) shown.findViewById(R.id.chkSelected)).isChecked());
        top(a).findViewById(R.id.btnAcceptRecipients).performClick();
        View f = top(a);
        assertTrue(AppHost.texts(f).toString().contains("1a"));
        TextView forParents = f.findViewById(R.id.messageForParents);
        // The tap on the parents' field is made only after its text contains a slash. The await
        // polls up to ten seconds for that.
        assertTrue(AppHost.await(() -> forParents.getText().toString().contains("/")));
        forParents.performClick();
        ((EditText) f.findViewById(R.id.txtSubject)).setText("Elternabend");
        ((EditText) f.findViewById(R.id.txtMessageContent)).setText("Am Montag um 18 Uhr.");
        // The attachment is written into the activity's files with real content, so the file can
        // be read, and is returned through the document picker's result.
        AppHost.attachDocument(a, f.findViewById(R.id.addAttachment), "Plan.pdf", "%PDF-1.4 Plan");
        assertTrue(AppHost.await(() -> AppHost.texts(f).contains("Plan.pdf")));
        f.findViewById(R.id.btnSendMessage).performClick();
        // The send button must already be disabled right after the tap, before the send completes
        // and its toast appears.
        assertFalse(f.findViewById(R.id.btnSendMessage).isEnabled());
        assertTrue(AppHost.await(() -> a.getString(R.string.normalmessage_success).equals(ShadowToast.getTextOfLatestToast())));

        AppHost.logOut(a);
        // The same test then logs in as the parent, which launches the app again; that new
        // activity's inbox must list the subject.
        Activity parent = AppHost.logIn("parent", "parent123");
        View inbox = parent.findViewById(R.id.container);
        assertTrue(AppHost.await(() -> AppHost.texts(inbox).contains("Elternabend")));
        ListView rows = parent.findViewById(android.R.id.list);
        View received = AppHost.childShowing(rows, "Elternabend");
        // The received message is opened with its position and id taken from the list. The detail
        // screen must then list the attachment's file name.
        rows.performItemClick(received, rows.getPositionForView(received), rows.getItemIdAtPosition(rows.getPositionForView(received)));
        assertTrue("attachment received", AppHost.await(() -> AppHost.texts(parent.findViewById(R.id.container)).contains("Plan.pdf")));
    }

    @Test
    public void ptoWritesToTheTeacherWithACc() throws Exception {
        MainActivity a = (MainActivity) AppHost.logIn("pto", "pto123");
        View f = openForm(a, R.id.btnNormalMessage);
        assertTrue("CC section", f.findViewById(R.id.layoutCC).isShown());
        // The same steps fill the To list and then the CC list. Only the To picker first switches
        // to the teachers' tab.
        for (int add : new int[]{R.id.btnAddRecipient, R.id.btnAddCCs}) {
            f.findViewById(add).performClick();
            AppHost.idle();
            if (add == R.id.btnAddRecipient) top(a).findViewById(R.id.btnTeachers).performClick();
            ((EditText) top(a).findViewById(R.id.txtSearchRecipient)).setText("Be");
            pick(a, "Berger");
            top(a).findViewById(R.id.btnAcceptRecipients).performClick();
        }
        ((EditText) f.findViewById(R.id.txtSubject)).setText("Flohmarkt");
        ((EditText) f.findViewById(R.id.txtMessageContent)).setText("Der Elternverein hilft gerne.");
        f.findViewById(R.id.btnSendMessage).performClick();
        assertTrue(AppHost.await(() -> a.getString(R.string.normalmessage_success).equals(ShadowToast.getTextOfLatestToast())));
        // The message is read back as the receiving teacher through the web API, searching by the
        // subject word. The first CC id of the first result is then checked.
        JsonNode received = AppHost.call("teacher", "teacher123", "GET", "message/list/M/0/10/flohmarkt/false/false", null).get(0).get("object");
        assertEquals(1007, received.get("ccs").get(0).get("id").asLong());
    }

    @Test
    public void formRefusesToSendWithoutRecipient() throws Exception {
        MainActivity a = (MainActivity) AppHost.logIn("parent", "parent123");
        View f = openForm(a, 0);
        ((EditText) f.findViewById(R.id.txtSubject)).setText("Frage");
        ((EditText) f.findViewById(R.id.txtMessageContent)).setText("Wann ist der Ausflug?");
        f.findViewById(R.id.btnSendMessage).performClick();
        assertEquals(a.getString(R.string.no_recipient_selected), ShadowToast.getTextOfLatestToast());
        // A refused send leaves the button enabled, unlike the send in the first test, which
        // disables it at once.
        assertTrue(f.findViewById(R.id.btnSendMessage).isEnabled());
    }

    @Test
    public void teacherSavesOpensUpdatesAndDeletesATemplate() throws Exception {
        MainActivity a = (MainActivity) AppHost.logIn("teacher", "teacher123");
        View f = openForm(a, R.id.btnNormalMessage);
        EditText subject = f.findViewById(R.id.txtSubject), text = f.findViewById(R.id.txtMessageContent);
        subject.setText("Elternabend");
        text.setText("Am Montag.");
        f.findViewById(R.id.btnSaveTemplate).performClick();
        AppHost.idle();
        // The save dialog is the latest alert dialog. The list is later searched for the
        // lower-case abend, which is the exact text a row must show.
        AlertDialog save = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) save.findViewById(R.id.templateNameEditText)).setText("Abend");
        save.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(AppHost.await(() -> a.getString(R.string.template_success_save).equals(ShadowToast.getTextOfLatestToast())));

        RecyclerView templates = openTemplates(f);
        // btnGetTemplate opens the edit dialog for that template, where its text is replaced.
        AppHost.childShowing(templates, "abend").findViewById(R.id.btnGetTemplate).performClick();
        AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) update.findViewById(R.id.editTextNewTemplateText)).setText("Am Dienstag.");
        update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Clearing the recorded toasts here means only a toast from this update can satisfy the
        // await below.
        ShadowToast.reset();
        // the unchanged name is found on the server (the template itself), so the app asks first
        assertTrue(AppHost.await(() -> ShadowAlertDialog.getLatestAlertDialog() != update));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(AppHost.await(() -> a.getString(R.string.template_success_save).equals(ShadowToast.getTextOfLatestToast())));
        // Clearing the subject before tapping the row shows that applying the template refills the
        // subject as well as the text.
        subject.setText("");
        AppHost.childShowing(templates, "abend").performClick();
        assertEquals("Elternabend", subject.getText().toString());
        assertEquals("Am Dienstag.", text.getText().toString());

        AppHost.childShowing(openTemplates(f), "abend").findViewById(R.id.btnRemoveTemplate).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(AppHost.await(() -> a.getString(R.string.template_success_delete).equals(ShadowToast.getTextOfLatestToast())));
        // A freshly opened list must no longer show the deleted template's name.
        assertFalse(AppHost.texts(openTemplates(f)).contains("abend"));
    }

    /** Opens the form's template list; returns it once loaded. */
    private static RecyclerView openTemplates(View form) throws Exception {
        // Resetting the shadow's record makes the await below see only the dialog this tap opens,
        // not an earlier one.
        ShadowAlertDialog.reset();
        form.findViewById(R.id.btnOpenTemplate).performClick();
        assertTrue(AppHost.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        RecyclerView list = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.recyclerview_temlates);
        // This wait is not asserted: a list still empty after ten seconds is returned as it is,
        // and the caller's childShowing then fails with the texts it found.
        AppHost.await(() -> list.getChildCount() > 0);
        return list;
    }
}
