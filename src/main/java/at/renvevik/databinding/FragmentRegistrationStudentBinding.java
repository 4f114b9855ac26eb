/*
 * Connects the student registration layout's view tree to fifteen typed widget references under a
 * LinearLayout root. The inflate overloads create the tree and pass it to bind; a caller can also
 * give bind a tree it already has. bind walks the ids in a fixed order, and only a complete set of
 * views reaches the private constructor. The first id that cannot be found becomes a
 * NullPointerException carrying that id's resource name.
 */
package at.renvevik.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import at.renvevik.R;

import com.google.android.material.textfield.TextInputEditText;

/**
 * Built only by bind, so any instance callers hold has every widget field set to a real view from
 * the same tree.
 */
public final class FragmentRegistrationStudentBinding implements ViewBinding {
    /**
     * Private root, returned by getRoot typed as LinearLayout, which is also the type bind casts
     * the incoming root to.
     */
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final Button btnRegister;

    @NonNull
    public final EditText email;

    /**
     * firstName, lastName and gender are bound as plain TextView, so the layout may use any
     * TextView subclass for them, including an edit field.
     */
    @NonNull
    public final TextView firstName;

    @NonNull
    public final ScrollView firstStep;

    @NonNull
    public final TextView gender;

    @NonNull
    public final TextView lastName;

    @NonNull
    public final EditText phone;

    @NonNull
    public final Button saveAndContinue;

    @NonNull
    public final LinearLayout secondStep;

    @NonNull
    public final Spinner spnRegistrationUserLanguage;

    @NonNull
    public final CheckBox termsOfUseAgreement;

    @NonNull
    public final TextView termsOfUseAgreementText;

    /**
     * The password fields are typed TextInputEditText, so the views under these ids must be that
     * class or a subclass, or the lookup's cast fails.
     */
    @NonNull
    public final TextInputEditText txtPassword;

    @NonNull
    public final TextInputEditText txtPasswordConfirm;

    /**
     * wrongName is as mandatory as every other field: bind stops if this id is missing, even
     * though it is looked up last.
     */
    @NonNull
    public final TextView wrongName;

    /**
     * Private, so bind alone creates instances, after every argument has passed its null check.
     */
    private FragmentRegistrationStudentBinding(
        @NonNull
        LinearLayout rootView,
        @NonNull
        Button btnRegister,
        @NonNull
        EditText email,
        @NonNull
        TextView firstName,
        @NonNull
        ScrollView firstStep,
        @NonNull
        TextView gender,
        @NonNull
        TextView lastName,
        @NonNull
        EditText phone,
        @NonNull
        Button saveAndContinue,
        @NonNull
        LinearLayout secondStep,
        @NonNull
        Spinner spnRegistrationUserLanguage,
        @NonNull
        CheckBox termsOfUseAgreement,
        @NonNull
        TextView termsOfUseAgreementText,
        @NonNull
        TextInputEditText txtPassword,
        @NonNull
        TextInputEditText txtPasswordConfirm,
        @NonNull
        TextView wrongName
    ) {
        this.rootView = rootView;
        this.btnRegister = btnRegister;
        this.email = email;
        this.firstName = firstName;
        this.firstStep = firstStep;
        this.gender = gender;
        this.lastName = lastName;
        this.phone = phone;
        this.saveAndContinue = saveAndContinue;
        this.secondStep = secondStep;
        this.spnRegistrationUserLanguage = spnRegistrationUserLanguage;
        this.termsOfUseAgreement = termsOfUseAgreement;
        this.termsOfUseAgreementText = termsOfUseAgreementText;
        this.txtPassword = txtPassword;
        this.txtPasswordConfirm = txtPasswordConfirm;
        this.wrongName = wrongName;
    }

