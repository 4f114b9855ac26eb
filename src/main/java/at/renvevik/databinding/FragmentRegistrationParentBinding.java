/*
 * Gives typed access to the eighteen named widgets of the parent registration layout, so callers
 * never look them up by id themselves. Both inflate methods end in bind, and a caller can also
 * pass an already inflated tree straight to bind. bind resolves every id in a fixed order and
 * builds an instance only after all of them are found, so a returned binding never holds a null
 * field. If any id is absent, the lookups stop and a NullPointerException names that id's
 * resource.
 */
package at.renvevik.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import at.renvevik.R;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

/**
 * Instances come only from bind through the private constructor, so each one wraps a single fully
 * resolved tree. The references are fixed at construction, but the widgets they point to stay
 * mutable and belong to the view hierarchy.
 */
public final class FragmentRegistrationParentBinding implements ViewBinding {
    /**
     * Root of the bound tree, kept private and handed out only through getRoot with its concrete
     * RelativeLayout type.
     */
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final Button btnRegister;

    @NonNull
    public final CheckBox chkAgreeTerms;

    @NonNull
    public final TextView chkAgreeTermsText;

    /**
     * firstStep and secondStep are resolved in the same pass no matter which one is visible, so
     * the layout must contain both ids or bind fails.
     */
    @NonNull
    public final ScrollView firstStep;

    @NonNull
    public final ImageView registrationLogo;

    @NonNull
    public final Button saveAndContinue;

    @NonNull
    public final LinearLayout secondStep;

    @NonNull
    public final Spinner spnRegistrationUserLanguage;

    @NonNull
    public final Spinner spnRelationship;

    @NonNull
    public final TextView txtChild;

    @NonNull
    public final EditText txtEmail;

    @NonNull
    public final EditText txtFirstname;

    @NonNull
    public final EditText txtLastname;

    /**
     * The two TextInputLayout fields below are looked up by their own ids, separately from these
     * edit fields, so the layout needs all four password ids present.
     */
    @NonNull
    public final TextInputEditText txtPassword;

    @NonNull
    public final TextInputEditText txtPasswordConfirm;

    @NonNull
    public final TextInputLayout txtPasswordConfirmLayout;

    @NonNull
    public final TextInputLayout txtPasswordLayout;

    @NonNull
    public final EditText txtPhone;

    /**
     * Private, so bind is the only caller and every argument has already passed its null check
     * before it is stored.
     */
    private FragmentRegistrationParentBinding(
        @NonNull
        RelativeLayout rootView,
        @NonNull
        Button btnRegister,
        @NonNull
        CheckBox chkAgreeTerms,
        @NonNull
        TextView chkAgreeTermsText,
        @NonNull
        ScrollView firstStep,
        @NonNull
        ImageView registrationLogo,
        @NonNull
        Button saveAndContinue,
        @NonNull
        LinearLayout secondStep,
        @NonNull
        Spinner spnRegistrationUserLanguage,
        @NonNull
        Spinner spnRelationship,
        @NonNull
        TextView txtChild,
        @NonNull
        EditText txtEmail,
        @NonNull
        EditText txtFirstname,
        @NonNull
        EditText txtLastname,
        @NonNull
        TextInputEditText txtPassword,
        @NonNull
        TextInputEditText txtPasswordConfirm,
        @NonNull
        TextInputLayout txtPasswordConfirmLayout,
        @NonNull
        TextInputLayout txtPasswordLayout,
        @NonNull
        EditText txtPhone
    ) {
        this.rootView = rootView;
        this.btnRegister = btnRegister;
        this.chkAgreeTerms = chkAgreeTerms;
        this.chkAgreeTermsText = chkAgreeTermsText;
        this.firstStep = firstStep;
        this.registrationLogo = registrationLogo;
        this.saveAndContinue = saveAndContinue;
        this.secondStep = secondStep;
        this.spnRegistrationUserLanguage = spnRegistrationUserLanguage;
        this.spnRelationship = spnRelationship;
        this.txtChild = txtChild;
        this.txtEmail = txtEmail;
        this.txtFirstname = txtFirstname;
        this.txtLastname = txtLastname;
        this.txtPassword = txtPassword;
        this.txtPasswordConfirm = txtPasswordConfirm;
        this.txtPasswordConfirmLayout = txtPasswordConfirmLayout;
        this.txtPasswordLayout = txtPasswordLayout;
        this.txtPhone = txtPhone;
    }

