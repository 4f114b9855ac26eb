/*
 * Binds the reset-password layout, a ScrollView root with six named widgets, one of them the app's
 * own WelcomeHeader view. The inflate overloads build the tree and always hand it to bind. bind
 * resolves each id in turn, and only a complete set reaches the private constructor. The first id
 * that cannot be found ends bind with a NullPointerException that names the resource.
 */
package at.renvevik.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import at.renvevik.R;
import at.renvevik.presentation.customviews.WelcomeHeader;

import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.google.android.material.textfield.TextInputLayout;

/**
 * Instances exist only through bind, so each holds non-null references into one tree.
 */
public final class FragmentResetPasswordBinding implements ViewBinding {
    @NonNull
    private final ScrollView rootView;

    @NonNull
    public final Button btnResetPassword;

    /**
     * Typed as LinearProgressIndicator, so the view under this id must be that class or a subclass
     * for the lookup's cast to succeed.
     */
    @NonNull
    public final LinearProgressIndicator lpiResetPasswordProgress;

    @NonNull
    public final TextView resetPassText;

    @NonNull
    public final TextView resetPassTitle;

    @NonNull
    public final TextInputLayout tilResetPasswordInputLayout;

    /**
     * A WelcomeHeader from the app's own package is bound like any framework widget, by id plus a
     * cast to its declared type.
     */
    @NonNull
    public final WelcomeHeader whForgotPasswordHeader;

    /**
     * Private, so bind is the sole caller and every argument reaching it has passed a null check.
     */
    private FragmentResetPasswordBinding(@NonNull ScrollView rootView,
            @NonNull Button btnResetPassword, @NonNull LinearProgressIndicator lpiResetPasswordProgress,
            @NonNull TextView resetPassText, @NonNull TextView resetPassTitle,
            @NonNull TextInputLayout tilResetPasswordInputLayout,
            @NonNull WelcomeHeader whForgotPasswordHeader) {
        this.rootView = rootView;
        this.btnResetPassword = btnResetPassword;
        this.lpiResetPasswordProgress = lpiResetPasswordProgress;
        this.resetPassText = resetPassText;
        this.resetPassTitle = resetPassTitle;
        this.tilResetPasswordInputLayout = tilResetPasswordInputLayout;
        this.whForgotPasswordHeader = whForgotPasswordHeader;
    }

    @Override
    @NonNull
    public ScrollView getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentResetPasswordBinding inflate(@NonNull LayoutInflater inflater) {
        // Passes no parent and no attaching, so the caller must add the returned ScrollView to a
        // container.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentResetPasswordBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Attach is false so the inflater returns the ScrollView itself. Attaching happens
        // afterwards with addView, which needs a non-null parent when attachToParent is true.
        View root = inflater.inflate(R.layout.fragment_reset_password, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * The root must be a ScrollView holding all six ids; any other root passes the lookups and
     * then fails at the final cast.
     */
    @NonNull
    public static FragmentResetPasswordBinding bind(@NonNull View rootView) {
        // Each lookup leaves the block with the id of the first missing view.
        int id;
        missingId: {
            // Lookup order sets the reported id. For example, if btnResetPassword and
            // whForgotPasswordHeader are both missing, only btnResetPassword is named.
            id = R.id.btnResetPassword;
            Button btnResetPassword = ViewBindings.findChildViewById(rootView, id);
            if (btnResetPassword == null) {
                break missingId;
            }

            id = R.id.lpiResetPasswordProgress;
            LinearProgressIndicator lpiResetPasswordProgress = ViewBindings.findChildViewById(rootView, id);
            if (lpiResetPasswordProgress == null) {
                break missingId;
            }

            id = R.id.resetPassText;
            TextView resetPassText = ViewBindings.findChildViewById(rootView, id);
            if (resetPassText == null) {
                break missingId;
            }

            id = R.id.resetPassTitle;
            TextView resetPassTitle = ViewBindings.findChildViewById(rootView, id);
            if (resetPassTitle == null) {
                break missingId;
            }

            id = R.id.tilResetPasswordInputLayout;
            TextInputLayout tilResetPasswordInputLayout = ViewBindings.findChildViewById(rootView, id);
            if (tilResetPasswordInputLayout == null) {
                break missingId;
            }

            id = R.id.whForgotPasswordHeader;
            // The generic lookup is cast to WelcomeHeader here, so a view of another class under
            // this id throws ClassCastException.
            WelcomeHeader whForgotPasswordHeader = ViewBindings.findChildViewById(rootView, id);
            if (whForgotPasswordHeader == null) {
                break missingId;
            }

            // Reached only when all six lookups succeeded.
            return new FragmentResetPasswordBinding((ScrollView) rootView, btnResetPassword,
                lpiResetPasswordProgress, resetPassText, resetPassTitle,
                tilResetPasswordInputLayout, whForgotPasswordHeader);
        }
        // Only a break reaches this line, so id names the first view that was not found.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
