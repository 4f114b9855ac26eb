/*
 * Binds the row_recipients layout, whose root is a CheckableRelativeLayout holding an
 * InertCheckBox and a name text. bind finds chkSelected and then txtName. It returns a binding
 * only when both exist and otherwise throws a NullPointerException that names the missing id.
 */
package at.renvevik.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import at.renvevik.R;
import at.renvevik.ui.CheckableRelativeLayout;
import at.renvevik.ui.InertCheckBox;

public final class RowRecipientsBinding implements ViewBinding {
  /**
   * Typed as CheckableRelativeLayout, so getRoot gives callers that type without a cast.
   */
  @NonNull
  private final CheckableRelativeLayout rootView;

  @NonNull
  public final InertCheckBox chkSelected;

  @NonNull
  public final TextView txtName;

  private RowRecipientsBinding(@NonNull CheckableRelativeLayout rootView,
      @NonNull InertCheckBox chkSelected, @NonNull TextView txtName) {
    this.rootView = rootView;
    this.chkSelected = chkSelected;
    this.txtName = txtName;
  }

  @Override
  @NonNull
  public CheckableRelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RowRecipientsBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as a null parent with no attach.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RowRecipientsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is kept out of the inflate call and done by addView below; true with a null parent
    // throws NullPointerException.
    View root = inflater.inflate(R.layout.row_recipients, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RowRecipientsBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the exception.
    int id;
    missingId: {
      id = R.id.chkSelected;
      InertCheckBox chkSelected = ViewBindings.findChildViewById(rootView, id);
      if (chkSelected == null) {
        break missingId;
      }

      id = R.id.txtName;
      TextView txtName = ViewBindings.findChildViewById(rootView, id);
      if (txtName == null) {
        break missingId;
      }

      // The cast throws ClassCastException unless the root is a CheckableRelativeLayout.
      return new RowRecipientsBinding((CheckableRelativeLayout) rootView, chkSelected, txtName);
    }
    // If chkSelected is missing, id is R.id.chkSelected and txtName is never looked up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
