/*
 * Binds the fragment_welcome layout: four buttons, a text view and a WelcomeHeader under a
 * ConstraintLayout root. inflate creates the view tree from the layout resource and passes it to
 * bind. bind resolves the six ids in a fixed order and constructs the binding only if each lookup
 * finds a view. The first id that finds nothing makes bind throw a NullPointerException carrying
 * that id's resource name.
 */
package at.renvevik.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import at.renvevik.R;
import at.renvevik.presentation.customviews.WelcomeHeader;

public final class FragmentWelcomeBinding implements ViewBinding {
  /**
   * Private; getRoot returns it typed as ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button btnStartScreenHelp;

  @NonNull
  public final Button btnStartScreenLogin;

  @NonNull
  public final Button btnStartScreenRegister;

  @NonNull
  public final Button btnStartScreenRequestApp;

  @NonNull
  public final TextView tvStartScreenWelcomeText;

  @NonNull
  public final WelcomeHeader whWelcomeHeader;

  /**
   * Only bind creates instances, and it passes only views it has checked, so every field here is
   * non-null.
   */
  private FragmentWelcomeBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button btnStartScreenHelp, @NonNull Button btnStartScreenLogin,
      @NonNull Button btnStartScreenRegister, @NonNull Button btnStartScreenRequestApp,
      @NonNull TextView tvStartScreenWelcomeText, @NonNull WelcomeHeader whWelcomeHeader) {
    this.rootView = rootView;
    this.btnStartScreenHelp = btnStartScreenHelp;
    this.btnStartScreenLogin = btnStartScreenLogin;
    this.btnStartScreenRegister = btnStartScreenRegister;
    this.btnStartScreenRequestApp = btnStartScreenRequestApp;
    this.tvStartScreenWelcomeText = tvStartScreenWelcomeText;
    this.whWelcomeHeader = whWelcomeHeader;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentWelcomeBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root gets no container layout params and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentWelcomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is given only so the root's layout params can be built. It is added to by hand
    // below when attachToParent is true, so it must be non-null in that case.
    View root = inflater.inflate(R.layout.fragment_welcome, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentWelcomeBinding bind(@NonNull View rootView) {
    // Each lookup records its id first so a missing view can be reported by name.
    int id;
    // A null result breaks out of this block before the constructor, leaving id at the failed
    // lookup. For example, if btnStartScreenRegister is absent, the two views after it are not
    // searched and the exception names btnStartScreenRegister.
    missingId: {
      id = R.id.btnStartScreenHelp;
      Button btnStartScreenHelp = ViewBindings.findChildViewById(rootView, id);
      if (btnStartScreenHelp == null) {
        break missingId;
      }

      id = R.id.btnStartScreenLogin;
      Button btnStartScreenLogin = ViewBindings.findChildViewById(rootView, id);
      if (btnStartScreenLogin == null) {
        break missingId;
      }

      id = R.id.btnStartScreenRegister;
      Button btnStartScreenRegister = ViewBindings.findChildViewById(rootView, id);
      if (btnStartScreenRegister == null) {
        break missingId;
      }

      id = R.id.btnStartScreenRequestApp;
      Button btnStartScreenRequestApp = ViewBindings.findChildViewById(rootView, id);
      if (btnStartScreenRequestApp == null) {
        break missingId;
      }

      id = R.id.tvStartScreenWelcomeText;
      TextView tvStartScreenWelcomeText = ViewBindings.findChildViewById(rootView, id);
      if (tvStartScreenWelcomeText == null) {
        break missingId;
      }

      id = R.id.whWelcomeHeader;
      // The result is assigned as a WelcomeHeader, so a view with this id of another class throws
      // ClassCastException here rather than being treated as missing.
      WelcomeHeader whWelcomeHeader = ViewBindings.findChildViewById(rootView, id);
      if (whWelcomeHeader == null) {
        break missingId;
      }

      // Reached only after all six lookups succeed. A top view that is not a ConstraintLayout
      // throws ClassCastException at this cast.
      return new FragmentWelcomeBinding((ConstraintLayout) rootView, btnStartScreenHelp,
          btnStartScreenLogin, btnStartScreenRegister, btnStartScreenRequestApp,
          tvStartScreenWelcomeText, whWelcomeHeader);
    }
    // For example, this yields "at.renvevik:id/whWelcomeHeader". An id absent from the
    // resources throws Resources.NotFoundException.
    String missingId = rootView.getResources().getResourceName(id);
    // Only one id is reported, the first missing one in lookup order.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
