/*
 * Drives the settings screen of a logged-in user through its real views under Robolectric: each
 * test logs in through AppHost, opens settings from the drawer, then clicks buttons, types into
 * fields and picks entries in list dialogs. Results are checked in three places: views and toasts,
 * values the app keeps in AppConfiguration, and what the test server recorded, such as bug
 * reports. SettingsHost clears AppHost's server before each test, so the first call starts a new
 * one, and stops it afterwards; a changed password or school therefore does not reach other tests.
 * Most steps wait with AppHost.await because the app answers only after background work posts back
 * to the main looper.
 */
package at.renvevik.settings;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Map;

import at.renvevik.MainActivity;
import at.renvevik.R;
import at.renvevik.core.AppConfiguration;
import at.renvevik.mvp.ui.settings.SendErrorDialog;
import at.renvevik.testing.AppHost;
import at.renvevik.util.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** The settings screen and the jobs it opens, each started from the drawer after a login. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends SettingsHost {
    @Test
    public void teacherSeesSettingsWithoutChildAndDeletionEntries() throws Exception {
        // openSettings returns once changePasswordButton exists, so the isShown checks below run
        // on the settings screen and not on a screen still loading.
        MainActivity a = openSettings("teacher", "teacher123");
        assertTrue(AppHost.texts(a.findViewById(R.id.container)).contains(a.getString(R.string.ui_change_password)));
        assertTrue(a.findViewById(R.id.editContactDataButton).isShown());
        assertFalse(a.findViewById(R.id.assignChildButton).isShown());
        assertFalse(a.findViewById(R.id.btnSettingsDeleteAccountButton).isShown());
    }

    @Test
    public void changePasswordRejectsWrongOldPasswordThenChangesIt() throws Exception {
        MainActivity a = openSettings("parent", "parent123");
        a.findViewById(R.id.changePasswordButton).performClick();
        assertTrue(AppHost.await(() -> a.findViewById(R.id.btnChangePassword) != null));
        // The new and confirmation fields match, so the only thing that can fail this first
        // attempt is the wrong current password.
        type(a, R.id.txtCurrentPassword, "wrong-one");
        type(a, R.id.txtNewPassword, "newsecret99");
        type(a, R.id.txtNewPasswordConfirm, "newsecret99");
        a.findViewById(R.id.btnChangePassword).performClick();
        TextInputLayout current = a.findViewById(R.id.txtCurrentPassword);
        // String.valueOf turns a null error into "null", so the wait keeps polling until the error
        // arrives instead of throwing.
        assertTrue(AppHost.await(() -> "Wrong password".equals(String.valueOf(current.getError()))));

        // Only the current password is retyped; both new-password fields keep "newsecret99" from
        // the failed attempt.
        type(a, R.id.txtCurrentPassword, "parent123");
        a.findViewById(R.id.btnChangePassword).performClick();
        assertTrue(AppHost.await(() -> toastShown(a, R.string.changing_password_success)));
        // A successful change also replaces the password the app stores for its own later logins.
        assertEquals("newsecret99", new AppConfiguration(a).get("password"));
    }

    @Test
    public void appAndTranslationLanguageChange() throws Exception {
        MainActivity a = openSettings("parent", "parent123");
        a.findViewById(R.id.changeAppLangButton).performClick();
        // pickItem clicks the row showing "Deutsch" in whichever shown AlertDialog lists it; the
        // stored value is the code "de".
        pickItem("Deutsch");
        assertEquals("de", new AppConfiguration(a).get("application_language"));
        // The settings screen and the drawer show the new language at once.
        assertTrue(AppHost.texts(a.findViewById(R.id.container)).contains("Passwort ändern"));
        assertTrue(AppHost.texts(a.findViewById(R.id.navigation_drawer_listView)).contains("Einstellungen"));

        // The button is found again by id after the language switch instead of being held from
        // before it.
        assertTrue(AppHost.await(() -> a.findViewById(R.id.changeTranslationLangButton) != null));
        a.findViewById(R.id.changeTranslationLangButton).performClick();
        pickItem("Türkçe");
        // The translation language is checked only through its success toast; no stored value is
        // compared.
        assertTrue(AppHost.await(() -> toastShown(a, R.string.settings_language_for_translations_success)));

        a.findViewById(R.id.changeAppLangButton).performClick();
        pickItem("English");
        assertTrue(AppHost.texts(a.findViewById(R.id.container)).contains("Change password"));
        assertTrue(AppHost.texts(a.findViewById(R.id.navigation_drawer_listView)).contains("Settings"));
    }

    @Test
    public void storageKeepsFilesForChosenTimeAndClearsThem() throws Exception {
        MainActivity a = openSettings("parent", "parent123");
        // A file is put into the private storage root before the usage screen opens, so its size
        // text cannot be the empty form.
        File kept = new File(Utils.getStorageRoot(a, Utils.STORAGE_PRIVATE), "old.pdf");
        kept.getParentFile().mkdirs();
        assertTrue(kept.createNewFile());
        a.findViewById(R.id.storageUsageButton).performClick();
        assertTrue(AppHost.await(() -> a.findViewById(R.id.clearCacheButton) != null));
        TextView size = a.findViewById(R.id.storageFilesSizeText);
        // The empty form is the same format string filled with "0" and "0", the text shown when
        // nothing is stored.
        String empty = a.getString(R.string.storage_usage_files_size, "0", "0");
        assertNotEquals(empty, size.getText().toString());

        a.findViewById(R.id.keepTimeOptionWeek).performClick();
        // The week option stores 7; the default of 0 makes a missing key fail the check.
        assertEquals(7, new AppConfiguration(a).getInt("keep_files_duration", 0));
        // Deletion, the reset size text and the toast are all checked right after the click, with
        // no wait.
        a.findViewById(R.id.clearCacheButton).performClick();
        assertFalse(kept.exists());
        assertEquals(empty, size.getText().toString());
        assertTrue(toastShown(a, R.string.storage_usage_success));
    }

    @Test
    public void problemReportReachesServerWithLogFile() throws Exception {
        MainActivity a = openSettings("parent", "parent123");
        a.findViewById(R.id.giveFeedbackButton).performClick();
        // The report dialog is found by its errorMessage field, because other dialogs may be
        // showing too.
        Dialog dialog = awaitDialog(R.id.errorMessage);
        ((android.widget.EditText) dialog.findViewById(R.id.errorMessage)).setText("The calendar is empty");
        ((android.widget.EditText) dialog.findViewById(R.id.userEmail)).setText("peter@example.org");
        dialog.findViewById(R.id.sendReport).performClick();

        assertTrue(AppHost.await(() -> toastShown(a, R.string.report_problem_send_ok)));
        // The server is new for this test, so the first recorded report is the one just sent.
        Map<String, Object> report = AppHost.server().bugReports().get(0);
        assertEquals("peter@example.org", report.get("recipientMail"));
        assertTrue(String.valueOf(report.get("feedback")).contains("The calendar is empty"));
        assertTrue(report.containsKey("logFile"));
    }

    @Test
    public void problemReportDialogShowsOnceAfterARotation() throws Exception {
        MainActivity a = openSettings("parent", "parent123");
        assertTrue(AppHost.await(() -> a.findViewById(R.id.giveFeedbackButton) != null));
        a.findViewById(R.id.giveFeedbackButton).performClick();
        awaitDialog(R.id.errorMessage);
        // recreate saves and restores state as on a rotation and returns the new MainActivity; a
        // is not used after this.
        MainActivity rotated = (MainActivity) AppHost.recreate(a);

        // the screen shows its own dialog again; the restored copy, without a listener, is gone
        androidx.fragment.app.Fragment settings = rotated.getSupportFragmentManager().findFragmentByTag("SettingsFragment");
        // Exactly one SendErrorDialog among the settings fragment's children; a count of two would
        // mean the restored copy lived on beside the new one.
        assertEquals(1, settings.getChildFragmentManager().getFragments().stream().filter(f -> f instanceof SendErrorDialog).count());
        Dialog dialog = awaitDialog(R.id.errorMessage);
        ((android.widget.EditText) dialog.findViewById(R.id.errorMessage)).setText("Sent after turning");
        ((android.widget.EditText) dialog.findViewById(R.id.userEmail)).setText("peter@example.org");
        dialog.findViewById(R.id.sendReport).performClick();
        // A size of exactly 1 shows that a single report was sent, from the one dialog left.
        assertTrue(AppHost.await(() -> AppHost.server().bugReports().size() == 1));
    }

    @Test
    public void changeInstitutionLogsOutForReloginAtTheOtherSchool() throws Exception {
        MainActivity a = openSettings("teacher", "teacher123");
        a.findViewById(R.id.changeInstanceButton).performClick();
        pickItem("Mittelschule Lindenweg");
        android.content.Intent[] next = new android.content.Intent[1];
        // The started intent is stored in an array element because a lambda cannot assign to a
        // local variable.
        assertTrue(AppHost.await(() -> (next[0] = org.robolectric.Shadows.shadowOf(a).getNextStartedActivity()) != null));
        AppConfiguration config = new AppConfiguration(a);
        // The app keeps the second school's address and the username so the user can log in again
        // there.
        assertTrue(config.get("redirect_web_instance_url").endsWith("/school2"));
        assertEquals("teacher", config.get("username"));

        // The intent is started as RegistrationActivity, which must then hand on to MainActivity
        // on its own.
        Activity relogin = org.robolectric.Robolectric.buildActivity(at.renvevik.mvp.ui.registration.RegistrationActivity.class, next[0]).setup().get();
        assertTrue(AppHost.await(() -> (next[0] = org.robolectric.Shadows.shadowOf(relogin).getNextStartedActivity()) != null));
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
        // The redirect address is emptied once used, while the central preferences now record the
        // second school as the current instance.
        assertEquals("", new AppConfiguration(relogin).get("redirect_web_instance_url"));
        assertTrue(a.getSharedPreferences("SP_SCHOOL_UPDATE", 0).getString("CURRENT_WEB_INSTANCE", "").endsWith("/school2"));

        // The other school's own inbox and roles: its message to 3c, not the first school's, and no administration.
        MainActivity other = org.robolectric.Robolectric.buildActivity(MainActivity.class, next[0]).setup().get();
        assertTrue(AppHost.await(() -> AppHost.texts(other.findViewById(R.id.container)).contains("Schularbeit Mathematik")));
        assertFalse(AppHost.texts(other.findViewById(R.id.container)).contains("Ausflug morgen"));
        // The role line is compared with the management role string in the app's current language.
        assertFalse(((TextView) other.findViewById(R.id.txtRole)).getText().toString().contains(other.getString(R.string.role_management)));
    }
}
