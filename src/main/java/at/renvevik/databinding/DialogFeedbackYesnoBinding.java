/*
 * Wraps the dialog_feedback_yesno layout so callers get its cancel, no and yes buttons as typed
 * fields instead of repeated view lookups. Either inflate overload creates the view tree and hands
 * its root to bind. bind can also be called on a tree inflated elsewhere; it looks up all three
 * buttons and builds the holder. The root and buttons are final references, so one instance stays
 * tied to one inflated tree.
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

public final class DialogFeedbackYesnoBinding implements ViewBinding {
    /**
     * Root of the inflated tree; bind casts it to LinearLayout, so a layout whose root is another
     * type fails there with ClassCastException.
     */
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final Button feedbackCancelButton;

    @NonNull
    public final Button feedbackNoButton;

    @NonNull
    public final Button feedbackYesButton;

    private DialogFeedbackYesnoBinding(@NonNull LinearLayout rootView,
            @NonNull Button feedbackCancelButton, @NonNull Button feedbackNoButton,
            @NonNull Button feedbackYesButton) {
        this.rootView = rootView;
        this.feedbackCancelButton = feedbackCancelButton;
        this.feedbackNoButton = feedbackNoButton;
        this.feedbackYesButton = feedbackYesButton;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static DialogFeedbackYesnoBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent, the root gets no layout params from a container and is not attached; use
        // the three-argument form when a container is at hand.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DialogFeedbackYesnoBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent is passed only so the layout root's parameters resolve against it, and
        // attaching is left to the next step; a true attachToParent with a null parent fails at
        // addView with NullPointerException.
        View root = inflater.inflate(R.layout.dialog_feedback_yesno, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DialogFeedbackYesnoBinding bind(@NonNull View rootView) {
        // The body of this method is generated in a way you would not otherwise write.
        int id;
        // Lookups run in field order and the first null breaks out with id still set to that
        // view's resource, so the error names only the first missing view; e.g. if the cancel
        // button is absent, the no and yes buttons are never searched.
        missingId: {
            id = R.id.feedbackCancelButton;
            Button feedbackCancelButton = ViewBindings.findChildViewById(rootView, id);
            if (feedbackCancelButton == null) {
                break missingId;
            }

            id = R.id.feedbackNoButton;
            Button feedbackNoButton = ViewBindings.findChildViewById(rootView, id);
            if (feedbackNoButton == null) {
                break missingId;
            }

            id = R.id.feedbackYesButton;
            Button feedbackYesButton = ViewBindings.findChildViewById(rootView, id);
            if (feedbackYesButton == null) {
                break missingId;
            }

            return new DialogFeedbackYesnoBinding((LinearLayout) rootView, feedbackCancelButton,
                    feedbackNoButton, feedbackYesButton);
        }
        // If only the no button is absent, the message reads "Missing required view with ID:
        // at.renvevik:id/feedbackNoButton".
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
