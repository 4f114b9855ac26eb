/*
 * Checks the dialogs MainActivity shows after a login: the app-update dialog, driven by the
 * version values set on AppHost.server() before logging in, and the information form. Each test
 * logs in through AppHost, waits for a dialog by its fragment tag with awaitDialog, reads its text
 * with text, and clicks its buttons. restoreVersions runs after every test and resets the
 * versions, so the next test starts from the same values whatever the last one set.
 */
package at.renvevik.push;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import at.renvevik.MainActivity;
import at.renvevik.R;
import at.renvevik.core.AppConfiguration;
import at.renvevik.mvp.ui.infoform.InfoFormDialogFragment;
import at.renvevik.testing.AppHost;
import at.renvevik.util.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** What MainActivity checks once the user is in: the app version (app/android/{version}) and the information form. */
@RunWith(RobolectricTestRunner.class)
public class StartDialogsTest {
    /**
     * Milliseconds in one day (24 × 60 × 60 × 1000 = 86,400,000), used to place the deadline
     * passed to setAppVersions.
     */
    private static final long DAY = 86_400_000L;

    @After
    public void restoreVersions() {
        // Latest 5.3.0, minimum 5.0.0 and a deadline 30 days ahead; the first two tests overwrite
        // these values, and without this reset a later test would log in against them.
        AppHost.server().setAppVersions("5.3.0", "5.0.0", System.currentTimeMillis() + 30 * DAY);
    }

    @Test
    public void olderSupportedVersionNearItsDeadlineOffersUpdateWithLater() throws Exception {
        // The minimum 5.0.0 is still met and the deadline is only 3 days ahead, so the test
        // expects the optional, cancelable form of the dialog.
        AppHost.server().setAppVersions("5.4.0", "5.0.0", System.currentTimeMillis() + 3 * DAY);
        MainActivity main = (MainActivity) AppHost.logIn("teacher", "teacher123");

        DialogFragment dialog = awaitDialog(main, "AppUpdateDialogFragment");
        assertTrue(dialog.isCancelable());
        // The dialog text names the newest version with a leading v, formatted into the resource
        // string.
        assertEquals(main.getString(R.string.app_update_optional_text, "v5.4.0"), text(dialog, R.id.tvUpdateDialogTextContent));
        View later = dialog.requireView().findViewById(R.id.btnUpdateLaterBtn);
        assertEquals(View.VISIBLE, later.getVisibility());
        // Later must dismiss the dialog; idle lets the dismissal run before the lookup by tag.
        later.performClick();
        AppHost.idle();
        assertNull(main.getSupportFragmentManager().findFragmentByTag("AppUpdateDialogFragment"));
    }

    @Test
    public void unsupportedVersionForcesTheUpdate() throws Exception {
        // The minimum is raised to 6.0.0, which the test expects the running app not to meet, so
        // the dialog must be non-cancelable and hide Later even though the deadline is a month
        // away.
        AppHost.server().setAppVersions("6.1.0", "6.0.0", System.currentTimeMillis() + 30 * DAY);
        MainActivity main = (MainActivity) AppHost.logIn("teacher", "teacher123");

        DialogFragment dialog = awaitDialog(main, "AppUpdateDialogFragment");
        assertFalse(dialog.isCancelable());
        assertEquals(main.getString(R.string.app_update_forced_text, "v6.1.0"), text(dialog, R.id.tvUpdateDialogTextContent));
        assertEquals(View.GONE, dialog.requireView().findViewById(R.id.btnUpdateLaterBtn).getVisibility());
    }

    @Test
    public void informationFormIsShownOnceAfterLogin() throws Exception {
        MainActivity main = (MainActivity) AppHost.logIn("parent", "parent123");

        DialogFragment form = awaitDialog(main, "InfoFormDialogFragment");
        assertFalse(form.isCancelable());
        assertFalse(text(form, R.id.infoTextContent).isEmpty());
        // The form's image must already be saved as info_1.png in private storage while the form
        // is showing.
        assertTrue(new File(Utils.getStorageRoot(main, Utils.STORAGE_PRIVATE), "info_1.png").length() > 0);
        form.requireView().findViewById(R.id.infoConfirmBtn).performClick();
        AppHost.idle();
        assertNull(main.getSupportFragmentManager().findFragmentByTag("InfoFormDialogFragment"));
        // Confirming stores the form's id, 1, under last_info_id; -1 is the default returned when
        // the key is missing.
        assertEquals(1L, new AppConfiguration(main).getLong("last_info_id", -1));

        // A fresh MainActivity is built without a new login, so the check runs against the stored
        // last_info_id.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        // 60 rounds of idle plus 50 ms sleeps give about three seconds, because in the passing
        // case there is no dialog to wait for.
        for (int i = 0; i < 60; i++) { // the check runs in the background: give it time to answer
            AppHost.idle();
            Thread.sleep(50);
        }
        assertNull(again.getSupportFragmentManager().findFragmentByTag("InfoFormDialogFragment"));
    }

    @Test
    public void informationFormIsShownOnceAfterARotation() throws Exception {
        MainActivity main = (MainActivity) AppHost.logIn("parent", "parent123");
        awaitDialog(main, "InfoFormDialogFragment");
        // recreate acts as a rotation; the count of 1 below catches a second form being added
        // beside the one the fragment manager brings back.
        MainActivity rotated = (MainActivity) AppHost.recreate(main);

        DialogFragment form = awaitDialog(rotated, "InfoFormDialogFragment");
        assertFalse(text(form, R.id.infoTextContent).isEmpty());
        assertEquals(1, rotated.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof InfoFormDialogFragment).count());
    }

    /**
     * Waits until a fragment with the tag exists, then asserts and casts it; the assert message
     * names the tag when the wait ends without the dialog, and the cast throws if the tag belongs
     * to a non-dialog fragment.
     */
    private static DialogFragment awaitDialog(MainActivity main, String tag) throws Exception {
        AppHost.await(() -> main.getSupportFragmentManager().findFragmentByTag(tag) != null);
        Fragment shown = main.getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull(tag + " not shown", shown);
        return (DialogFragment) shown;
    }

    /**
     * requireView throws if the dialog has no view yet, and the cast throws if id does not name a
     * TextView.
     */
    private static String text(DialogFragment dialog, int id) {
        return ((TextView) dialog.requireView().findViewById(id)).getText().toString();
    }
}
