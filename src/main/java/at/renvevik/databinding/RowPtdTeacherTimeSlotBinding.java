/*
 * Binds the row_ptd_teacher_time_slot layout, a LinearLayout row with a parent-name text and a
 * time text. bind finds parentName then time and builds the binding only if both exist; otherwise
 * a NullPointerException names the first missing id.
 */
package at.renvevik.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import at.renvevik.R;

public final class RowPtdTeacherTimeSlotBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView parentName;

  @NonNull
  public final TextView time;

  private RowPtdTeacherTimeSlotBinding(@NonNull LinearLayout rootView,
      @NonNull TextView parentName, @NonNull TextView time) {
    this.rootView = rootView;
    this.parentName = parentName;
    this.time = time;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RowPtdTeacherTimeSlotBinding inflate(@NonNull LayoutInflater inflater) {
    // Null parent and no attach, so no container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RowPtdTeacherTimeSlotBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so bind gets the layout root; a true attachToParent with a null parent
    // throws NullPointerException at addView.
    View root = inflater.inflate(R.layout.row_ptd_teacher_time_slot, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RowPtdTeacherTimeSlotBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the exception.
    int id;
    missingId: {
      id = R.id.parentName;
      TextView parentName = ViewBindings.findChildViewById(rootView, id);
      if (parentName == null) {
        break missingId;
      }

      id = R.id.time;
      TextView time = ViewBindings.findChildViewById(rootView, id);
      if (time == null) {
        break missingId;
      }

      // Requires a LinearLayout root, else ClassCastException.
      return new RowPtdTeacherTimeSlotBinding((LinearLayout) rootView, parentName, time);
    }
    // With parentName present and time missing, id is R.id.time; with both missing it is
    // R.id.parentName.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
