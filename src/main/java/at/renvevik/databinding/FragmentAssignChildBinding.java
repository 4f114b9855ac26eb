/*
 * Gives typed access to the five views of the fragment_assign_child layout, whose root is a
 * ConstraintLayout: a username field, a password field, a description text, a linear progress
 * indicator and a completion button. Each inflate overload builds the view tree from the layout
 * resource and passes its root to bind. bind resolves every ID in a fixed order and creates the
 * binding only when all five views are found. Otherwise it reports the first missing ID by name.
 */
package at.renvevik.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import at.renvevik.R;

import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.google.android.material.textfield.TextInputEditText;

public final class FragmentAssignChildBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button btnAssignChildComplete;

  @NonNull
  public final TextInputEditText etAssignChildPasswordField;

  @NonNull
  public final EditText etAssignChildUsernameField;

  @NonNull
  public final LinearProgressIndicator lpiAssignChildProgress;

  @NonNull
  public final TextView tvAssignChildDescription;

  /**
   * Called only from bind, after every lookup has returned a non-null view. That is why every
   * field can be marked NonNull.
   */
  private FragmentAssignChildBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button btnAssignChildComplete, @NonNull TextInputEditText etAssignChildPasswordField,
      @NonNull EditText etAssignChildUsernameField,
      @NonNull LinearProgressIndicator lpiAssignChildProgress,
      @NonNull TextView tvAssignChildDescription) {
    this.rootView = rootView;
    this.btnAssignChildComplete = btnAssignChildComplete;
    this.etAssignChildPasswordField = etAssignChildPasswordField;
    this.etAssignChildUsernameField = etAssignChildUsernameField;
    this.lpiAssignChildProgress = lpiAssignChildProgress;
    this.tvAssignChildDescription = tvAssignChildDescription;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAssignChildBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses no parent and no attachment, so the root comes back without layout params from a
    // container. It must be added or set as content by the caller.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAssignChildBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false and adding the view by hand keeps the returned root the same as the inflated
    // view in both cases. A true attachToParent with a null parent fails at addView.
    View root = inflater.inflate(R.layout.fragment_assign_child, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAssignChildBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; a missing one jumps to the error below.
    int id;
    missingId: {
      id = R.id.btnAssignChildComplete;
      Button btnAssignChildComplete = ViewBindings.findChildViewById(rootView, id);
      if (btnAssignChildComplete == null) {
        break missingId;
      }

      id = R.id.etAssignChildPasswordField;
      // The password field is looked up as a TextInputEditText while the username uses a plain
      // EditText. A view of an incompatible type under this ID fails with a ClassCastException at
      // this assignment rather than returning null.
      TextInputEditText etAssignChildPasswordField = ViewBindings.findChildViewById(rootView, id);
      if (etAssignChildPasswordField == null) {
        break missingId;
      }

      id = R.id.etAssignChildUsernameField;
      EditText etAssignChildUsernameField = ViewBindings.findChildViewById(rootView, id);
      if (etAssignChildUsernameField == null) {
        break missingId;
      }

      id = R.id.lpiAssignChildProgress;
      LinearProgressIndicator lpiAssignChildProgress = ViewBindings.findChildViewById(rootView, id);
      if (lpiAssignChildProgress == null) {
        break missingId;
      }

      id = R.id.tvAssignChildDescription;
      TextView tvAssignChildDescription = ViewBindings.findChildViewById(rootView, id);
      if (tvAssignChildDescription == null) {
        break missingId;
      }

      // rootView is cast to ConstraintLayout only here, after all five lookups have passed. A
      // layout whose root is another type throws a ClassCastException instead of the missing-view
      // error.
      return new FragmentAssignChildBinding((ConstraintLayout) rootView, btnAssignChildComplete,
          etAssignChildPasswordField, etAssignChildUsernameField, lpiAssignChildProgress,
          tvAssignChildDescription);
    }
    // Reached only through a break, with id left at the failed lookup. If lpiAssignChildProgress
    // is missing, the description lookup never runs, and the message ends with that progress
    // indicator's entry name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
