/*
 * Exercises RegistrationActivity's welcome screen: its three buttons, the developer mode opened by
 * ten logo taps and a password dialog, a failed login, and the password reset. start points the
 * app at the server AppHost serves and launches it, and securityDialog and shownAlert find the
 * dialogs the tests then drive. The SP_SCHOOL_UPDATE preferences are read directly to check what
 * developer mode stores.
 */
package at.renvevik.registration;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import at.renvevik.R;
import at.renvevik.mvp.ui.registration.RegistrationActivity;
import at.renvevik.mvp.ui.registration.dialog.SecurityCheckDialog;
import at.renvevik.testing.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The welcome screen's jobs: its buttons, the developer mode, a failed login and the password reset. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeLoginTest {

    /**
     * pointAppAtServer runs before launch, so the first screen already uses that server.
     */
    private static Activity start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AppHost.pointAppAtServer(context);
        return AppHost.launch(context);
    }

    /**
     * Casts without a check, so id must name a TextInputLayout.
     */
    private static TextInputLayout field(Activity activity, int id) {
        return (TextInputLayout) activity.findViewById(id);
    }

    @Test
    public void welcomeButtonsOpenLoginRegistrationAndOrderPage() throws Exception {
        Activity activity = start();
        // With no login, launching must land on RegistrationActivity.
        assertEquals(RegistrationActivity.class, activity.getClass());

        activity.findViewById(R.id.btnStartScreenRequestApp).performClick();
        // The order button must start an ACTION_VIEW intent for the order page;
        // getNextStartedActivity returns the intent and removes it from the queue.
        Intent order = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, order.getAction());
        assertEquals("https://www.vendor.example/app-order/", order.getDataString());

        activity.findViewById(R.id.btnStartScreenRegister).performClick();
        AppHost.idle();
        assertTrue(activity.findViewById(R.id.registrationCodePin).isShown());
        // Back leaves the code screen for the welcome buttons, so the login button can be clicked
        // next.
        activity.onBackPressed();
        AppHost.idle();
        activity.findViewById(R.id.btnStartScreenLogin).performClick();
        AppHost.idle();
        assertTrue(activity.findViewById(R.id.btnLoginSignIn).isShown());
    }

    @Test
    public void developerModeNeedsThePasswordThenChangesTheServer() throws Exception {
        FragmentActivity activity = (FragmentActivity) start();
        TextView host = activity.findViewById(R.id.tvStartServerHost);
        // Ten logo taps in a row open the password check.
        for (int i = 0; i < 10; i++) activity.findViewById(R.id.ivStartImageLogo).performClick();
        AppHost.idle();
        DialogFragment check = securityDialog(activity);

        ((TextInputLayout) check.requireView().findViewById(R.id.securityPassField)).getEditText().setText("wrong");
        check.requireView().findViewById(R.id.securityConfirmBtn).performClick();
        AppHost.idle();
        // A wrong password shows the toast and leaves the server label hidden.
        assertEquals("Wrong password!", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, host.getVisibility());

        ((TextInputLayout) check.requireView().findViewById(R.id.securityPassField)).getEditText().setText(SecurityCheckDialog.ADMIN_PASSWORD);
        check.requireView().findViewById(R.id.securityConfirmBtn).performClick();
        assertTrue(AppHost.await(() -> host.getVisibility() == View.VISIBLE));
        assertEquals("PROD", host.getText().toString());
        // Mode 0 is Context.MODE_PRIVATE; DEVELOPER_MODE must now be stored as true.
        assertTrue(activity.getSharedPreferences("SP_SCHOOL_UPDATE", 0).getBoolean("DEVELOPER_MODE", false));

        host.performClick();
        AppHost.idle();
        // The label opens an AppCompat alert dialog with the server list, taken as the latest
        // dialog shown.
        androidx.appcompat.app.AlertDialog picker = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        // A click at position 2 with id 2 and no view picks the third entry; the test expects the
        // label to read DEV and ACTIVE_SERVER to hold 2.
        picker.getListView().performItemClick(null, 2, 2);
        assertTrue(AppHost.await(() -> "DEV".equals(host.getText().toString())));
        assertEquals(2, activity.getSharedPreferences("SP_SCHOOL_UPDATE", 0).getInt("ACTIVE_SERVER", 0));
    }

    @Test
    public void passwordCheckClosesWhenTheScreenRotates() throws Exception {
        FragmentActivity activity = (FragmentActivity) start();
        for (int i = 0; i < 10; i++) activity.findViewById(R.id.ivStartImageLogo).performClick();
        AppHost.idle();
        // The dialog must be added before recreation, so the null afterwards shows that it was
        // removed, not that it was never shown.
        assertTrue(securityDialog(activity).isAdded());
        FragmentActivity rotated = (FragmentActivity) AppHost.recreate(activity);

        assertNull("its callback is gone", securityDialog(rotated));
    }

    private static DialogFragment securityDialog(FragmentActivity activity) {
        // Checks the child manager of each top-level fragment, then the activity's own manager,
        // and returns the first match; it searches only one level deep, unlike
        // RegistrationScreens.dialog.
        for (androidx.fragment.app.Fragment each : activity.getSupportFragmentManager().getFragments()) {
            androidx.fragment.app.Fragment found = each.getChildFragmentManager().findFragmentByTag("SecurityCheckDialog");
            if (found != null) return (DialogFragment) found;
        }
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("SecurityCheckDialog");
    }

    @Test
    public void wrongPasswordShowsLoginErrorAndStaysOnLogin() throws Exception {
        // AppHost.logIn returns the activity the login ends on; with a wrong password that is
        // still RegistrationActivity.
        Activity activity = AppHost.logIn("teacher", "not-the-password");

        assertEquals(RegistrationActivity.class, activity.getClass());
        TextInputLayout login = field(activity, R.id.tilLoginLoginField);
        // String.valueOf turns a missing error into "null", so the check fails until the error
        // text is set.
        assertTrue(AppHost.await(() -> activity.getString(R.string.error_login_failed).equals(String.valueOf(login.getError()))));
        // The sign-in button must be enabled again for a retry, and no other activity may have
        // been started.
        assertTrue(activity.findViewById(R.id.btnLoginSignIn).isEnabled());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /**
     * Returns the first showing android.app.AlertDialog whose message matches, or null; AppCompat
     * alert dialogs are not of that class and are skipped.
     */
    private static AlertDialog shownAlert(String message) {
        for (android.app.Dialog each : ShadowDialog.getShownDialogs()) {
            if (each instanceof AlertDialog && each.isShowing() && message.equals(String.valueOf(shadowOf((AlertDialog) each).getMessage()))) return (AlertDialog) each;
        }
        return null;
    }

    @Test
    public void forgotPasswordSendsResetMailAndReturnsToLogin() throws Exception {
        Activity activity = start();
        activity.findViewById(R.id.btnStartScreenLogin).performClick();
        AppHost.idle();
        activity.findViewById(R.id.btnLoginForgotPassword).performClick();
        AppHost.idle();

        field(activity, R.id.tilResetPasswordInputLayout).getEditText().setText("parent");
        activity.findViewById(R.id.btnResetPassword).performClick();
        AlertDialog[] sent = new AlertDialog[1];
        // The array keeps the dialog found inside the lambda, which can only capture effectively
        // final locals.
        assertTrue(AppHost.await(() -> (sent[0] = shownAlert(activity.getString(R.string.password_reset_sent_message))) != null));

        // Confirming the sent message must lead back to the login screen.
        sent[0].getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.idle();
        assertTrue(activity.findViewById(R.id.btnLoginSignIn).isShown());
    }
}