    /**
     * Returns the exact object bind received, already narrowed to LinearLayout.
     */
    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentRegistrationStudentBinding inflate(@NonNull LayoutInflater inflater) {
        // Shortcut with no parent, so the caller must add the returned root to a container itself.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentRegistrationStudentBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Attach is fixed at false so the inflater returns the new root instead of the parent.
        // When the caller asks for attaching, addView does it afterwards.
        View root = inflater.inflate(R.layout.fragment_registration_student, parent, false);
        // With attachToParent true, parent must be non-null, since addView is called on it
        // unguarded.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * The passed root must be a LinearLayout that contains all fifteen ids; any other root type
     * fails at the final cast after the lookups.
     */
    @NonNull
    public static FragmentRegistrationStudentBinding bind(@NonNull View rootView) {
        // Each lookup leaves the block with the id of the first missing view.
        int id;
        missingId: {
            // The order of these lookups decides the reported id. For example, with both email and
            // phone absent, the block exits at email, which comes first, and phone is never
            // checked.
            id = R.id.btnRegister;
            // The generic result is cast to this local's declared type. A view with the right id
            // but the wrong class throws ClassCastException here rather than being treated as
            // missing.
            Button btnRegister = ViewBindings.findChildViewById(rootView, id);
            if (btnRegister == null) {
                break missingId;
            }

            id = R.id.email;
            EditText email = ViewBindings.findChildViewById(rootView, id);
            if (email == null) {
                break missingId;
            }

            id = R.id.firstName;
            TextView firstName = ViewBindings.findChildViewById(rootView, id);
            if (firstName == null) {
                break missingId;
            }

            id = R.id.firstStep;
            ScrollView firstStep = ViewBindings.findChildViewById(rootView, id);
            if (firstStep == null) {
                break missingId;
            }

            id = R.id.gender;
            TextView gender = ViewBindings.findChildViewById(rootView, id);
            if (gender == null) {
                break missingId;
            }

            id = R.id.lastName;
            TextView lastName = ViewBindings.findChildViewById(rootView, id);
            if (lastName == null) {
                break missingId;
            }

            id = R.id.phone;
            EditText phone = ViewBindings.findChildViewById(rootView, id);
            if (phone == null) {
                break missingId;
            }

            id = R.id.saveAndContinue;
            Button saveAndContinue = ViewBindings.findChildViewById(rootView, id);
            if (saveAndContinue == null) {
                break missingId;
            }

            id = R.id.secondStep;
            LinearLayout secondStep = ViewBindings.findChildViewById(rootView, id);
            if (secondStep == null) {
                break missingId;
            }

            id = R.id.spnRegistrationUserLanguage;
            Spinner spnRegistrationUserLanguage = ViewBindings.findChildViewById(rootView, id);
            if (spnRegistrationUserLanguage == null) {
                break missingId;
            }

            id = R.id.termsOfUseAgreement;
            CheckBox termsOfUseAgreement = ViewBindings.findChildViewById(rootView, id);
            if (termsOfUseAgreement == null) {
                break missingId;
            }

            id = R.id.termsOfUseAgreementText;
            TextView termsOfUseAgreementText = ViewBindings.findChildViewById(rootView, id);
            if (termsOfUseAgreementText == null) {
                break missingId;
            }

            id = R.id.txtPassword;
            TextInputEditText txtPassword = ViewBindings.findChildViewById(rootView, id);
            if (txtPassword == null) {
                break missingId;
            }

            id = R.id.txtPasswordConfirm;
            TextInputEditText txtPasswordConfirm = ViewBindings.findChildViewById(rootView, id);
            if (txtPasswordConfirm == null) {
                break missingId;
            }

            id = R.id.wrongName;
            TextView wrongName = ViewBindings.findChildViewById(rootView, id);
            if (wrongName == null) {
                break missingId;
            }

            // Reached only after all fifteen lookups found a view, so every constructor argument
            // is non-null.
            return new FragmentRegistrationStudentBinding((LinearLayout) rootView, btnRegister,
                email, firstName, firstStep, gender, lastName, phone, saveAndContinue, secondStep,
                spnRegistrationUserLanguage, termsOfUseAgreement, termsOfUseAgreementText,
                txtPassword, txtPasswordConfirm, wrongName);
        }
        // Only a break leads here, leaving id set to the first unresolved id. Its resource name
        // goes into the exception message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
