/*
 * Holds typed references to the views of the fragment_delete_user layout: four buttons, five text
 * input fields and two text views under a ConstraintLayout root. Either inflate overload builds
 * the view tree and passes its root to bind. bind looks up each required view by id and only then
 * calls the private constructor, so every public field of a returned instance is set. A layout
 * missing any of these ids makes bind throw instead of returning a partial binding, and getRoot
 * hands back the root for the caller to place on screen.
 */
package at.renvevik.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import at.renvevik.R;

import com.google.android.material.textfield.TextInputEditText;

public final class FragmentDeleteUserBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button btnDeleteUserCancelButton;

  @NonNull
  public final Button btnDeleteUserConfirmButton;

  @NonNull
  public final Button btnDeleteUserRequestCode;

  @NonNull
  public final Button btnDeleteUserResendCode;

  /**
   * The five code inputs are separate fields, each bound on its own, and bind looks them up in
   * numeric order from etDeleteUserCode1 to etDeleteUserCode5.
   */
  @NonNull
  public final TextInputEditText etDeleteUserCode1;

  @NonNull
  public final TextInputEditText etDeleteUserCode2;

  @NonNull
  public final TextInputEditText etDeleteUserCode3;

  @NonNull
  public final TextInputEditText etDeleteUserCode4;

  @NonNull
  public final TextInputEditText etDeleteUserCode5;

  @NonNull
  public final TextView tvDeleteUserInfo;

  @NonNull
  public final TextView tvDeleteUserTitle;

  /**
   * Private, so bind is the only place an instance is created, and it passes only views it has
   * already checked for null.
   */
  private FragmentDeleteUserBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button btnDeleteUserCancelButton, @NonNull Button btnDeleteUserConfirmButton,
      @NonNull Button btnDeleteUserRequestCode, @NonNull Button btnDeleteUserResendCode,
      @NonNull TextInputEditText etDeleteUserCode1, @NonNull TextInputEditText etDeleteUserCode2,
      @NonNull TextInputEditText etDeleteUserCode3, @NonNull TextInputEditText etDeleteUserCode4,
      @NonNull TextInputEditText etDeleteUserCode5, @NonNull TextView tvDeleteUserInfo,
      @NonNull TextView tvDeleteUserTitle) {
    this.rootView = rootView;
    this.btnDeleteUserCancelButton = btnDeleteUserCancelButton;
    this.btnDeleteUserConfirmButton = btnDeleteUserConfirmButton;
    this.btnDeleteUserRequestCode = btnDeleteUserRequestCode;
    this.btnDeleteUserResendCode = btnDeleteUserResendCode;
    this.etDeleteUserCode1 = etDeleteUserCode1;
    this.etDeleteUserCode2 = etDeleteUserCode2;
    this.etDeleteUserCode3 = etDeleteUserCode3;
    this.etDeleteUserCode4 = etDeleteUserCode4;
    this.etDeleteUserCode5 = etDeleteUserCode5;
    this.tvDeleteUserInfo = tvDeleteUserInfo;
    this.tvDeleteUserTitle = tvDeleteUserTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDeleteUserBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the inflater has no container to build layout parameters from, so the
    // root's layout_ attributes are not applied and the view is not attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDeleteUserBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is told not to attach even when attachToParent is true; parent only supplies
    // layout parameters here, and attaching is done by the addView below, which needs a non-null
    // parent when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_delete_user, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any addView, so a failed lookup throws with the root already added to
    // parent.
    return bind(root);
  }

  @NonNull
  public static FragmentDeleteUserBinding bind(@NonNull View rootView) {
    // The id of the view being looked up is kept so a missing one can be named.
    int id;
    // Each lookup sets id first and breaks out of this labeled block on null, so the code after
    // the block runs only for a missing view; if etDeleteUserCode3 is absent, the seven views
    // found before it are dropped, the last four are never searched, and the message names
    // etDeleteUserCode3.
    missingId: {
      id = R.id.btnDeleteUserCancelButton;
      Button btnDeleteUserCancelButton = ViewBindings.findChildViewById(rootView, id);
      if (btnDeleteUserCancelButton == null) {
        break missingId;
      }

      id = R.id.btnDeleteUserConfirmButton;
      Button btnDeleteUserConfirmButton = ViewBindings.findChildViewById(rootView, id);
      if (btnDeleteUserConfirmButton == null) {
        break missingId;
      }

      id = R.id.btnDeleteUserRequestCode;
      Button btnDeleteUserRequestCode = ViewBindings.findChildViewById(rootView, id);
      if (btnDeleteUserRequestCode == null) {
        break missingId;
      }

      id = R.id.btnDeleteUserResendCode;
      Button btnDeleteUserResendCode = ViewBindings.findChildViewById(rootView, id);
      if (btnDeleteUserResendCode == null) {
        break missingId;
      }

      id = R.id.etDeleteUserCode1;
      TextInputEditText etDeleteUserCode1 = ViewBindings.findChildViewById(rootView, id);
      if (etDeleteUserCode1 == null) {
        break missingId;
      }

      id = R.id.etDeleteUserCode2;
      TextInputEditText etDeleteUserCode2 = ViewBindings.findChildViewById(rootView, id);
      if (etDeleteUserCode2 == null) {
        break missingId;
      }

      id = R.id.etDeleteUserCode3;
      TextInputEditText etDeleteUserCode3 = ViewBindings.findChildViewById(rootView, id);
      if (etDeleteUserCode3 == null) {
        break missingId;
      }

      id = R.id.etDeleteUserCode4;
      TextInputEditText etDeleteUserCode4 = ViewBindings.findChildViewById(rootView, id);
      if (etDeleteUserCode4 == null) {
        break missingId;
      }

      id = R.id.etDeleteUserCode5;
      TextInputEditText etDeleteUserCode5 = ViewBindings.findChildViewById(rootView, id);
      if (etDeleteUserCode5 == null) {
        break missingId;
      }

      id = R.id.tvDeleteUserInfo;
      TextView tvDeleteUserInfo = ViewBindings.findChildViewById(rootView, id);
      if (tvDeleteUserInfo == null) {
        break missingId;
      }

      id = R.id.tvDeleteUserTitle;
      TextView tvDeleteUserTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvDeleteUserTitle == null) {
        break missingId;
      }

      // The cast assumes the root is a ConstraintLayout; a root of another type throws
      // ClassCastException here, after all eleven lookups have succeeded.
      return new FragmentDeleteUserBinding((ConstraintLayout) rootView,
          btnDeleteUserCancelButton, btnDeleteUserConfirmButton, btnDeleteUserRequestCode,
          btnDeleteUserResendCode, etDeleteUserCode1, etDeleteUserCode2, etDeleteUserCode3,
          etDeleteUserCode4, etDeleteUserCode5, tvDeleteUserInfo, tvDeleteUserTitle);
    }
    // id still holds the failed lookup's value, so the message names it in package:type/entry
    // form, for example "Missing required view with ID: at.renvevik:id/tvDeleteUserTitle".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
