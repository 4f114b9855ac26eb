/*
 * Drives account settings after a login, using openSettings, openFromDrawer and dialogSaying from
 * SettingsHost: editing contact data, assigning another child by code, deleting the account with a
 * mailed code, and logging out. Tests that end the account or the session check that the next
 * started activity is RegistrationActivity and that the DB holds no user roles.
 */
package at.renvevik.settings;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import at.renvevik.MainActivity;
import at.renvevik.R;
import at.renvevik.core.AppConfiguration;
import at.renvevik.db.DB;
import at.renvevik.mvp.ui.registration.RegistrationActivity;
import at.renvevik.testing.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Contact data, another child, deleting the account and logging out, each from the drawer after a login. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest extends SettingsHost {
    private static boolean loggedOutToWelcome(MainActivity a) {
        // peek leaves the intent queued, so await can call this again and again; the result is
        // true only when the next started activity is RegistrationActivity.
        Intent next = shadowOf(a).peekNextStartedActivity();
        return next != null && RegistrationActivity.class.getName().equals(next.getComponent().getClassName());
    }

    @Test
    public void contactDataRejectsBadPhoneThenSavesOnServer() throws Exception {
        MainActivity a = openSettings("parent", "parent123");
        a.findViewById(R.id.editContactDataButton).performClick();
        // The form opens later, so the test waits for its layout to exist.
        assertTrue(AppHost.await(() -> a.findViewById(R.id.emailInputLayout) != null));
        TextInputLayout email = a.findViewById(R.id.emailInputLayout), phone = a.findViewById(R.id.phoneInputLayout);
        // Waits until the stored e-mail is loaded, so a late load cannot overwrite the phone typed
        // next.
        assertTrue(AppHost.await(() -> "peter.huber@mail.example".equals(String.valueOf(email.getEditText().getText()))));
        // A phone number with letters must set the invalid-phone error on its field.
        phone.getEditText().setText("12ab");
        a.findViewById(R.id.saveChangesBtn).performClick();
        assertTrue(AppHost.await(() -> a.getString(R.string.error_invalid_phone_number).equals(String.valueOf(phone.getError()))));

        phone.getEditText().setText("+43 660 999 888");
        a.findViewById(R.id.saveChangesBtn).performClick();
        assertTrue(AppHost.await(() -> dialogSaying(a.getString(R.string.edit_contact_data_success)) != null));
        ((androidx.appcompat.app.AlertDialog) dialogSaying(a.getString(R.string.edit_contact_data_success))).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle();
        a.findViewById(R.id.editContactDataButton).performClick();
        // On reopening, the saved phone must read without spaces: "+43 660 999 888" with its three
        // spaces removed gives +43660999888.
        assertTrue(AppHost.await(() -> a.findViewById(R.id.phoneInputLayout) != null
                && "+43660999888".equals(String.valueOf(((TextInputLayout) a.findViewById(R.id.phoneInputLayout)).getEditText().getText()))));
    }

    @Test
    public void parentAddsAnotherChildWithCode() throws Exception {
        MainActivity a = openSettings("parent", "parent123");
        a.findViewById(R.id.assignChildButton).performClick();
        assertTrue(AppHost.await(() -> a.findViewById(R.id.registrationCodePin) != null));
        ViewGroup pin = a.findViewById(R.id.registrationCodePin);
        // Same five-field pin as in registration; each field gets one character of PAR01.
        for (int i = 0; i < 5; i++) ((EditText) pin.getChildAt(i)).setText(String.valueOf("PAR01".charAt(i)));
        a.findViewById(R.id.verifyKey).performClick();
        TextView child = a.findViewById(R.id.childName);
        // Both the child's name and the assign button must be ready before the click.
        assertTrue(AppHost.await(() -> "Jonas Huber".equals(String.valueOf(child.getText())) && a.findViewById(R.id.assignChild).isShown()));
        a.findViewById(R.id.assignChild).performClick();
        // The success message is formatted with the child's full name.
        assertTrue(AppHost.await(() -> dialogSaying(a.getString(R.string.settings_assign_child_child_was_assigned, "Jonas Huber")) != null));
    }

    @Test
    public void deleteAccountWithMailedCodeAfterWrongCode() throws Exception {
        MainActivity a = openSettings("parent", "parent123");
        a.findViewById(R.id.btnSettingsDeleteAccountButton).performClick();
        assertTrue(AppHost.await(() -> a.findViewById(R.id.btnDeleteUserRequestCode) != null));
        // Requesting and then resending the code puts two mails in the outbox, and the second one,
        // at index 1, carries the code to use.
        a.findViewById(R.id.btnDeleteUserRequestCode).performClick();
        assertTrue(AppHost.await(() -> dialogSaying(a.getString(R.string.delete_user_code_sent)) != null));
        dialogSaying(a.getString(R.string.delete_user_code_sent)).dismiss();
        a.findViewById(R.id.btnDeleteUserResendCode).performClick();
        assertTrue(AppHost.await(() -> AppHost.server().outbox().size() == 2));
        // In each outbox entry, index 0 is the recipient and index 2 the body, whose last five
        // characters are taken as the code.
        String[] mail = AppHost.server().outbox().get(1);
        assertEquals("peter.huber@mail.example", mail[0]);
        String code = mail[2].substring(mail[2].length() - 5);

        // The wrong code can never equal the real one: 00000, or 11111 when the real code is
        // 00000.
        enterCode(a, code.equals("00000") ? "11111" : "00000");
        a.findViewById(R.id.btnDeleteUserConfirmButton).performClick();
        assertTrue(AppHost.await(() -> dialogSaying(a.getString(R.string.delete_code_not_found_error)) != null));
        dialogSaying(a.getString(R.string.delete_code_not_found_error)).dismiss();

        enterCode(a, code);
        a.findViewById(R.id.btnDeleteUserConfirmButton).performClick();
        assertTrue(AppHost.await(() -> loggedOutToWelcome(a)));
        // After deletion the app is logged out and the DB holds no user roles.
        assertTrue(DB.getInstance(a).getUserRoles().isEmpty());
    }

    private static void enterCode(MainActivity a, String code) {
        int[] fields = {R.id.etDeleteUserCode1, R.id.etDeleteUserCode2, R.id.etDeleteUserCode3, R.id.etDeleteUserCode4, R.id.etDeleteUserCode5};
        // One character per field, so code needs at least five characters or charAt throws.
        for (int i = 0; i < 5; i++) ((EditText) a.findViewById(fields[i])).setText(String.valueOf(code.charAt(i)));
        AppHost.idle();
    }

    @Test
    public void logoutFromDrawerWipesDataAndShowsWelcome() throws Exception {
        MainActivity a = openFromDrawer("teacher", "teacher123", R.string.menu_logout);
        assertTrue(AppHost.await(() -> dialogSaying(a.getString(R.string.really_logout)) != null));
        AlertDialog confirm = (AlertDialog) dialogSaying(a.getString(R.string.really_logout));
        // Confirming must return to the welcome screen, clear the roles and store an empty
        // username.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(AppHost.await(() -> loggedOutToWelcome(a)));
        assertTrue(DB.getInstance(a).getUserRoles().isEmpty());
        assertEquals("", new AppConfiguration(a).get("username"));

        // Launching again must show the login text among all the texts in the decor view.
        List<String> welcome = AppHost.texts(AppHost.launch(a).getWindow().getDecorView());
        assertTrue(welcome.contains(a.getString(R.string.ui_log_in)));
    }
}
