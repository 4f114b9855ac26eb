/*
 * Binds the dialog_new_message_selector layout, exposing a button for an emergency message and one
 * for a normal message. Callers either inflate through this class or pass an existing root to
 * bind. In both paths bind finds the two buttons under the root and wraps them with it in one
 * immutable holder.
 */
package at.renvevik.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import at.renvevik.R;

public final class DialogNewMessageSelectorBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    /**
     * Both button fields are non-null once construction succeeds, because bind reaches the
     * constructor only after every lookup returned a view.
     */
    @NonNull
    public final Button btnEmergencyMessage;

    @NonNull
    public final Button btnNormalMessage;

    private DialogNewMessageSelectorBinding(@NonNull LinearLayout rootView,
            @NonNull Button btnEmergencyMessage, @NonNull Button btnNormalMessage) {
        this.rootView = rootView;
        this.btnEmergencyMessage = btnEmergencyMessage;
        this.btnNormalMessage = btnNormalMessage;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static DialogNewMessageSelectorBinding inflate(@NonNull LayoutInflater inflater) {
        // Delegates with no parent and no attach, so the caller must place getRoot() into a dialog
        // or container itself.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DialogNewMessageSelectorBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.dialog_new_message_selector, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DialogNewMessageSelectorBinding bind(@NonNull View rootView) {
        // The body of this method is generated in a way you would not otherwise write.
        int id;
        // If btnEmergencyMessage is missing, the block exits at once and btnNormalMessage is not
        // looked up; id then holds R.id.btnEmergencyMessage for the message below.
        missingId: {
            id = R.id.btnEmergencyMessage;
            Button btnEmergencyMessage = ViewBindings.findChildViewById(rootView, id);
            if (btnEmergencyMessage == null) {
                break missingId;
            }

            id = R.id.btnNormalMessage;
            Button btnNormalMessage = ViewBindings.findChildViewById(rootView, id);
            if (btnNormalMessage == null) {
                break missingId;
            }

            // The cast assumes the layout root is a LinearLayout; any other root type throws
            // ClassCastException.
            return new DialogNewMessageSelectorBinding((LinearLayout) rootView, btnEmergencyMessage,
                    btnNormalMessage);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
