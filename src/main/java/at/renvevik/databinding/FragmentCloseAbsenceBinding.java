/*
 * Gives typed access to nine views of the fragment_close_absence layout, whose root is a
 * ScrollView: a close button, two linear layouts, a radio group with two radio buttons, a date
 * edit field and two text views. inflate builds the view tree and passes its root to bind. bind
 * finds each view in a fixed order and returns a binding only when all nine exist. Otherwise it
 * throws a NullPointerException naming the first missing ID.
 */
package at.renvevik.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import at.renvevik.R;

/**
 * Each reference is final and set once in the constructor, so the binding never changes after bind
 * returns.
 */
public final class FragmentCloseAbsenceBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final Button btnCloseAbsence;

  @NonNull
  public final LinearLayout fragmentCloseAbsenceList;

  @NonNull
  public final LinearLayout layoutAbsenceFinalDate;

  @NonNull
  public final RadioGroup rdExcuse;

  @NonNull
  public final RadioButton rdHoliday;

  @NonNull
  public final RadioButton rdSick;

  @NonNull
  public final EditText txtFinalBis;

  @NonNull
  public final TextView txtFromLabel;

  @NonNull
  public final TextView txtTitle;

  /**
   * Reached only from bind after every lookup succeeded. Argument order must match that call,
   * because several parameters share a type and could be swapped without a compile error.
   */
  private FragmentCloseAbsenceBinding(@NonNull ScrollView rootView,
      @NonNull Button btnCloseAbsence, @NonNull LinearLayout fragmentCloseAbsenceList,
      @NonNull LinearLayout layoutAbsenceFinalDate, @NonNull RadioGroup rdExcuse,
      @NonNull RadioButton rdHoliday, @NonNull RadioButton rdSick, @NonNull EditText txtFinalBis,
      @NonNull TextView txtFromLabel, @NonNull TextView txtTitle) {
    this.rootView = rootView;
    this.btnCloseAbsence = btnCloseAbsence;
    this.fragmentCloseAbsenceList = fragmentCloseAbsenceList;
    this.layoutAbsenceFinalDate = layoutAbsenceFinalDate;
    this.rdExcuse = rdExcuse;
    this.rdHoliday = rdHoliday;
    this.rdSick = rdSick;
    this.txtFinalBis = txtFinalBis;
    this.txtFromLabel = txtFromLabel;
    this.txtTitle = txtTitle;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCloseAbsenceBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and false, so the returned root is detached and has no parent-derived
    // layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCloseAbsenceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is told not to attach, and the root is added below only if attachToParent is
    // true. That case needs a non-null parent or addView throws.
    View root = inflater.inflate(R.layout.fragment_close_absence, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCloseAbsenceBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; a missing one jumps to the error below.
    int id;
    missingId: {
      id = R.id.btnCloseAbsence;
      Button btnCloseAbsence = ViewBindings.findChildViewById(rootView, id);
      if (btnCloseAbsence == null) {
        break missingId;
      }

      // The resource ID uses underscores, while the field name is camel case. Renaming the ID in
      // the layout requires matching this lookup, or bind fails here.
      id = R.id.fragment_close_absence_list;
      LinearLayout fragmentCloseAbsenceList = ViewBindings.findChildViewById(rootView, id);
      if (fragmentCloseAbsenceList == null) {
        break missingId;
      }

      id = R.id.layoutAbsenceFinalDate;
      LinearLayout layoutAbsenceFinalDate = ViewBindings.findChildViewById(rootView, id);
      if (layoutAbsenceFinalDate == null) {
        break missingId;
      }

      id = R.id.rdExcuse;
      RadioGroup rdExcuse = ViewBindings.findChildViewById(rootView, id);
      if (rdExcuse == null) {
        break missingId;
      }

      // The two radio buttons are bound on their own as well as their group, so each needs its own
      // ID under the root. If either is missing, bind fails even when the group exists.
      id = R.id.rdHoliday;
      RadioButton rdHoliday = ViewBindings.findChildViewById(rootView, id);
      if (rdHoliday == null) {
        break missingId;
      }

      id = R.id.rdSick;
      RadioButton rdSick = ViewBindings.findChildViewById(rootView, id);
      if (rdSick == null) {
        break missingId;
      }

      id = R.id.txtFinalBis;
      EditText txtFinalBis = ViewBindings.findChildViewById(rootView, id);
      if (txtFinalBis == null) {
        break missingId;
      }

      id = R.id.txtFromLabel;
      TextView txtFromLabel = ViewBindings.findChildViewById(rootView, id);
      if (txtFromLabel == null) {
        break missingId;
      }

      id = R.id.txtTitle;
      TextView txtTitle = ViewBindings.findChildViewById(rootView, id);
      if (txtTitle == null) {
        break missingId;
      }

      // Casting to ScrollView assumes the layout's root type. Another root throws
      // ClassCastException here, after all nine lookups.
      return new FragmentCloseAbsenceBinding((ScrollView) rootView, btnCloseAbsence,
          fragmentCloseAbsenceList, layoutAbsenceFinalDate, rdExcuse, rdHoliday, rdSick, txtFinalBis,
          txtFromLabel, txtTitle);
    }
    // id holds the failed lookup. For example, if rdSick is missing, txtFinalBis and the later
    // views are never looked up, and the message names the rdSick entry.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
