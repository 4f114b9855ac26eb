/*
 * Static helpers that move a test through the registration screens. enterCode launches the app
 * against the server AppHost serves and submits a code. The other helpers set text, pick spinner
 * items, click, find dialogs in nested fragment managers and wait for the next started activity.
 * Steps that change the UI end with settle, so the next lookup sees the new views.
 */
package at.renvevik.registration;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import at.renvevik.R;
import at.renvevik.testing.AppHost;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Steps through the registration screens, shared by the registration tests. */
final class RegistrationScreens {
    private RegistrationScreens() {
    }

    static FragmentActivity enterCode(String code) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // pointAppAtServer must run before launch, so the app uses that server from its first
        // screen on.
        AppHost.pointAppAtServer(context);
        FragmentActivity activity = (FragmentActivity) AppHost.launch(context);
        activity.findViewById(R.id.btnStartScreenRegister).performClick();
        settle();
        ViewGroup pin = activity.findViewById(R.id.registrationCodePin);
        // Each pin field gets one character, so code must be at least as long as the pin's child
        // count; a shorter code makes substring throw StringIndexOutOfBoundsException.
        for (int i = 0; i < pin.getChildCount(); i++) ((EditText) pin.getChildAt(i)).setText(code.substring(i, i + 1));
        // The code is submitted without settling; callers wait for the answer themselves.
        activity.findViewById(R.id.registrationCodeRegBtn).performClick();
        return activity;
    }

    /** Runs what is due and lets a frame pass, so the views are laid out. */
    static void settle() {
        AppHost.idle();
        // idleFor moves the main looper's clock forward by 100 ms, so posts delayed by up to that
        // time also run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    static boolean shown(Activity activity, int id) {
        View view = activity.findViewById(id);
        // isShown is false when the view or any ancestor is not visible or is detached, so a view
        // that exists but is hidden counts as not shown.
        return view != null && view.isShown();
    }

    static void text(Activity activity, int id, String value) {
        ((TextView) activity.findViewById(id)).setText(value);
    }

    static void pick(Activity activity, int spinnerId, int position) throws Exception {
        Spinner spinner = activity.findViewById(spinnerId);
        // Waits until the adapter is set and has an item at position; selecting too early would
        // not select the wanted item.
        assertTrue(AppHost.await(() -> spinner.getAdapter() != null && spinner.getAdapter().getCount() > position));
        spinner.setSelection(position);
        settle();
    }

    static DialogFragment dialog(FragmentManager manager, String tag) {
        Fragment found = manager.findFragmentByTag(tag);
        // Searches this manager first, then each fragment's child manager in turn, and stops at
        // the first hit; returns null when nothing matches, and a non-dialog fragment with the tag
        // makes the cast throw ClassCastException.
        for (int i = 0; found == null && i < manager.getFragments().size(); i++) {
            found = dialog(manager.getFragments().get(i).getChildFragmentManager(), tag);
        }
        return (DialogFragment) found;
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        settle();
    }

    static Intent nextStarted(Activity activity) throws InterruptedException {
        Intent[] next = new Intent[1];
        // The one-element array carries the intent out of the lambda, which can only capture
        // effectively final locals; getNextStartedActivity removes the intent it returns, so it is
        // kept on the first non-null read.
        AppHost.await(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }
}
