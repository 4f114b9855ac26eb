/*
 * Binds the dialog_message_reminder layout and exposes its cancel and send buttons as fields. The
 * inflate overloads create the tree and pass its root to bind, which finds both buttons beneath it
 * and either returns a holder or throws naming the missing one.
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

public final class DialogMessageReminderBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final Button cancelRemindBtn;

    @NonNull
    public final Button sendRemindBtn;

    private DialogMessageReminderBinding(@NonNull LinearLayout rootView,
            @NonNull Button cancelRemindBtn, @NonNull Button sendRemindBtn) {
        this.rootView = rootView;
        this.cancelRemindBtn = cancelRemindBtn;
        this.sendRemindBtn = sendRemindBtn;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static DialogMessageReminderBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DialogMessageReminderBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToParent is not forwarded to the inflater, so it returns the inflated root rather
        // than the parent; the root is added by hand below, which needs a non-null parent whenever
        // attachToParent is true.
        View root = inflater.inflate(R.layout.dialog_message_reminder, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DialogMessageReminderBinding bind(@NonNull View rootView) {
        // The body of this method is generated in a way you would not otherwise write.
        int id;
        // cancelRemindBtn is checked before sendRemindBtn, so when both are absent the exception
        // names cancelRemindBtn.
        missingId: {
            id = R.id.cancelRemindBtn;
            Button cancelRemindBtn = ViewBindings.findChildViewById(rootView, id);
            if (cancelRemindBtn == null) {
                break missingId;
            }

            id = R.id.sendRemindBtn;
            Button sendRemindBtn = ViewBindings.findChildViewById(rootView, id);
            if (sendRemindBtn == null) {
                break missingId;
            }

            return new DialogMessageReminderBinding((LinearLayout) rootView, cancelRemindBtn,
                    sendRemindBtn);
        }
        // getResourceName turns the int id into a name such as at.renvevik:id/sendRemindBtn, which
        // makes the exception message readable.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
