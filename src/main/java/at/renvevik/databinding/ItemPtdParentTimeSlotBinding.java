/*
 * Binds the item_ptd_parent_time_slot layout, exposing a dropdown and a student-name text beside
 * their linear root. The one-argument inflate delegates with no parent. The three-argument one
 * inflates, optionally attaches, then calls bind, which also works on a view inflated elsewhere.
 */
package at.renvevik.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import at.renvevik.R;

public final class ItemPtdParentTimeSlotBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Spinner spnTimeslot;

  @NonNull
  public final TextView txtStudentName;

  private ItemPtdParentTimeSlotBinding(@NonNull LinearLayout rootView,
      @NonNull Spinner spnTimeslot, @NonNull TextView txtStudentName) {
    this.rootView = rootView;
    this.spnTimeslot = spnTimeslot;
    this.txtStudentName = txtStudentName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemPtdParentTimeSlotBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemPtdParentTimeSlotBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating unattached returns the layout's own root, which bind needs; parent, if given, only
    // supplies layout params. Attaching requires a non-null parent.
    View root = inflater.inflate(R.layout.item_ptd_parent_time_slot, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemPtdParentTimeSlotBinding bind(@NonNull View rootView) {
    // Looks up each required child view; the first one missing is reported by its resource name.
    int id;
    missingId: {
      // The generic lookup takes its type from this variable, so a view with this ID that is not a
      // Spinner fails with ClassCastException instead of returning null.
      Spinner spnTimeslot = ViewBindings.findChildViewById(rootView, R.id.spnTimeslot);
      if (spnTimeslot == null) {
        id = R.id.spnTimeslot;
        break missingId;
      }
      TextView txtStudentName = ViewBindings.findChildViewById(rootView, R.id.txtStudentName);
      if (txtStudentName == null) {
        id = R.id.txtStudentName;
        break missingId;
      }
      return new ItemPtdParentTimeSlotBinding((LinearLayout) rootView, spnTimeslot, txtStudentName);
    }
    // Example: if the spinner exists but txtStudentName does not, id holds R.id.txtStudentName and
    // the thrown message ends in :id/txtStudentName.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
