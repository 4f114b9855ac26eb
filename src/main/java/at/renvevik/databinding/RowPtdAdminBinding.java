/*
 * Binds the row_ptd_admin layout: a LinearLayout row with a date-time text, a status text and a
 * RecyclerView. inflate creates the views and passes the root to bind. bind checks the three ids
 * in order and either builds the binding or throws a NullPointerException naming the first missing
 * id.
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

public final class RowPtdAdminBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView dateTime;

  @NonNull
  public final TextView ptdInfoByStatus;

  /**
   * Each bound row carries its own RecyclerView instance, found under that row's root.
   */
  @NonNull
  public final RecyclerView recyclerView;

  private RowPtdAdminBinding(@NonNull LinearLayout rootView, @NonNull TextView dateTime,
      @NonNull TextView ptdInfoByStatus, @NonNull RecyclerView recyclerView) {
    this.rootView = rootView;
    this.dateTime = dateTime;
    this.ptdInfoByStatus = ptdInfoByStatus;
    this.recyclerView = recyclerView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RowPtdAdminBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent: the row is inflated detached and without container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RowPtdAdminBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is given only for layout params; a true attachToParent with a null parent fails
    // at addView with NullPointerException.
    View root = inflater.inflate(R.layout.row_ptd_admin, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RowPtdAdminBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the exception.
    int id;
    missingId: {
      id = R.id.dateTime;
      TextView dateTime = ViewBindings.findChildViewById(rootView, id);
      if (dateTime == null) {
        break missingId;
      }

      id = R.id.ptdInfoByStatus;
      TextView ptdInfoByStatus = ViewBindings.findChildViewById(rootView, id);
      if (ptdInfoByStatus == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      // Reached only after all three lookups return non-null; a root that is not a LinearLayout
      // throws ClassCastException here.
      return new RowPtdAdminBinding((LinearLayout) rootView, dateTime, ptdInfoByStatus,
          recyclerView);
    }
    // id is whichever lookup broke out. For example, it is R.id.ptdInfoByStatus if the status text
    // is absent, and recyclerView is then never looked up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
