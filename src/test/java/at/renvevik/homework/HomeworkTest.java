/*
 * Drives the homework screen through AppHost. A parent answers a child's homework, a teacher
 * creates class homework with an attachment, rotation drops the class sheet, and creation works
 * under a locale with its own digits. The helpers open, expand and child work together. open waits
 * for the screen, and expand finds a group card by name, opens it if it is collapsed, and returns
 * the homework row whose text contains the given string. Only rows the RecyclerView has laid out
 * are searched, so each lookup is repeated inside await until the row appears.
 */
package at.renvevik.homework;

import android.app.Activity;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import at.renvevik.MainActivity;
import at.renvevik.R;
import at.renvevik.calendar.AppScreens;
import at.renvevik.db.DB;
import at.renvevik.testing.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class HomeworkTest {

    /**
     * The wait on btnAddHomework only signals that the screen is inflated; the button exists even
     * when it is GONE for a parent. The container is returned because group cards are looked up
     * under it.
     */
    private static View open(Activity a) throws Exception {
        AppHost.openFromDrawer(a, R.string.menu_homework);
        assertTrue(AppHost.await(() -> a.findViewById(R.id.btnAddHomework) != null));
        return a.findViewById(R.id.container);
    }

    /** Expands the group (child or class) with this name; returns the row of the homework with this text. */
    private static View expand(View screen, String group, String text) throws Exception {
        RecyclerView groups = screen.findViewById(R.id.recyclerView);
        // A one-element array lets the lambda store the matching card, because locals captured by
        // a lambda must be effectively final.
        View[] found = new View[1];
        assertTrue(AppHost.await(() -> (found[0] = child(groups, R.id.classOrStudentName, group)) != null));
        // Clicking only when the content is hidden means a second call on an already open card
        // does not collapse it.
        if (found[0].findViewById(R.id.content).getVisibility() != View.VISIBLE) {
            found[0].findViewById(R.id.expandCollapseLayout).performClick();
        }
        RecyclerView items = found[0].findViewById(R.id.recyclerView);
        assertTrue(AppHost.await(() -> child(items, R.id.homeworkText, text) != null));
        return child(items, R.id.homeworkText, text);
    }

    /**
     * Returns the first laid-out child whose view with this id contains the text, or null. Because
     * it matches with contains, a row holding more text still counts.
     */
    private static View child(RecyclerView list, int id, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView view = list.getChildAt(i).findViewById(id);
            if (view != null && view.getText().toString().contains(text)) return list.getChildAt(i);
        }
        return null;
    }

    @Test
    public void parentSeesChildsHomeworkAndRespondsDone() throws Exception {
        Activity a = AppHost.logIn("parent", "parent123");
        View screen = open(a);
        assertEquals(View.GONE, a.findViewById(R.id.btnAddHomework).getVisibility());
        View item = expand(screen, "Lena", "Lesen Seite 12-14");
        View respond = item.findViewById(R.id.respondButton);
        assertTrue(respond.isEnabled());
        respond.performClick();
        assertTrue(AppHost.await(() -> a.getString(R.string.respond_to_homework_success).equals(ShadowToast.getTextOfLatestToast())));

        // Reopening the screen rebuilds the row from fresh data, so a disabled respond button
        // shows that the answer was kept.
        screen = open(a);
        item = expand(screen, "Lena", "Lesen Seite 12-14");
        assertFalse(item.findViewById(R.id.respondButton).isEnabled());
    }

    @Test
    public void homeworkSyncedAfterTheSessionIsGoneIsKept() throws Exception {
        Activity a = AppHost.logIn("parent", "parent123");
        View syncing = a.findViewById(R.id.progressBar);
        // Waiting for the progress bar to hide lets the first sync finish before the session is
        // dropped.
        assertTrue(AppHost.await(() -> syncing.getVisibility() == View.GONE));
        AppHost.dropSession();
        expand(open(a), "Lena", "Lesen Seite 12-14");
        assertTrue(AppHost.await(() -> syncing.getVisibility() == View.GONE));
        try (Cursor stored = DB.getInstance(a).getHomeworkCursor()) {
            assertTrue(stored.getCount() > 0);
        }
    }

    @Test
    public void teacherCreatesHomeworkForClassThatTheParentSees() throws Exception {
        MainActivity a = (MainActivity) AppHost.logIn("teacher", "teacher123");
        open(a);
        View add = a.findViewById(R.id.btnAddHomework);
        assertEquals(View.VISIBLE, add.getVisibility());
        add.performClick();
        AppHost.idle();

        a.findViewById(R.id.createHomework).performClick();
        // A click with no class gives the empty-classes toast. After a class is picked, the
        // missing message gives its own toast, which fixes the order in which the form is checked.
        assertEquals(a.getString(R.string.homework_error_empty_classes), ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.addClasses).performClick();
        AppScreens.pickClass(a.getSupportFragmentManager(), "1a");
        a.findViewById(R.id.createHomework).performClick();
        assertEquals(a.getString(R.string.homework_error_enter_message), ShadowToast.getTextOfLatestToast());

        ((EditText) a.findViewById(R.id.message)).setText("Rechnen Seite 5");
        // Null content for the picked document leads to the image-picking error toast. Only
        // Blatt5.pdf, which has content, is then looked for in the list.
        AppHost.attachDocument(a, a.findViewById(R.id.addAttachment), "Blatt4.pdf", null);
        assertEquals(a.getString(R.string.error_picking_image), ShadowToast.getTextOfLatestToast());
        AppHost.attachDocument(a, a.findViewById(R.id.addAttachment), "Blatt5.pdf", "%PDF-1.4 Blatt");
        assertTrue(AppHost.await(() -> AppHost.texts(a.findViewById(R.id.attachmentsRecyclerView)).contains("Blatt5.pdf")));
        a.findViewById(R.id.createHomework).performClick();
        assertTrue(AppHost.await(() -> a.getString(R.string.homework_creation_success).equals(ShadowToast.getTextOfLatestToast())));
        View screen = a.findViewById(R.id.container);
        expand(screen, "1a", "Rechnen Seite 5");

        // Logging in again as the parent checks that the class homework reaches the child Lena
        // with its attachment name.
        AppHost.logOut(a);
        Activity parent = AppHost.logIn("parent", "parent123");
        View homework = expand(open(parent), "Lena", "Rechnen Seite 5");
        assertTrue(AppHost.await(() -> AppHost.texts(homework.findViewById(R.id.attachmentsLayout)).contains("Blatt5.pdf")));
    }

    @Test
    public void classSheetClosesWhenTheScreenRotates() throws Exception {
        MainActivity a = (MainActivity) AppHost.logIn("teacher", "teacher123");
        open(a);
        a.findViewById(R.id.btnAddHomework).performClick();
        AppHost.idle();
        a.findViewById(R.id.addClasses).performClick();
        AppHost.idle();
        MainActivity rotated = (MainActivity) AppHost.recreate(a);

        // The form is looked up in the recreated activity, and its child fragment manager must no
        // longer hold the sheet tag.
        androidx.fragment.app.Fragment form = rotated.getSupportFragmentManager().findFragmentById(R.id.container);
        assertNull("its listener is gone", form.getChildFragmentManager().findFragmentByTag("SingleSelectClassesBottomSheetDialog"));
    }

    @Test
    public void homeworkFromADeviceInALanguageWithItsOwnDigitsIsCreated() throws Exception {
        MainActivity a = (MainActivity) AppHost.logIn("teacher", "teacher123");
        // The default locale is switched after login, so the form is opened and submitted under a
        // locale that writes digits with its own characters.
        java.util.Locale.setDefault(new java.util.Locale("fa"));
        open(a);
        a.findViewById(R.id.btnAddHomework).performClick();
        AppHost.idle();
        a.findViewById(R.id.addClasses).performClick();
        AppScreens.pickClass(a.getSupportFragmentManager(), "1a");
        ((EditText) a.findViewById(R.id.message)).setText("Rechnen Seite 6");
        a.findViewById(R.id.createHomework).performClick();
        assertTrue(AppHost.await(() -> a.getString(R.string.homework_creation_success).equals(ShadowToast.getTextOfLatestToast())));
    }
}
