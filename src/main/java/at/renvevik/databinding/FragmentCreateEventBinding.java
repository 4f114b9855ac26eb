/*
 * Binds the inflated fragment_create_event layout, whose root is a LinearLayout, to final public
 * fields holding its button, material switches, text input container and text views. Both inflate
 * overloads create the view tree and hand its root to bind. bind searches below the root for each
 * required id in turn and calls the private constructor only when all nineteen children are found.
 * If any is absent, bind stops at the first one and throws a NullPointerException with that view's
 * resource name. Nothing is cached or shared between instances; each binding refers only to the
 * views of the tree it was built from.
 */
package at.renvevik.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import at.renvevik.R;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.android.material.textfield.TextInputLayout;

/**
 * One instance belongs to one view tree; its fields are the very views in that tree, so changes
 * made through them act directly on the displayed layout.
 */
public final class FragmentCreateEventBinding implements ViewBinding {
  /**
   * Returned by getRoot; bind casts the given view to LinearLayout, so the layout's root element
   * must be of that type.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnCreateEventCreateButton;

  /**
   * Each switch is located by its own id and null-checked separately, so their order in the layout
   * does not matter to bind.
   */
  @NonNull
  public final SwitchMaterial sCreateEventAllDaySwitch;

  @NonNull
  public final SwitchMaterial sCreateEventDayOffSwitch;

  @NonNull
  public final SwitchMaterial sCreateEventEmailSwitch;

  @NonNull
  public final SwitchMaterial sCreateEventSchoolSwitch;

  /**
   * Holds the TextInputLayout container itself; this binding has no separate field for an editor
   * inside it.
   */
  @NonNull
  public final TextInputLayout tilCreateEventTitleInputLayout;

  @NonNull
  public final TextView tvCreateEventAllDayLabel;

  @NonNull
  public final TextView tvCreateEventClassesLabel;

  @NonNull
  public final TextView tvCreateEventClassesText;

  @NonNull
  public final TextView tvCreateEventDayOffLabel;

  @NonNull
  public final TextView tvCreateEventEmailLabel;

  @NonNull
  public final TextView tvCreateEventEndDate;

  @NonNull
  public final TextView tvCreateEventEndLabel;

  @NonNull
  public final TextView tvCreateEventEndTime;

  @NonNull
  public final TextView tvCreateEventSchoolLabel;

  @NonNull
  public final TextView tvCreateEventScreenTitle;

  @NonNull
  public final TextView tvCreateEventStartDate;

  @NonNull
  public final TextView tvCreateEventStartLabel;

  @NonNull
  public final TextView tvCreateEventStartTime;

