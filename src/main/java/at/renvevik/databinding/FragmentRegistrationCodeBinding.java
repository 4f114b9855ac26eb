/*
 * Binds the fragment_registration_code layout, whose root is a ScrollView, to six typed fields.
 * The fields are a progress indicator, two TextViews, a LinearLayout, a Button and a
 * WelcomeHeader. inflate builds the tree and delegates to bind. bind looks up each view by id in
 * field order and constructs the binding only if all are present. Otherwise it throws a
 * NullPointerException naming the first missing id.
 */
package at.renvevik.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import at.renvevik.R;
import at.renvevik.presentation.customviews.WelcomeHeader;

import com.google.android.material.progressindicator.LinearProgressIndicator;

public final class FragmentRegistrationCodeBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  /**
   * A Material components LinearProgressIndicator; bind requires a view of exactly this type under
   * its id.
   */
  @NonNull
  public final LinearProgressIndicator lpiRegistrationCodeProgress;

  @NonNull
  public final TextView registrationCodeDescription;

  /**
   * Only this container is bound: bind checks that it exists but does not look up or count any
   * views inside it.
   */
  @NonNull
  public final LinearLayout registrationCodePin;

  @NonNull
  public final Button registrationCodeRegBtn;

  @NonNull
  public final TextView registrationCodeTitle;

  @NonNull
  public final WelcomeHeader whRegistrationCodeHeader;

  /**
   * Private, so only bind creates instances, after all six lookups return non-null views.
   */
  private FragmentRegistrationCodeBinding(@NonNull ScrollView rootView,
      @NonNull LinearProgressIndicator lpiRegistrationCodeProgress,
      @NonNull TextView registrationCodeDescription, @NonNull LinearLayout registrationCodePin,
      @NonNull Button registrationCodeRegBtn, @NonNull TextView registrationCodeTitle,
      @NonNull WelcomeHeader whRegistrationCodeHeader) {
    this.rootView = rootView;
    this.lpiRegistrationCodeProgress = lpiRegistrationCodeProgress;
    this.registrationCodeDescription = registrationCodeDescription;
    this.registrationCodePin = registrationCodePin;
    this.registrationCodeRegBtn = registrationCodeRegBtn;
    this.registrationCodeTitle = registrationCodeTitle;
    this.whRegistrationCodeHeader = whRegistrationCodeHeader;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentRegistrationCodeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentRegistrationCodeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so the layout root is returned, then attaches it by hand if
    // asked. That branch needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_registration_code, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentRegistrationCodeBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    // id is updated before every lookup, so a break leaves it naming the view that was not found,
    // and later views are skipped.
    missingId: {
      id = R.id.lpiRegistrationCodeProgress;
      // The generic lookup result is assigned as LinearProgressIndicator, so a different view
      // class under this id throws ClassCastException here.
      LinearProgressIndicator lpiRegistrationCodeProgress = ViewBindings.findChildViewById(rootView, id);
      if (lpiRegistrationCodeProgress == null) {
        break missingId;
      }

      id = R.id.registrationCodeDescription;
      TextView registrationCodeDescription = ViewBindings.findChildViewById(rootView, id);
      if (registrationCodeDescription == null) {
        break missingId;
      }

      id = R.id.registrationCodePin;
      LinearLayout registrationCodePin = ViewBindings.findChildViewById(rootView, id);
      if (registrationCodePin == null) {
        break missingId;
      }

      id = R.id.registrationCodeRegBtn;
      Button registrationCodeRegBtn = ViewBindings.findChildViewById(rootView, id);
      if (registrationCodeRegBtn == null) {
        break missingId;
      }

      id = R.id.registrationCodeTitle;
      TextView registrationCodeTitle = ViewBindings.findChildViewById(rootView, id);
      if (registrationCodeTitle == null) {
        break missingId;
      }

      id = R.id.whRegistrationCodeHeader;
      WelcomeHeader whRegistrationCodeHeader = ViewBindings.findChildViewById(rootView, id);
      if (whRegistrationCodeHeader == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the layout root is not a ScrollView.
      return new FragmentRegistrationCodeBinding((ScrollView) rootView, lpiRegistrationCodeProgress,
          registrationCodeDescription, registrationCodePin, registrationCodeRegBtn,
          registrationCodeTitle, whRegistrationCodeHeader);
    }
    // Reached only via break. It converts the stored id to its package:id/name form for the
    // exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
