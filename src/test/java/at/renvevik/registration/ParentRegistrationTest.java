/*
 * Runs the parent-code registration paths end to end with the RegistrationScreens helpers:
 * entering a code, choosing between a new account and assigning the child to an existing one,
 * filling the parent form, and handling an e-mail that is already in use. Most tests end by
 * asserting that MainActivity is the next started activity; one checks instead that a dialog is
 * gone after AppHost.recreate. fillParentForm and openUsedEmailDialog are shared setup steps whose
 * calls follow the order in which the screens appear.
 */
package at.renvevik.registration;

import android.widget.CheckBox;
import android.widget.RadioGroup;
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
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static at.renvevik.registration.RegistrationScreens.*;

/** A parent code: a new parent account, or the child assigned to an existing parent account. */
@RunWith(RobolectricTestRunner.class)
public class ParentRegistrationTest {

    /** Fills the parent's form (a Huber, first language, terms agreed) and saves it. */
    private static void fillParentForm(FragmentActivity activity, String firstname, int relationship, String email) throws Exception {
        // The relationship and language values are spinner positions; pick waits until the
        // spinner's adapter holds that position before selecting it.
        text(activity, R.id.txtFirstname, firstname);
        text(activity, R.id.txtLastname, "Huber");
        pick(activity, R.id.spnRelationship, relationship);
        pick(activity, R.id.spnRegistrationUserLanguage, 1);
        text(activity, R.id.txtEmail, email);
        ((CheckBox) activity.findViewById(R.id.chkAgreeTerms)).setChecked(true);
        // click settles the looper afterwards, so the next screen or dialog can be looked up right
        // away.
        click(activity, R.id.saveAndContinue);
    }

    @Test
    public void parentCodeRegistersNewParentAndLogsIn() throws Exception {
        // PAR03 leads to the screen that asks whether the parent is new or already has an account.
        FragmentActivity activity = enterCode("PAR03");
        assertTrue(AppHost.await(() -> shown(activity, R.id.btnParentRegSwitchContinue)));
        RadioGroup answers = activity.findViewById(R.id.rgParentRegSwitchAnswers);
        // The second answer opens the assign-child screen; the test only checks that the child's
        // full name appears in its description, then goes back.
        answers.getChildAt(1).performClick();
        click(activity, R.id.btnParentRegSwitchContinue);
        assertTrue(((TextView) activity.findViewById(R.id.tvAssignChildDescription)).getText().toString().contains("Jonas Huber"));
        activity.onBackPressed();
        // settle lets the back navigation finish before the radio group is looked up again and the
        // first answer, a new account, is picked.
        settle();
        ((RadioGroup) activity.findViewById(R.id.rgParentRegSwitchAnswers)).getChildAt(0).performClick();
        click(activity, R.id.btnParentRegSwitchContinue);

        // Relationship position 2 here, against position 1 in openUsedEmailDialog.
        fillParentForm(activity, "Eva", 2, "eva.huber@mail.example");
        // The password step must show before the password fields can be filled.
        assertTrue(AppHost.await(() -> shown(activity, R.id.btnRegister)));
        text(activity, R.id.txtPassword, "eva2024pw");
        text(activity, R.id.txtPasswordConfirm, "eva2024pw");
        click(activity, R.id.btnRegister);

        assertEquals(MainActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        // The username stored after registering is expected to be the part of the entered e-mail
        // before the at sign.
        assertEquals("eva.huber", new AppConfiguration(activity).get("username"));
    }

    /** A new parent who registers with an e-mail already in use: the dialog that offers to assign the child shows. */
    private static FragmentActivity openUsedEmailDialog() throws Exception {
        // With PAR02, the e-mail entered in the form is one the test expects to be in use already.
        FragmentActivity activity = enterCode("PAR02");
        assertTrue(AppHost.await(() -> shown(activity, R.id.btnParentRegSwitchContinue)));
        // Continue stays disabled until an answer is picked.
        assertTrue(!activity.findViewById(R.id.btnParentRegSwitchContinue).isEnabled());
        ((RadioGroup) activity.findViewById(R.id.rgParentRegSwitchAnswers)).getChildAt(0).performClick();
        click(activity, R.id.btnParentRegSwitchContinue);
        fillParentForm(activity, "Peter", 1, "peter.huber@mail.example");
        // dialog also searches child fragment managers, so it finds this dialog even when a nested
        // fragment shows it.
        assertTrue(AppHost.await(() -> dialog(activity.getSupportFragmentManager(), "ParentRegistrationEmailActionDialog") != null));
        return activity;
    }

    @Test
    public void emailDialogClosesWhenTheScreenRotates() throws Exception {
        FragmentActivity activity = openUsedEmailDialog();
        FragmentActivity rotated = (FragmentActivity) AppHost.recreate(activity);
        // After recreation the e-mail dialog must not come back with the new activity.
        assertNull(dialog(rotated.getSupportFragmentManager(), "ParentRegistrationEmailActionDialog"));
    }

    @Test
    public void usedParentEmailAssignsChildToExistingAccount() throws Exception {
        FragmentActivity activity = openUsedEmailDialog();
        // The assignChild choice must switch to AssignChildFragment, where the existing account's
        // login is entered.
        dialog(activity.getSupportFragmentManager(), "ParentRegistrationEmailActionDialog").requireView().findViewById(R.id.assignChild).performClick();
        settle();

        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("AssignChildFragment"));
        text(activity, R.id.etAssignChildUsernameField, "parent");
        text(activity, R.id.etAssignChildPasswordField, "wrong");
        click(activity, R.id.btnAssignChildComplete);
        // A wrong password shows the registration-failed toast and keeps the screen, so the same
        // fields can be filled again for the retry.
        assertTrue(AppHost.await(() -> activity.getString(R.string.error_registration_failed).equals(ShadowToast.getTextOfLatestToast())));
        text(activity, R.id.etAssignChildPasswordField, "parent123");
        click(activity, R.id.btnAssignChildComplete);
        assertEquals(MainActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
    }

    @Test
    public void assignChildWithATrailingSpaceInThePasswordLogsIn() throws Exception {
        FragmentActivity activity = enterCode("PAR02");
        assertTrue(AppHost.await(() -> shown(activity, R.id.btnParentRegSwitchContinue)));
        ((RadioGroup) activity.findViewById(R.id.rgParentRegSwitchAnswers)).getChildAt(1).performClick();
        click(activity, R.id.btnParentRegSwitchContinue);
        text(activity, R.id.etAssignChildUsernameField, "parent");
        // The password carries a trailing space, and the login must still succeed and start
        // MainActivity.
        text(activity, R.id.etAssignChildPasswordField, "parent123 ");
        click(activity, R.id.btnAssignChildComplete);
        assertEquals(MainActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
    }
}
