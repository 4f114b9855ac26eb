/*
 * Binds the dialog_save_template layout, exposing its one EditText for a template name under a
 * LinearLayout root. The inflate overloads feed the new tree to bind, which finds the field and
 * returns the holder.
 */
package at.renvevik.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import at.renvevik.R;

public final class DialogSaveTemplateBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    /**
     * Holds the widget itself, so text typed into it is read through this field rather than stored
     * in the binding.
     */
    @NonNull
    public final EditText templateNameEditText;

    private DialogSaveTemplateBinding(@NonNull LinearLayout rootView,
            @NonNull EditText templateNameEditText) {
        this.rootView = rootView;
        this.templateNameEditText = templateNameEditText;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static DialogSaveTemplateBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DialogSaveTemplateBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflated without attaching so the binding always wraps the layout's own root; when
        // attachToParent is true the caller must supply a non-null parent.
        View root = inflater.inflate(R.layout.dialog_save_template, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DialogSaveTemplateBinding bind(@NonNull View rootView) {
        // The body of this method is generated in a way you would not otherwise write.
        int id;
        // Only one view is required, so the break can only fire for templateNameEditText.
        missingId: {
            id = R.id.templateNameEditText;
            EditText templateNameEditText = ViewBindings.findChildViewById(rootView, id);
            if (templateNameEditText == null) {
                break missingId;
            }

            // The cast assumes the layout root is a LinearLayout; any other root type throws
            // ClassCastException here.
            return new DialogSaveTemplateBinding((LinearLayout) rootView, templateNameEditText);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
