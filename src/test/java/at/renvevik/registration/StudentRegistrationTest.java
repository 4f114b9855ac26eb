/*
 * Walks a student registration from the welcome screen: first a wrong code, then a valid student
 * code with its prefilled name, the profile form with an e-mail already in use, a changed e-mail,
 * the password step and the handover to MainActivity. The RegistrationScreens helpers supply the
 * steps and the waits between them.
 */
package at.renvevik.registration;

import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import at.renvevik.MainActivity;
import at.renvevik.R;
import at.renvevik.core.AppConfiguration;
import at.renvevik.testing.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static at.renvevik.registration.RegistrationScreens.*;

/** A student registers with a student code from the welcome screen and is logged in. */
@RunWith(RobolectricTestRunner.class)
public class StudentRegistrationTest {

    @Test
    public void studentCodeRegistersStudentAndLogsIn() throws Exception {
        FragmentActivity activity = enterCode("ZZZ99");
        // An unknown code must show the incorrect-key toast and stay on the pin screen, so the
        // same fields can be filled again.
        assertTrue(AppHost.await(() -> activity.getString(R.string.error_incorrect_registration_key).equals(ShadowToast.getTextOfLatestToast())));
        ViewGroup pin = activity.findViewById(R.id.registrationCodePin);
        // The pin is refilled here for exactly five fields, so this loop assumes the pin has five
        // children.
        for (int i = 0; i < 5; i++) ((EditText) pin.getChildAt(i)).setText("STU02".substring(i, i + 1));
        click(activity, R.id.registrationCodeRegBtn);
        // Waits for the screen that shows the student's data from the code, marked by the
        // wrongName view.
        assertTrue(AppHost.await(() -> shown(activity, R.id.wrongName)));
        // The first name is filled in from the code's record, not typed by the test.
        assertEquals("Jonas", ((TextView) activity.findViewById(R.id.firstName)).getText().toString());

        pick(activity, R.id.spnRegistrationUserLanguage, 1);
        text(activity, R.id.email, "peter.huber@mail.example");
        ((CheckBox) activity.findViewById(R.id.termsOfUseAgreement)).setChecked(true);
        click(activity, R.id.saveAndContinue);
        assertTrue(AppHost.await(() -> dialog(activity.getSupportFragmentManager(), "StudentRegistrationEmailUsedDialog") != null));
        // The used e-mail opens a dialog; changeEmail returns to the form, and the test then
        // replaces only the e-mail before saving again.
        dialog(activity.getSupportFragmentManager(), "StudentRegistrationEmailUsedDialog").requireView().findViewById(R.id.changeEmail).performClick();

        text(activity, R.id.email, "jonas.huber@mail.example");
        click(activity, R.id.saveAndContinue);
        assertTrue(AppHost.await(() -> shown(activity, R.id.btnRegister)));
        text(activity, R.id.txtPassword, "jonas2024pw");
        text(activity, R.id.txtPasswordConfirm, "jonas2024pw");
        click(activity, R.id.btnRegister);

        assertEquals(MainActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        // The stored username is expected to be the part of the new e-mail before the at sign.
        assertEquals("jonas.huber", new AppConfiguration(activity).get("username"));
    }
}