  /**
   * Called only from bind, after each view has passed its null check, so the fields can carry
   * NonNull without any checks here.
   */
  private FragmentCreateEventBinding(@NonNull LinearLayout rootView,
      @NonNull Button btnCreateEventCreateButton, @NonNull SwitchMaterial sCreateEventAllDaySwitch,
      @NonNull SwitchMaterial sCreateEventDayOffSwitch,
      @NonNull SwitchMaterial sCreateEventEmailSwitch,
      @NonNull SwitchMaterial sCreateEventSchoolSwitch,
      @NonNull TextInputLayout tilCreateEventTitleInputLayout,
      @NonNull TextView tvCreateEventAllDayLabel, @NonNull TextView tvCreateEventClassesLabel,
      @NonNull TextView tvCreateEventClassesText, @NonNull TextView tvCreateEventDayOffLabel,
      @NonNull TextView tvCreateEventEmailLabel, @NonNull TextView tvCreateEventEndDate,
      @NonNull TextView tvCreateEventEndLabel, @NonNull TextView tvCreateEventEndTime,
      @NonNull TextView tvCreateEventSchoolLabel, @NonNull TextView tvCreateEventScreenTitle,
      @NonNull TextView tvCreateEventStartDate, @NonNull TextView tvCreateEventStartLabel,
      @NonNull TextView tvCreateEventStartTime) {
    this.rootView = rootView;
    this.btnCreateEventCreateButton = btnCreateEventCreateButton;
    this.sCreateEventAllDaySwitch = sCreateEventAllDaySwitch;
    this.sCreateEventDayOffSwitch = sCreateEventDayOffSwitch;
    this.sCreateEventEmailSwitch = sCreateEventEmailSwitch;
    this.sCreateEventSchoolSwitch = sCreateEventSchoolSwitch;
    this.tilCreateEventTitleInputLayout = tilCreateEventTitleInputLayout;
    this.tvCreateEventAllDayLabel = tvCreateEventAllDayLabel;
    this.tvCreateEventClassesLabel = tvCreateEventClassesLabel;
    this.tvCreateEventClassesText = tvCreateEventClassesText;
    this.tvCreateEventDayOffLabel = tvCreateEventDayOffLabel;
    this.tvCreateEventEmailLabel = tvCreateEventEmailLabel;
    this.tvCreateEventEndDate = tvCreateEventEndDate;
    this.tvCreateEventEndLabel = tvCreateEventEndLabel;
    this.tvCreateEventEndTime = tvCreateEventEndTime;
    this.tvCreateEventSchoolLabel = tvCreateEventSchoolLabel;
    this.tvCreateEventScreenTitle = tvCreateEventScreenTitle;
    this.tvCreateEventStartDate = tvCreateEventStartDate;
    this.tvCreateEventStartLabel = tvCreateEventStartLabel;
    this.tvCreateEventStartTime = tvCreateEventStartTime;
  }

