/*
 * Gives typed access to the four required views of the fragment_parent_registration_switch layout,
 * whose root is a ScrollView. The views are a Button, a RadioGroup, a TextView and a
 * WelcomeHeader. Both inflate overloads build the tree and pass it through bind. bind resolves
 * each view by id in field order and fails fast with a NullPointerException naming the first id it
 * cannot find.
 */
package at.renvevik.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import at.renvevik.R;
import at.renvevik.presentation.customviews.WelcomeHeader;

public final class FragmentParentRegistrationSwitchBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final Button btnParentRegSwitchContinue;

  @NonNull
  public final RadioGroup rgParentRegSwitchAnswers;

  @NonNull
  public final TextView tvParentRegSwitchDescription;

  /**
   * Typed as WelcomeHeader, so a view of another class under this id would make bind throw
   * ClassCastException at the assignment.
   */
  @NonNull
  public final WelcomeHeader whParentRegSwitchHeader;

  /**
   * Private, so an instance exists only once bind has found all four views.
   */
  private FragmentParentRegistrationSwitchBinding(@NonNull ScrollView rootView,
      @NonNull Button btnParentRegSwitchContinue, @NonNull RadioGroup rgParentRegSwitchAnswers,
      @NonNull TextView tvParentRegSwitchDescription,
      @NonNull WelcomeHeader whParentRegSwitchHeader) {
    this.rootView = rootView;
    this.btnParentRegSwitchContinue = btnParentRegSwitchContinue;
    this.rgParentRegSwitchAnswers = rgParentRegSwitchAnswers;
    this.tvParentRegSwitchDescription = tvParentRegSwitchDescription;
    this.whParentRegSwitchHeader = whParentRegSwitchHeader;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentParentRegistrationSwitchBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and no attach, so the root is returned detached and without container
    // layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentParentRegistrationSwitchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is done separately with addView so that the layout root, not the parent, is handed
    // to bind. attachToParent true requires a non-null parent.
    View root = inflater.inflate(R.layout.fragment_parent_registration_switch, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentParentRegistrationSwitchBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    // Each lookup first stores its id, so breaking out leaves id pointing at the view that was not
    // found.
    missingId: {
      id = R.id.btnParentRegSwitchContinue;
      Button btnParentRegSwitchContinue = ViewBindings.findChildViewById(rootView, id);
      if (btnParentRegSwitchContinue == null) {
        break missingId;
      }

      id = R.id.rgParentRegSwitchAnswers;
      RadioGroup rgParentRegSwitchAnswers = ViewBindings.findChildViewById(rootView, id);
      if (rgParentRegSwitchAnswers == null) {
        break missingId;
      }

      id = R.id.tvParentRegSwitchDescription;
      TextView tvParentRegSwitchDescription = ViewBindings.findChildViewById(rootView, id);
      if (tvParentRegSwitchDescription == null) {
        break missingId;
      }

      id = R.id.whParentRegSwitchHeader;
      WelcomeHeader whParentRegSwitchHeader = ViewBindings.findChildViewById(rootView, id);
      if (whParentRegSwitchHeader == null) {
        break missingId;
      }

      return new FragmentParentRegistrationSwitchBinding((ScrollView) rootView,
          btnParentRegSwitchContinue, rgParentRegSwitchAnswers, tvParentRegSwitchDescription,
          whParentRegSwitchHeader);
    }
    // Reached only via break. It converts the stored id to its resource name, for example
    // package:id/whParentRegSwitchHeader, for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