    /**
     * Narrows the ViewBinding return type from View to RelativeLayout; it is the same object bind
     * received and cast.
     */
    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentRegistrationParentBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent and no attaching, so the root's own layout_ attributes are not
        // turned into layout params until some container adds it.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentRegistrationParentBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent is passed only so the root's layout params are resolved against it. Attaching
        // stays false here so the inflater returns the inflated root rather than the parent, which
        // is what bind needs.
        View root = inflater.inflate(R.layout.fragment_registration_parent, parent, false);
        // A true attachToParent requires a non-null parent, because addView is called on it
        // directly with no check.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Works on any tree whose root is a RelativeLayout containing all eighteen ids. Another root
     * type passes every lookup and then fails at the final cast with ClassCastException.
     */
    @NonNull
    public static FragmentRegistrationParentBinding bind(@NonNull View rootView) {
        // Each lookup leaves the block with the id of the first missing view.
        int id;
        missingId: {
            // Lookup order decides which id is reported. For example, if txtEmail and txtPhone are
            // both absent, the block exits at txtEmail, and only that name appears in the message.
            id = R.id.btnRegister;
            // The declared type of the local sets the cast of the generic result. A view that
            // carries this id but has another class fails with ClassCastException here instead of
            // yielding null.
            Button btnRegister = ViewBindings.findChildViewById(rootView, id);
            if (btnRegister == null) {
                break missingId;
            }

            id = R.id.chkAgreeTerms;
            CheckBox chkAgreeTerms = ViewBindings.findChildViewById(rootView, id);
            if (chkAgreeTerms == null) {
                break missingId;
            }

            id = R.id.chkAgreeTermsText;
            TextView chkAgreeTermsText = ViewBindings.findChildViewById(rootView, id);
            if (chkAgreeTermsText == null) {
                break missingId;
            }

            id = R.id.firstStep;
            ScrollView firstStep = ViewBindings.findChildViewById(rootView, id);
            if (firstStep == null) {
                break missingId;
            }

            id = R.id.registrationLogo;
            ImageView registrationLogo = ViewBindings.findChildViewById(rootView, id);
            if (registrationLogo == null) {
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

            id = R.id.spnRelationship;
            Spinner spnRelationship = ViewBindings.findChildViewById(rootView, id);
            if (spnRelationship == null) {
                break missingId;
            }

            id = R.id.txtChild;
            TextView txtChild = ViewBindings.findChildViewById(rootView, id);
            if (txtChild == null) {
                break missingId;
            }

            id = R.id.txtEmail;
            EditText txtEmail = ViewBindings.findChildViewById(rootView, id);
            if (txtEmail == null) {
                break missingId;
            }

            id = R.id.txtFirstname;
            EditText txtFirstname = ViewBindings.findChildViewById(rootView, id);
            if (txtFirstname == null) {
                break missingId;
            }

            id = R.id.txtLastname;
            EditText txtLastname = ViewBindings.findChildViewById(rootView, id);
            if (txtLastname == null) {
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

            id = R.id.txtPasswordConfirmLayout;
            TextInputLayout txtPasswordConfirmLayout = ViewBindings.findChildViewById(rootView, id);
            if (txtPasswordConfirmLayout == null) {
                break missingId;
            }

            id = R.id.txtPasswordLayout;
            TextInputLayout txtPasswordLayout = ViewBindings.findChildViewById(rootView, id);
            if (txtPasswordLayout == null) {
                break missingId;
            }

            id = R.id.txtPhone;
            EditText txtPhone = ViewBindings.findChildViewById(rootView, id);
            if (txtPhone == null) {
                break missingId;
            }

            // Reached only when all eighteen lookups returned a view. The root needs no id lookup;
            // it is only cast to its declared type.
            return new FragmentRegistrationParentBinding((RelativeLayout) rootView, btnRegister,
                chkAgreeTerms, chkAgreeTermsText, firstStep, registrationLogo, saveAndContinue,
                secondStep, spnRegistrationUserLanguage, spnRelationship, txtChild, txtEmail,
                txtFirstname, txtLastname, txtPassword, txtPasswordConfirm,
                txtPasswordConfirmLayout, txtPasswordLayout, txtPhone);
        }
        // This line is reached only through a break, so id still holds the first id whose lookup
        // returned null. getResourceName expands it into the full package-qualified name for the
        // message.
        String missingId = rootView.getResources().getResourceName(id);
        // An unchecked exception, so neither inflate nor bind declares this failure; it surfaces
        // wherever the binding is first created.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
