/*
 * Gives typed access to the password-change form in the fragment_change_password layout, whose
 * root is a ScrollView: three text input containers, an icon text view and a submit button.
 * inflate builds the view tree and hands its root to bind. bind checks the five IDs one after
 * another and builds the binding only when all are present. The first absent ID is reported by its
 * resource name in a NullPointerException.
 */
package at.renvevik.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import at.renvevik.R;

import com.google.android.material.textfield.TextInputLayout;
import com.joanzapata.iconify.widget.IconTextView;

/**
 * The password fields are bound as TextInputLayout containers, not as the edit texts inside them,
 * so these references point at the wrappers.
 */
public final class FragmentChangePasswordBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final Button btnChangePassword;

  @NonNull
  public final TextInputLayout txtCurrentPassword;

  @NonNull
  public final IconTextView txtEnvelope;

  @NonNull
  public final TextInputLayout txtNewPassword;

  @NonNull
  public final TextInputLayout txtNewPasswordConfirm;

  /**
   * Private, so the only path to an instance is bind after all five lookups have succeeded. Each
   * argument is stored unchanged.
   */
  private FragmentChangePasswordBinding(@NonNull ScrollView rootView,
      @NonNull Button btnChangePassword, @NonNull TextInputLayout txtCurrentPassword,
      @NonNull IconTextView txtEnvelope, @NonNull TextInputLayout txtNewPassword,
      @NonNull TextInputLayout txtNewPasswordConfirm) {
    this.rootView = rootView;
    this.btnChangePassword = btnChangePassword;
    this.txtCurrentPassword = txtCurrentPassword;
    this.txtEnvelope = txtEnvelope;
    this.txtNewPassword = txtNewPassword;
    this.txtNewPasswordConfirm = txtNewPasswordConfirm;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentChangePasswordBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for inflating with no parent and no attachment, which returns a root the caller
    // must place.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentChangePasswordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false is always passed to the inflater, and attachment is done by addView only when
    // requested. A non-null parent here only supplies layout params to the inflated root.
    View root = inflater.inflate(R.layout.fragment_change_password, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentChangePasswordBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; a missing one jumps to the error below.
    int id;
    missingId: {
      id = R.id.btnChangePassword;
      Button btnChangePassword = ViewBindings.findChildViewById(rootView, id);
      if (btnChangePassword == null) {
        break missingId;
      }

      // The three TextInputLayout lookups are checked in the order current, new, confirm after the
      // envelope icon. That order fixes which one is reported if several are missing.
      id = R.id.txtCurrentPassword;
      TextInputLayout txtCurrentPassword = ViewBindings.findChildViewById(rootView, id);
      if (txtCurrentPassword == null) {
        break missingId;
      }

      id = R.id.txtEnvelope;
      IconTextView txtEnvelope = ViewBindings.findChildViewById(rootView, id);
      if (txtEnvelope == null) {
        break missingId;
      }

      id = R.id.txtNewPassword;
      TextInputLayout txtNewPassword = ViewBindings.findChildViewById(rootView, id);
      if (txtNewPassword == null) {
        break missingId;
      }

      id = R.id.txtNewPasswordConfirm;
      TextInputLayout txtNewPasswordConfirm = ViewBindings.findChildViewById(rootView, id);
      if (txtNewPasswordConfirm == null) {
        break missingId;
      }

      // The root is cast to ScrollView here. A layout with another root type fails with
      // ClassCastException only after all children have been found.
      return new FragmentChangePasswordBinding((ScrollView) rootView, btnChangePassword,
          txtCurrentPassword, txtEnvelope, txtNewPassword, txtNewPasswordConfirm);
    }
    // Entered only through a break. If txtNewPasswordConfirm is the only missing view, the four
    // earlier lookups succeed and the message names that entry.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
