/*
 * Binds the row_ptd_admin_ptd_teachers layout, a LinearLayout row with a teacher name text and a
 * RecyclerView. bind looks up the RecyclerView first and then the name, so when both are missing
 * the exception names recyclerView.
 */
package at.renvevik.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import at.renvevik.R;

public final class RowPtdAdminPtdTeachersBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Found by R.id.recyclerView, the same id name RowPtdAdminBinding uses; each binding searches
   * under its own root.
   */
  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final TextView teacherName;

  private RowPtdAdminPtdTeachersBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView recyclerView, @NonNull TextView teacherName) {
    this.rootView = rootView;
    this.recyclerView = recyclerView;
    this.teacherName = teacherName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RowPtdAdminPtdTeachersBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attach.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RowPtdAdminPtdTeachersBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflated unattached; attaching is done below and needs a non-null parent.
    View root = inflater.inflate(R.layout.row_ptd_admin_ptd_teachers, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RowPtdAdminPtdTeachersBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the exception.
    int id;
    missingId: {
      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.teacherName;
      TextView teacherName = ViewBindings.findChildViewById(rootView, id);
      if (teacherName == null) {
        break missingId;
      }

      // Needs a LinearLayout root, else ClassCastException.
      return new RowPtdAdminPtdTeachersBinding((LinearLayout) rootView, recyclerView, teacherName);
    }
    // Example: a root with recyclerView but no teacherName gives id R.id.teacherName here.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
