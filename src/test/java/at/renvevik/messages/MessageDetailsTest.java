/*
 * Robolectric tests that drive the message details screen end to end. Each test has the teacher
 * create a message, or attachments, through AppHost calls to the server. It then logs a user in,
 * taps the message's inbox row and clicks buttons and dialog controls on the fragment in the
 * container. Outcomes are checked in the UI (enabled state, texts, toasts, the fragment on top)
 * and in the server's own record of the message, fetched again with Screens.seenBy. Most checks go
 * through AppHost.await because loading and sending finish later, and dialogs are reached with
 * AppHost.idle and then a lookup by fragment tag. FolderProvider plays the folder the user picks,
 * so saving an attachment writes to a real temporary directory.
 */
package at.renvevik.messages;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.DocumentsProvider;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import at.renvevik.ImageViewerFragment;

import at.renvevik.MessagesListFragment;
import at.renvevik.R;
import at.renvevik.testing.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The message details screen and its actions, opened from the inbox. */
@RunWith(RobolectricTestRunner.class)
public class MessageDetailsTest {

    /** Logs in and opens the message from the inbox; returns the details screen's activity. */
    private static Activity open(String user, String password, long id) throws Exception {
        // Each call logs in afresh, so a test can switch users by logging out and calling open
        // again with another account.
        Activity activity = AppHost.logIn(user, password);
        // awaitRow returns null if the row never shows up; the assertion turns that into a clear
        // failure instead of a NullPointerException inside tap.
        View row = Screens.awaitRow(activity, id);
        assertNotNull("message listed", row);
        Screens.tap(activity, row);
        // the details have come (GET_MESSAGE_DETAILS) once the absence-only fields are hidden
        assertTrue("details loaded", AppHost.await(() -> !button(activity, R.id.labelExcused).isShown()));
        return activity;
    }

    /**
     * Finds any view by id, not only buttons, inside the fragment currently in the container;
     * every call looks up the top fragment again, so it sees the screen after navigation.
     */
    private static View button(Activity activity, int id) {
        return Screens.top(activity).findViewById(id);
    }

    @Test
    public void parentAcknowledgesAndAnswersYes() throws Exception {
        // The true argument asks for an acknowledgement and "yesno" sets the feedback mode, so
        // both the acknowledgement and the feedback button are expected to become enabled.
        long id = Screens.teacherSends("Ausflug Zoo", true, "yesno");
        Activity activity = open("parent", "parent123", id);

        // Awaited rather than asserted at once, since the enabled state may be set only after the
        // details load.
        assertTrue(AppHost.await(() -> button(activity, R.id.btnAcknowledgement).isEnabled()));
        button(activity, R.id.btnAcknowledgement).performClick();
        // Checked on the server's side: the parent's view of the message must report acknowledged,
        // not just the button changing.
        assertTrue("acknowledged", AppHost.await(() -> Screens.seenBy("parent", "parent123", id).get("acknowledged").asBoolean()));
        // Once acknowledged, the button is expected to be disabled, so the parent cannot
        // acknowledge twice.
        assertFalse(button(activity, R.id.btnAcknowledgement).isEnabled());

        assertTrue(AppHost.await(() -> button(activity, R.id.btnFeedback).isEnabled()));
        button(activity, R.id.btnFeedback).performClick();
        // Runs the main looper so the dialog fragment is attached before it is looked up by tag;
        // without it Screens.dialog would find no fragment.
        AppHost.idle();
        Screens.dialog(activity, "FeedbackYesNoDialog").findViewById(R.id.feedbackYesButton).performClick();
        // The server stores a yes/no answer as the text "yes" in feedbackGiven.
        assertTrue("answered yes", AppHost.await(() -> "yes".equals(Screens.seenBy("parent", "parent123", id).get("feedbackGiven").asText())));
        assertFalse(button(activity, R.id.btnFeedback).isEnabled());

        // the teacher sees who confirmed and what each answered
        AppHost.logOut(activity);
        // The teacher opens the same message id; their details screen lists each parent's
        // confirmation and answer.
        Activity teacher = open("teacher", "teacher123", id);
        String confirmed = "Peter Huber:\u00a0" + teacher.getString(R.string.acknowledged);   // name and state joined by &nbsp;
        assertTrue("confirmation listed", AppHost.await(() -> AppHost.texts(button(teacher, R.id.txtReadingConfirmation)).toString().contains(confirmed)));
        String answered = "Peter Huber: " + teacher.getString(R.string.form_content_answer_yes);
        assertTrue("answer listed", AppHost.await(() -> AppHost.texts(button(teacher, R.id.feedbackRecycler)).contains(answered)));
    }

