/*
 * Binds the dialog_send_error layout: a ScrollView root containing cancel and sendReport buttons,
 * errorMessage and userEmail text fields, and a feedbackDialogNotice TextView. Either inflate
 * overload creates the tree and passes it to bind. bind resolves the five views in field order and
 * returns an immutable holder only when all are found. Callers get the dialog content from
 * getRoot() and reach its widgets through the public fields.
 */
package at.renvevik.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import at.renvevik.R;

public final class DialogSendErrorBinding implements ViewBinding {
    /**
     * bind casts the root to ScrollView, so changing the layout's root to another type fails there
     * with ClassCastException.
     */
    @NonNull
    private final ScrollView rootView;

    @NonNull
    public final Button cancel;

    @NonNull
    public final EditText errorMessage;

    @NonNull
    public final TextView feedbackDialogNotice;

    @NonNull
    public final Button sendReport;

    @NonNull
    public final EditText userEmail;

    private DialogSendErrorBinding(@NonNull ScrollView rootView, @NonNull Button cancel,
            @NonNull EditText errorMessage, @NonNull TextView feedbackDialogNotice,
            @NonNull Button sendReport, @NonNull EditText userEmail) {
        this.rootView = rootView;
        this.cancel = cancel;
        this.errorMessage = errorMessage;
        this.feedbackDialogNotice = feedbackDialogNotice;
        this.sendReport = sendReport;
        this.userEmail = userEmail;
    }

    @Override
    @NonNull
    public ScrollView getRoot() {
        return rootView;
    }

    @NonNull
    public static DialogSendErrorBinding inflate(@NonNull LayoutInflater inflater) {
        // Equivalent to inflate(inflater, null, false); the root is returned detached and without
        // parent layout params.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DialogSendErrorBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToParent is applied by addView below instead of by the inflater, so a true value
        // with a null parent throws NullPointerException there.
        View root = inflater.inflate(R.layout.dialog_send_error, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DialogSendErrorBinding bind(@NonNull View rootView) {
        // The body of this method is generated in a way you would not otherwise write.
        int id;
        // Each failed lookup leaves id at the view just tried; e.g. if errorMessage is missing,
        // cancel was already found, the block exits, and feedbackDialogNotice, sendReport and
        // userEmail are not searched.
        missingId: {
            id = R.id.cancel;
            Button cancel = ViewBindings.findChildViewById(rootView, id);
            if (cancel == null) {
                break missingId;
            }

            id = R.id.errorMessage;
            EditText errorMessage = ViewBindings.findChildViewById(rootView, id);
            if (errorMessage == null) {
                break missingId;
            }

            id = R.id.feedbackDialogNotice;
            TextView feedbackDialogNotice = ViewBindings.findChildViewById(rootView, id);
            if (feedbackDialogNotice == null) {
                break missingId;
            }

            id = R.id.sendReport;
            Button sendReport = ViewBindings.findChildViewById(rootView, id);
            if (sendReport == null) {
                break missingId;
            }

            id = R.id.userEmail;
            EditText userEmail = ViewBindings.findChildViewById(rootView, id);
            if (userEmail == null) {
                break missingId;
            }

            // Reached only after all five lookups returned views, which is what keeps the @NonNull
            // fields non-null.
            return new DialogSendErrorBinding((ScrollView) rootView, cancel, errorMessage,
                    feedbackDialogNotice, sendReport, userEmail);
        }
        // Example message: "Missing required view with ID: at.renvevik:id/sendReport".
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
