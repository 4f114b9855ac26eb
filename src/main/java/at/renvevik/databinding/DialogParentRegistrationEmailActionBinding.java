/*
 * Binds the dialog_parent_registration_email_action layout: two buttons, assignChild and
 * changeEmail, and a messageText TextView under a LinearLayout root. Either inflate overload
 * builds the tree and passes it to bind. bind resolves the three views in that order and builds an
 * immutable holder, or throws naming the first one it could not find.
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

public final class DialogParentRegistrationEmailActionBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final Button assignChild;

    @NonNull
    public final Button changeEmail;

    /**
     * Resolved last in bind, so it is searched only after both buttons are found.
     */
    @NonNull
    public final TextView messageText;

    private DialogParentRegistrationEmailActionBinding(@NonNull LinearLayout rootView,
            @NonNull Button assignChild, @NonNull Button changeEmail, @NonNull TextView messageText) {
        this.rootView = rootView;
        this.assignChild = assignChild;
        this.changeEmail = changeEmail;
        this.messageText = messageText;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static DialogParentRegistrationEmailActionBinding inflate(
            @NonNull LayoutInflater inflater) {
        // Same as inflating with a null parent and attachToParent false.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DialogParentRegistrationEmailActionBinding inflate(
            @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToParent is kept from the inflater so that, when true, the returned binding still
        // wraps the inflated root instead of the parent; a non-null parent is then required.
        View root = inflater.inflate(R.layout.dialog_parent_registration_email_action, parent,
                false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DialogParentRegistrationEmailActionBinding bind(@NonNull View rootView) {
        // The body of this method is generated in a way you would not otherwise write.
        int id;
        // Example: with assignChild present but changeEmail missing, the break leaves id as
        // R.id.changeEmail and messageText is never searched.
        missingId: {
            id = R.id.assignChild;
            Button assignChild = ViewBindings.findChildViewById(rootView, id);
            if (assignChild == null) {
                break missingId;
            }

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

            return new DialogParentRegistrationEmailActionBinding((LinearLayout) rootView,
                    assignChild, changeEmail, messageText);
        }
        // Resolves that id to its resource name for the message, e.g. at.renvevik:id/changeEmail
        // in the case above.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