    @Test
    public void parentAnswersInFreeText() throws Exception {
        // No acknowledgement is requested and the feedback mode is free text, so only the feedback
        // button should be enabled.
        long id = Screens.teacherSends("Elternabend Thema", false, "freetext");
        Activity activity = open("parent", "parent123", id);

        assertTrue(AppHost.await(() -> button(activity, R.id.btnFeedback).isEnabled()));
        assertFalse("no acknowledgement asked", button(activity, R.id.btnAcknowledgement).isEnabled());
        button(activity, R.id.btnFeedback).performClick();
        AppHost.idle();
        View dialog = Screens.dialog(activity, "FeedbackFreeTextDialog");
        ((EditText) dialog.findViewById(R.id.txtReply)).setText("Wir kommen gerne");
        // Confirm sends what was typed; the server must then store exactly that text, and the
        // screen must show it.
        dialog.findViewById(R.id.btnConfirm).performClick();

        assertTrue(AppHost.await(() -> "Wir kommen gerne".equals(Screens.seenBy("parent", "parent123", id).get("feedbackGiven").asText())));
        assertTrue("answer shown", AppHost.await(() -> AppHost.texts(Screens.top(activity)).contains("Wir kommen gerne")));
    }

    @Test
    public void teacherSeesWhoReadAndRemindsTheOthers() throws Exception {
        // A null feedback mode leaves feedbackMode out of the request body, so the message only
        // asks for an acknowledgement.
        long id = Screens.teacherSends("Zeugnisse abholen", true, null);
        Activity activity = open("teacher", "teacher123", id);

        assertTrue(AppHost.await(() -> button(activity, R.id.btnReminder).isShown()));
        // The message goes to one child and so to one recipient, who has not seen it yet: the
        // format gives 0 with the yes string and 1 with the no string.
        String seen = String.format(Locale.getDefault(), "%d %s / %d %s", 0, activity.getString(R.string.yes), 1, activity.getString(R.string.no));
        assertTrue("seen counts", AppHost.texts(Screens.top(activity)).contains(seen));
        button(activity, R.id.btnReminder).performClick();
        AppHost.idle();
        Screens.dialog(activity, "MessageReminderDialog").findViewById(R.id.sendRemindBtn).performClick();

        // The server marks the message as reminded for the teacher, and the button is then
        // expected to be disabled against a second reminder.
        assertTrue("reminder sent", AppHost.await(() -> Screens.seenBy("teacher", "teacher123", id).get("reminded").asBoolean()));
        assertFalse(button(activity, R.id.btnReminder).isEnabled());
    }

