/*
 * Binds the activity_registration layout, a ConstraintLayout root that holds a single
 * FragmentContainerView. inflate() builds the layout and calls bind(), which looks up the
 * container by ID and either returns the binding or throws a NullPointerException naming the
 * missing ID.
 */
package at.renvevik.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import at.renvevik.R;

public final class ActivityRegistrationBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FragmentContainerView registrationContainer;

  private ActivityRegistrationBinding(@NonNull ConstraintLayout rootView,
      @NonNull FragmentContainerView registrationContainer) {
    this.rootView = rootView;
    this.registrationContainer = registrationContainer;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityRegistrationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityRegistrationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated unattached and added afterwards only when attachToParent is true, which
    // then requires a non-null parent.
    View root = inflater.inflate(R.layout.activity_registration, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityRegistrationBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // With only one lookup to report, the ID is written into id only when the lookup fails.
      FragmentContainerView registrationContainer = ViewBindings.findChildViewById(rootView, R.id.registrationContainer);
      if (registrationContainer == null) {
        id = R.id.registrationContainer;
        break missingId;
      }

      // The cast throws ClassCastException if the layout root is not a ConstraintLayout.
      return new ActivityRegistrationBinding((ConstraintLayout) rootView, registrationContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
