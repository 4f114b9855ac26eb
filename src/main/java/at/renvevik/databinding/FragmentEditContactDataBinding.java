/*
 * Holds typed references to the views of the fragment_edit_contact_data layout: two buttons, two
 * TextInputLayout wrappers, a circular progress indicator and a title under a ConstraintLayout
 * root. inflate builds the tree and passes it to bind, which checks all six ids before the private
 * constructor runs. No field of a returned binding is null, and a missing id ends in an exception
 * instead.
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

import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.google.android.material.textfield.TextInputLayout;

public final class FragmentEditContactDataBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button cancelBtn;

  /**
   * Bound as the TextInputLayout container, not the edit field inside it, so the inner field is
   * reached through this layout, for example with getEditText.
   */
  @NonNull
  public final TextInputLayout emailInputLayout;

  @NonNull
  public final TextInputLayout phoneInputLayout;

  @NonNull
  public final CircularProgressIndicator progressIndicator;

  @NonNull
  public final Button saveChangesBtn;

  @NonNull
  public final TextView screenTitle;

  private FragmentEditContactDataBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button cancelBtn, @NonNull TextInputLayout emailInputLayout,
      @NonNull TextInputLayout phoneInputLayout,
      @NonNull CircularProgressIndicator progressIndicator, @NonNull Button saveChangesBtn,
      @NonNull TextView screenTitle) {
    this.rootView = rootView;
    this.cancelBtn = cancelBtn;
    this.emailInputLayout = emailInputLayout;
    this.phoneInputLayout = phoneInputLayout;
    this.progressIndicator = progressIndicator;
    this.saveChangesBtn = saveChangesBtn;
    this.screenTitle = screenTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentEditContactDataBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentEditContactDataBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent, when given, only supplies layout parameters for the root; attaching happens in the
    // next step and needs parent to be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_edit_contact_data, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentEditContactDataBinding bind(@NonNull View rootView) {
    // The id of the view being looked up is kept so a missing one can be named.
    int id;
    // Lookups run in the order cancelBtn, emailInputLayout, phoneInputLayout, progressIndicator,
    // saveChangesBtn, screenTitle, and the first null breaks out; if both input layouts were
    // missing, only emailInputLayout would be named.
    missingId: {
      id = R.id.cancelBtn;
      Button cancelBtn = ViewBindings.findChildViewById(rootView, id);
      if (cancelBtn == null) {
        break missingId;
      }

      id = R.id.emailInputLayout;
      TextInputLayout emailInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (emailInputLayout == null) {
        break missingId;
      }

      id = R.id.phoneInputLayout;
      TextInputLayout phoneInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (phoneInputLayout == null) {
        break missingId;
      }

      id = R.id.progressIndicator;
      CircularProgressIndicator progressIndicator = ViewBindings.findChildViewById(rootView, id);
      if (progressIndicator == null) {
        break missingId;
      }

      id = R.id.saveChangesBtn;
      Button saveChangesBtn = ViewBindings.findChildViewById(rootView, id);
      if (saveChangesBtn == null) {
        break missingId;
      }

      id = R.id.screenTitle;
      TextView screenTitle = ViewBindings.findChildViewById(rootView, id);
      if (screenTitle == null) {
        break missingId;
      }

      // Reached only when all six views were found; the cast throws ClassCastException if the root
      // passed to bind is not a ConstraintLayout.
      return new FragmentEditContactDataBinding((ConstraintLayout) rootView, cancelBtn,
          emailInputLayout, phoneInputLayout, progressIndicator, saveChangesBtn, screenTitle);
    }
    // id holds the id of the lookup that failed, and getResourceName turns it into a readable name
    // for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
