/*
 * Gives typed access to ten views of the fragment_assign_additional_child layout, whose root is a
 * LinearLayout: three buttons, two text views, two circular progress indicators and three nested
 * linear layouts. inflate creates the view tree and hands it to bind. bind checks that each of the
 * ten IDs exists under the root before any binding object is built. The first ID that cannot be
 * found is reported by its resource name in a NullPointerException. A layout edit that drops or
 * renames one of these views therefore fails on the first inflate, not later when the field is
 * used.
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

import com.google.android.material.progressindicator.CircularProgressIndicator;

/**
 * Holds only final view references that are set once, so the object has no state that changes
 * after bind returns.
 */
public final class FragmentAssignAdditionalChildBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button assignChild;

  @NonNull
  public final Button cancel;

  @NonNull
  public final TextView childName;

  @NonNull
  public final LinearLayout firstStep;

  @NonNull
  public final CircularProgressIndicator progressIndicator;

  @NonNull
  public final CircularProgressIndicator progressIndicator2;

  @NonNull
  public final LinearLayout registrationCodePin;

  @NonNull
  public final LinearLayout secondStep;

  @NonNull
  public final TextView tvAssignAdditionalChildScreenTitle;

  @NonNull
  public final Button verifyKey;

  /**
   * Private, so an instance exists only after all ten lookups in bind have succeeded. The argument
   * order must match the call at the end of bind.
   */
  private FragmentAssignAdditionalChildBinding(@NonNull LinearLayout rootView,
      @NonNull Button assignChild, @NonNull Button cancel, @NonNull TextView childName,
      @NonNull LinearLayout firstStep, @NonNull CircularProgressIndicator progressIndicator,
      @NonNull CircularProgressIndicator progressIndicator2,
      @NonNull LinearLayout registrationCodePin, @NonNull LinearLayout secondStep,
      @NonNull TextView tvAssignAdditionalChildScreenTitle, @NonNull Button verifyKey) {
    this.rootView = rootView;
    this.assignChild = assignChild;
    this.cancel = cancel;
    this.childName = childName;
    this.firstStep = firstStep;
    this.progressIndicator = progressIndicator;
    this.progressIndicator2 = progressIndicator2;
    this.registrationCodePin = registrationCodePin;
    this.secondStep = secondStep;
    this.tvAssignAdditionalChildScreenTitle = tvAssignAdditionalChildScreenTitle;
    this.verifyKey = verifyKey;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAssignAdditionalChildBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflate(inflater, null, false): the root is returned detached, and the caller is
    // left to add it to a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAssignAdditionalChildBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is never asked to attach. A non-null parent only supplies layout params, and
    // addView below attaches the root only when attachToParent is true, which needs a non-null
    // parent.
    View root = inflater.inflate(R.layout.fragment_assign_additional_child, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAssignAdditionalChildBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; a missing one jumps to the error below.
    int id;
    missingId: {
      // The order of the lookups decides which ID is reported when several are missing. If both
      // cancel and verifyKey are absent, only cancel is named.
      id = R.id.assignChild;
      Button assignChild = ViewBindings.findChildViewById(rootView, id);
      if (assignChild == null) {
        break missingId;
      }

      id = R.id.cancel;
      Button cancel = ViewBindings.findChildViewById(rootView, id);
      if (cancel == null) {
        break missingId;
      }

      id = R.id.childName;
      TextView childName = ViewBindings.findChildViewById(rootView, id);
      if (childName == null) {
        break missingId;
      }

      id = R.id.firstStep;
      LinearLayout firstStep = ViewBindings.findChildViewById(rootView, id);
      if (firstStep == null) {
        break missingId;
      }

      id = R.id.progressIndicator;
      CircularProgressIndicator progressIndicator = ViewBindings.findChildViewById(rootView, id);
      if (progressIndicator == null) {
        break missingId;
      }

      id = R.id.progressIndicator2;
      CircularProgressIndicator progressIndicator2 = ViewBindings.findChildViewById(rootView, id);
      if (progressIndicator2 == null) {
        break missingId;
      }

      id = R.id.registrationCodePin;
      LinearLayout registrationCodePin = ViewBindings.findChildViewById(rootView, id);
      if (registrationCodePin == null) {
        break missingId;
      }

      id = R.id.secondStep;
      LinearLayout secondStep = ViewBindings.findChildViewById(rootView, id);
      if (secondStep == null) {
        break missingId;
      }

      id = R.id.tvAssignAdditionalChildScreenTitle;
      TextView tvAssignAdditionalChildScreenTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvAssignAdditionalChildScreenTitle == null) {
        break missingId;
      }

      id = R.id.verifyKey;
      Button verifyKey = ViewBindings.findChildViewById(rootView, id);
      if (verifyKey == null) {
        break missingId;
      }

      // The cast assumes the layout root is a LinearLayout. Any other root type throws
      // ClassCastException here, after all child lookups have passed.
      return new FragmentAssignAdditionalChildBinding((LinearLayout) rootView, assignChild, cancel,
          childName, firstStep, progressIndicator, progressIndicator2, registrationCodePin,
          secondStep, tvAssignAdditionalChildScreenTitle, verifyKey);
    }
    // Reached only through a break. For example, if registrationCodePin is absent, id is
    // R.id.registrationCodePin, the lookups for secondStep and the rest are skipped, and the
    // message names that entry.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
