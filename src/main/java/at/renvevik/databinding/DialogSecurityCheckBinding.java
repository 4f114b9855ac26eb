/*
 * Binds the dialog_security_check layout: a confirm button and a Material TextInputLayout under a
 * LinearLayout root. inflate builds the tree, and bind finds the button and then the input layout
 * before wrapping them. A missing view ends in an exception naming it.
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

import com.google.android.material.textfield.TextInputLayout;

public final class DialogSecurityCheckBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final Button securityConfirmBtn;

    /**
     * Typed as the TextInputLayout container, not its inner EditText; the entered text is reached
     * through this container, e.g. getEditText().
     */
    @NonNull
    public final TextInputLayout securityPassField;

    private DialogSecurityCheckBinding(@NonNull LinearLayout rootView,
            @NonNull Button securityConfirmBtn,
            @NonNull TextInputLayout securityPassField) {
        this.rootView = rootView;
        this.securityConfirmBtn = securityConfirmBtn;
        this.securityPassField = securityPassField;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static DialogSecurityCheckBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DialogSecurityCheckBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing parent lets the root's layout attributes resolve against it; attaching is done
        // by addView below, which requires a non-null parent when attachToParent is true.
        View root = inflater.inflate(R.layout.dialog_security_check, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DialogSecurityCheckBinding bind(@NonNull View rootView) {
        // The body of this method is generated in a way you would not otherwise write.
        int id;
        // The button is looked up first, so with both views missing the exception names
        // securityConfirmBtn; with only the field missing, it names securityPassField.
        missingId: {
            id = R.id.securityConfirmBtn;
            Button securityConfirmBtn = ViewBindings.findChildViewById(rootView, id);
            if (securityConfirmBtn == null) {
                break missingId;
            }

            id = R.id.securityPassField;
            // The found view is cast to the declared type at this assignment, so a view with this
            // id that is not a TextInputLayout fails with ClassCastException.
            TextInputLayout securityPassField = ViewBindings.findChildViewById(rootView, id);
            if (securityPassField == null) {
                break missingId;
            }

            return new DialogSecurityCheckBinding((LinearLayout) rootView, securityConfirmBtn,
                    securityPassField);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
