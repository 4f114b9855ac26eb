/*
 * Binds the dialog_student_registration_email_used layout: a changeEmail button and a messageText
 * TextView under a LinearLayout root. Either inflate overload builds the tree and passes its root
 * to bind. bind finds both views and returns the holder, or throws naming the first missing one.
 */
package at.renvevik.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import at.renvevik.R;

public final class DialogStudentRegistrationEmailUsedBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    /**
     * Looked up first in bind, so when both views are absent the error names changeEmail, not
     * messageText.
     */
    @NonNull
    public final Button changeEmail;

    @NonNull
    public final TextView messageText;

    private DialogStudentRegistrationEmailUsedBinding(@NonNull LinearLayout rootView,
            @NonNull Button changeEmail, @NonNull TextView messageText) {
        this.rootView = rootView;
        this.changeEmail = changeEmail;
        this.messageText = messageText;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static DialogStudentRegistrationEmailUsedBinding inflate(
            @NonNull LayoutInflater inflater) {
        // Same as passing a null parent with attachToParent false; the caller places getRoot()
        // itself.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DialogStudentRegistrationEmailUsedBinding inflate(
            @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToParent is handled by the addView below, so the inflater returns the layout root;
        // true with a null parent fails with NullPointerException at addView.
        View root = inflater.inflate(R.layout.dialog_student_registration_email_used, parent,
                false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DialogStudentRegistrationEmailUsedBinding bind(@NonNull View rootView) {
        // The body of this method is generated in a way you would not otherwise write.
        int id;
        missingId: {
            id = R.id.changeEmail;
            Button changeEmail = ViewBindings.findChildViewById(rootView, id);
            if (changeEmail == null) {
                break missingId;
            }

            id = R.id.messageText;
            TextView messageText = ViewBindings.findChildViewById(rootView, id);
            if (messageText == null) {
                break missingId;
            }

            // Reached only when both lookups succeed; the cast needs the layout root to be a
            // LinearLayout, otherwise ClassCastException.
            return new DialogStudentRegistrationEmailUsedBinding((LinearLayout) rootView,
                    changeEmail, messageText);
        }
        // If only messageText is absent, the message reads "Missing required view with ID:
        // at.renvevik:id/messageText".
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