    @Test
    public void reminderThatTheServerRefusesIsReportedAsNotSent() throws Exception {
        long id = Screens.teacherSends("Turnsackerl", true, null);
        Activity activity = open("teacher", "teacher123", id);
        assertTrue(AppHost.await(() -> button(activity, R.id.btnReminder).isShown()));
        // meanwhile the parent confirms, so nobody is left to remind
        AppHost.call("parent", "parent123", "POST", "message/acknowledge/" + id, null);

        // The screen still offers the reminder because it loaded before the acknowledgement; the
        // refusal only shows once the send reaches the server.
        button(activity, R.id.btnReminder).performClick();
        AppHost.idle();
        Screens.dialog(activity, "MessageReminderDialog").findViewById(R.id.sendRemindBtn).performClick();
        // The refusal must surface as a toast with the reminder error string rather than pass
        // silently.
        assertTrue(AppHost.await(() -> activity.getString(R.string.reminder_sending_error).equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void reminderDialogClosesWhenTheScreenRotates() throws Exception {
        long id = Screens.teacherSends("Elternabend", true, null);
        Activity activity = open("teacher", "teacher123", id);

        assertTrue(AppHost.await(() -> button(activity, R.id.btnReminder).isShown()));
        button(activity, R.id.btnReminder).performClick();
        AppHost.idle();
        // recreate acts as a configuration change; the returned activity is the new instance, and
        // its fragment manager is the one checked.
        Activity rotated = AppHost.recreate(activity);

        // A null here means the reminder dialog was not restored on the recreated activity.
        assertNull("its send action is gone", ((FragmentActivity) rotated).getSupportFragmentManager().findFragmentByTag("MessageReminderDialog"));
    }

    @Test
    public void aScreenFromTheDrawerLeavesTheOpenMessageOffTheBackStack() throws Exception {
        long id = Screens.teacherSends("Schikurs", false, null);
        Activity activity = open("parent", "parent123", id);

        // The calendar opened from the drawer replaces the details screen without adding a back
        // stack entry, so Back does not return to the message.
        AppHost.openFromDrawer(activity, R.string.menu_calendar);
        assertEquals(0, ((FragmentActivity) activity).getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void parentDeletesTheOpenMessage() throws Exception {
        long id = Screens.teacherSends("Kopiergeld", false, null);
        Activity activity = open("parent", "parent123", id);

        // Waits for the body that teacherSends builds as "Text zu " plus the subject, so the
        // details are loaded before deleting.
        assertTrue(AppHost.await(() -> AppHost.texts(Screens.top(activity)).contains("Text zu Kopiergeld")));
        button(activity, R.id.btnTrash).performClick();
        // Confirms the delete with the alert dialog's positive button.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        assertTrue("deleted", AppHost.await(() -> Screens.seenBy("parent", "parent123", id).get("deleted").asBoolean()));
        // After deletion the inbox list fragment is back in the container.
        assertTrue("back to the inbox", AppHost.await(() -> ((androidx.fragment.app.FragmentActivity) activity).getSupportFragmentManager()
                .findFragmentById(R.id.container) instanceof MessagesListFragment));
        // The deleted message's row must no longer be shown in the inbox list.
        assertTrue(AppHost.await(() -> Screens.row(activity, id) == null));
        // The first text on the inbox screen is its messages title.
        assertEquals(activity.getString(R.string.messages), AppHost.texts(Screens.top(activity)).get(0));
    }

    @Test
    public void parentTranslatesTheMessage() throws Exception {
        // The four-argument teacherSends sets an English body, so the translated text can be told
        // apart from the original.
        long id = Screens.teacherSends("Trip", "Dear parents, tomorrow trip", false, null);
        Activity activity = open("parent", "parent123", id);

        button(activity, R.id.btnTranslate).performClick();
        // The expected German text must appear on the screen after the tap.
        assertTrue("in the parent's language", AppHost.await(() -> AppHost.texts(Screens.top(activity)).contains("Liebe eltern, morgen ausflug")));
        // The translate button stays enabled after translating.
        assertTrue(button(activity, R.id.btnTranslate).isEnabled());
    }

    @Test
    public void parentOpensAndSavesTheAttachments() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A real 8x8 PNG is encoded, so the image attachment carries valid image bytes.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        long image = Screens.teacherUploads("Tafel.png", "image/png", png.toByteArray());
        long pdf = Screens.teacherUploads("Liste.pdf", "application/pdf", "%PDF-1.4 Liste".getBytes(StandardCharsets.UTF_8));
        // The message is created directly with both attachment ids, since teacherSends has no
        // parameter for attachments.
        long id = AppHost.call("teacher", "teacher123", "PUT", "message/normal4", "{\"subject\":\"Anhang\",\"details\":\"Siehe Anhang\",\"children\":["
                + Screens.LENA + "],\"attachmentId\":[" + image + "," + pdf + "]}").get("messageId").asLong();
        Activity activity = open("parent", "parent123", id);

        // imgAttachment is a RecyclerView of attachments; both rows must be bound before one is
        // looked up by file name.
        RecyclerView files = (RecyclerView) button(activity, R.id.imgAttachment);
        assertTrue(AppHost.await(() -> files.getChildCount() == 2));
        AppHost.childShowing(files, "Liste.pdf").findViewById(R.id.attachmentPreview).performClick();
        // Previewing a PDF starts an ACTION_VIEW intent with the file's MIME type; its data URI is
        // read back through the content resolver to prove it serves the uploaded bytes.
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        try (InputStream in = activity.getContentResolver().openInputStream(view.getData())) {
            assertEquals("%PDF-1.4 Liste", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }

        // saved to a folder the user picks with the system's picker
        FolderProvider.dir = java.nio.file.Files.createTempDirectory(activity.getCacheDir().toPath(), "picked").toFile();
        ProviderInfo folder = new ProviderInfo();
        folder.authority = FolderProvider.AUTHORITY;
        // DocumentsProvider refuses to attach unless it is exported, grants URI permissions and is
        // guarded by MANAGE_DOCUMENTS for both read and write.
        folder.exported = folder.grantUriPermissions = true;
        folder.readPermission = folder.writePermission = Manifest.permission.MANAGE_DOCUMENTS;
        Robolectric.buildContentProvider(FolderProvider.class).create(folder);
        AppHost.childShowing(files, "Liste.pdf").findViewById(R.id.saveAttachment).performClick();
        // Plays the picker: the intent started for a result is answered with RESULT_OK and a tree
        // URI for the "root" document, which is how the app learns the chosen folder.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(DocumentsContract.buildTreeDocumentUri(FolderProvider.AUTHORITY, "root")));
        // Success is reported with the x_files_saved string formatted with 1.
        assertTrue(AppHost.await(() -> activity.getString(R.string.x_files_saved, 1).equals(ShadowToast.getTextOfLatestToast())));
        // createDocument returns the display name as the document id, so the saved file lands at
        // dir/Liste.pdf.
        assertEquals("%PDF-1.4 Liste", new String(java.nio.file.Files.readAllBytes(new File(FolderProvider.dir, "Liste.pdf").toPath()), StandardCharsets.UTF_8));

        // An image attachment opens inside the app, in the image viewer fragment, rather than
        // through an external intent.
        AppHost.childShowing(files, "Tafel.png").findViewById(R.id.attachmentPreview).performClick();
        assertTrue("image viewer", AppHost.await(() -> ((FragmentActivity) activity).getSupportFragmentManager()
                .findFragmentById(R.id.container) instanceof ImageViewerFragment));
    }

    /** The folder the user picks in the system's document picker: one tree over a directory. */
    public static class FolderProvider extends DocumentsProvider {
        /**
         * Used both to register the provider and to build the tree URI that the picker returns.
         */
        static final String AUTHORITY = "at.renvevik.test.folder";
        /**
         * Backs every document; static because Robolectric creates the provider instance, so the
         * test cannot hand the directory to it.
         */
        static File dir;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor queryRoots(String[] projection) {
            // An empty roots cursor: the test passes the tree URI over directly, so no root needs
            // to be listed.
            return new MatrixCursor(new String[]{DocumentsContract.Root.COLUMN_ROOT_ID});
        }

        @Override
        public Cursor queryDocument(String documentId, String[] projection) {
            MatrixCursor row = new MatrixCursor(new String[]{DocumentsContract.Document.COLUMN_DOCUMENT_ID, DocumentsContract.Document.COLUMN_MIME_TYPE});
            // Only the id "root" is reported as a directory, so the picked tree counts as a folder
            // and every other id as a plain file.
            row.addRow(new Object[]{documentId, "root".equals(documentId) ? DocumentsContract.Document.MIME_TYPE_DIR : "application/octet-stream"});
            return row;
        }

        @Override
        public Cursor queryChildDocuments(String parentDocumentId, String[] projection, String sortOrder) {
            // No children are ever listed, so the folder always reads as empty.
            return new MatrixCursor(new String[]{DocumentsContract.Document.COLUMN_DOCUMENT_ID});
        }

        @Override
        public String createDocument(String parentDocumentId, String mimeType, String displayName) {
            // The display name becomes the document id unchanged, so two saves under the same name
            // map to the same file.
            return displayName;
        }

        @Override
        public boolean isChildDocument(String parentDocumentId, String documentId) {
            // Every document counts as a child of "root", so calls made through the tree URI pass
            // the framework's ancestry check.
            return "root".equals(parentDocumentId);
        }

        @Override
        public ParcelFileDescriptor openDocument(String documentId, String mode, CancellationSignal signal) throws FileNotFoundException {
            // Opens the file named by the id under dir, with the mode string converted by
            // parseMode; opening a missing file for reading throws FileNotFoundException.
            return ParcelFileDescriptor.open(new File(dir, documentId), ParcelFileDescriptor.parseMode(mode));
        }
    }
}
