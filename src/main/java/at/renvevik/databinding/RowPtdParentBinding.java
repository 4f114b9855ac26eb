/*
 * Binds the row_ptd_parent layout: a LinearLayout row with a day-and-time text and a RecyclerView.
 * inflate builds the row, and bind checks recyclerview then txtDayAndTime. It returns a binding
 * only when both exist and otherwise throws a NullPointerException naming the missing id.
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

public final class RowPtdParentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Named recyclerview in lower case and looked up by R.id.recyclerview, a different id from the
   * R.id.recyclerView used by the other row bindings.
   */
  @NonNull
  public final RecyclerView recyclerview;

  @NonNull
  public final TextView txtDayAndTime;

  private RowPtdParentBinding(@NonNull LinearLayout rootView, @NonNull RecyclerView recyclerview,
      @NonNull TextView txtDayAndTime) {
    this.rootView = rootView;
    this.recyclerview = recyclerview;
    this.txtDayAndTime = txtDayAndTime;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RowPtdParentBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and without attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RowPtdParentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is handled by the addView below; true with a null parent throws
    // NullPointerException.
    View root = inflater.inflate(R.layout.row_ptd_parent, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RowPtdParentBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the exception.
    int id;
    missingId: {
      id = R.id.recyclerview;
      RecyclerView recyclerview = ViewBindings.findChildViewById(rootView, id);
      if (recyclerview == null) {
        break missingId;
      }

      id = R.id.txtDayAndTime;
      TextView txtDayAndTime = ViewBindings.findChildViewById(rootView, id);
      if (txtDayAndTime == null) {
        break missingId;
      }

      // The cast requires a LinearLayout root, else ClassCastException.
      return new RowPtdParentBinding((LinearLayout) rootView, recyclerview, txtDayAndTime);
    }
    // id holds R.id.txtDayAndTime when only the text is missing, since the list lookup passed
    // first.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
