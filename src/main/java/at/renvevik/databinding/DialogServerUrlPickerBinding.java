/*
 * Binds the dialog_server_url_picker layout: TextViews add and save, EditTexts for a new server's
 * name and URL, and a RadioGroup, under a LinearLayout root. inflate builds the tree and passes it
 * to bind. bind finds the five views in field order and wraps them with the root, or throws naming
 * the first it could not find.
 */
package at.renvevik.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import at.renvevik.R;

public final class DialogServerUrlPickerBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView add;

    @NonNull
    public final EditText newServerName;

    @NonNull
    public final EditText newServerURL;

    /**
     * The group itself is bound, not its radio buttons; any buttons inside it are reached through
     * this field.
     */
    @NonNull
    public final RadioGroup radioGroup;

    @NonNull
    public final TextView save;

    private DialogServerUrlPickerBinding(@NonNull LinearLayout rootView, @NonNull TextView add,
            @NonNull EditText newServerName, @NonNull EditText newServerURL,
            @NonNull RadioGroup radioGroup, @NonNull TextView save) {
        this.rootView = rootView;
        this.add = add;
        this.newServerName = newServerName;
        this.newServerURL = newServerURL;
        this.radioGroup = radioGroup;
        this.save = save;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static DialogServerUrlPickerBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent, the returned root has no container layout params and is attached
        // nowhere.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DialogServerUrlPickerBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating with attach false and adding below keeps the returned view the layout root
        // even when it ends up in parent; attachToParent true needs a non-null parent.
        View root = inflater.inflate(R.layout.dialog_server_url_picker, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DialogServerUrlPickerBinding bind(@NonNull View rootView) {
        // The body of this method is generated in a way you would not otherwise write.
        int id;
        // Lookups run add, newServerName, newServerURL, radioGroup, save; e.g. with add and
        // newServerName found but newServerURL absent, id is R.id.newServerURL when the block is
        // left and the last two are never searched.
        missingId: {
            id = R.id.add;
            TextView add = ViewBindings.findChildViewById(rootView, id);
            if (add == null) {
                break missingId;
            }

            id = R.id.newServerName;
            EditText newServerName = ViewBindings.findChildViewById(rootView, id);
            if (newServerName == null) {
                break missingId;
            }

            id = R.id.newServerURL;
            EditText newServerURL = ViewBindings.findChildViewById(rootView, id);
            if (newServerURL == null) {
                break missingId;
            }

            id = R.id.radioGroup;
            RadioGroup radioGroup = ViewBindings.findChildViewById(rootView, id);
            if (radioGroup == null) {
                break missingId;
            }

            id = R.id.save;
            TextView save = ViewBindings.findChildViewById(rootView, id);
            if (save == null) {
                break missingId;
            }

            return new DialogServerUrlPickerBinding((LinearLayout) rootView, add, newServerName,
                    newServerURL, radioGroup, save);
        }
        // That example yields the message "Missing required view with ID:
        // at.renvevik:id/newServerURL".
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