  /**
   * Narrows the ViewBinding return type to LinearLayout, so callers get the root without a cast of
   * their own.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCreateEventBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCreateEventBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater sees the parent only to build layout parameters, while attach stays false;
    // attaching happens separately below and needs a non-null parent whenever attachToParent is
    // true.
    View root = inflater.inflate(R.layout.fragment_create_event, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after the optional addView, so a failing bind leaves the already attached root
    // inside the parent.
    return bind(root);
  }

  @NonNull
  public static FragmentCreateEventBinding bind(@NonNull View rootView) {
    // Holds the id of the lookup in progress; it lives outside the labeled block so the error path
    // after a break can still read it.
    int id;
    // A break skips the constructor call and falls through to the error path. The lookup order
    // decides which missing view is named: if both the button and the all-day switch are absent,
    // the button's id is reported, because it is checked first.
    missingId: {
      id = R.id.btnCreateEventCreateButton;
      Button btnCreateEventCreateButton = ViewBindings.findChildViewById(rootView, id);
      if (btnCreateEventCreateButton == null) {
        break missingId;
      }

      id = R.id.sCreateEventAllDaySwitch;
      // Assigning to SwitchMaterial performs the cast for the generic lookup; a view of another
      // class under this id throws a ClassCastException here, not the missing-view error.
      SwitchMaterial sCreateEventAllDaySwitch = ViewBindings.findChildViewById(rootView, id);
      if (sCreateEventAllDaySwitch == null) {
        break missingId;
      }

      id = R.id.sCreateEventDayOffSwitch;
      SwitchMaterial sCreateEventDayOffSwitch = ViewBindings.findChildViewById(rootView, id);
      if (sCreateEventDayOffSwitch == null) {
        break missingId;
      }

      id = R.id.sCreateEventEmailSwitch;
      SwitchMaterial sCreateEventEmailSwitch = ViewBindings.findChildViewById(rootView, id);
      if (sCreateEventEmailSwitch == null) {
        break missingId;
      }

      id = R.id.sCreateEventSchoolSwitch;
      SwitchMaterial sCreateEventSchoolSwitch = ViewBindings.findChildViewById(rootView, id);
      if (sCreateEventSchoolSwitch == null) {
        break missingId;
      }

      id = R.id.tilCreateEventTitleInputLayout;
      // Expects the TextInputLayout wrapper under this id; if the id belongs to a different view
      // type, the cast at this assignment fails.
      TextInputLayout tilCreateEventTitleInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (tilCreateEventTitleInputLayout == null) {
        break missingId;
      }

      id = R.id.tvCreateEventAllDayLabel;
      TextView tvCreateEventAllDayLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvCreateEventAllDayLabel == null) {
        break missingId;
      }

      id = R.id.tvCreateEventClassesLabel;
      TextView tvCreateEventClassesLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvCreateEventClassesLabel == null) {
        break missingId;
      }

      id = R.id.tvCreateEventClassesText;
      TextView tvCreateEventClassesText = ViewBindings.findChildViewById(rootView, id);
      if (tvCreateEventClassesText == null) {
        break missingId;
      }

      id = R.id.tvCreateEventDayOffLabel;
      TextView tvCreateEventDayOffLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvCreateEventDayOffLabel == null) {
        break missingId;
      }

      id = R.id.tvCreateEventEmailLabel;
      TextView tvCreateEventEmailLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvCreateEventEmailLabel == null) {
        break missingId;
      }

      id = R.id.tvCreateEventEndDate;
      TextView tvCreateEventEndDate = ViewBindings.findChildViewById(rootView, id);
      if (tvCreateEventEndDate == null) {
        break missingId;
      }

      id = R.id.tvCreateEventEndLabel;
      TextView tvCreateEventEndLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvCreateEventEndLabel == null) {
        break missingId;
      }

      id = R.id.tvCreateEventEndTime;
      TextView tvCreateEventEndTime = ViewBindings.findChildViewById(rootView, id);
      if (tvCreateEventEndTime == null) {
        break missingId;
      }

      id = R.id.tvCreateEventSchoolLabel;
      TextView tvCreateEventSchoolLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvCreateEventSchoolLabel == null) {
        break missingId;
      }

      id = R.id.tvCreateEventScreenTitle;
      TextView tvCreateEventScreenTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvCreateEventScreenTitle == null) {
        break missingId;
      }

      id = R.id.tvCreateEventStartDate;
      TextView tvCreateEventStartDate = ViewBindings.findChildViewById(rootView, id);
      if (tvCreateEventStartDate == null) {
        break missingId;
      }

      id = R.id.tvCreateEventStartLabel;
      TextView tvCreateEventStartLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvCreateEventStartLabel == null) {
        break missingId;
      }

      id = R.id.tvCreateEventStartTime;
      TextView tvCreateEventStartTime = ViewBindings.findChildViewById(rootView, id);
      if (tvCreateEventStartTime == null) {
        break missingId;
      }

      // The root is cast only here, after all child lookups have passed, so a root that is not a
      // LinearLayout fails with a ClassCastException at this point instead of earlier.
      return new FragmentCreateEventBinding((LinearLayout) rootView, btnCreateEventCreateButton,
          sCreateEventAllDaySwitch, sCreateEventDayOffSwitch, sCreateEventEmailSwitch,
          sCreateEventSchoolSwitch, tilCreateEventTitleInputLayout, tvCreateEventAllDayLabel,
          tvCreateEventClassesLabel, tvCreateEventClassesText, tvCreateEventDayOffLabel,
          tvCreateEventEmailLabel, tvCreateEventEndDate, tvCreateEventEndLabel,
          tvCreateEventEndTime, tvCreateEventSchoolLabel, tvCreateEventScreenTitle,
          tvCreateEventStartDate, tvCreateEventStartLabel, tvCreateEventStartTime);
    }
    // getResourceName yields the full "package:type/entry" name, for example
    // "at.renvevik:id/btnCreateEventCreateButton".
    String missingId = rootView.getResources().getResourceName(id);
    // Reached by every failed lookup, so no partial binding is ever returned; callers of inflate
    // get this exception too.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
