/*
 * Holds typed references to the views of the fragment_login layout, whose root is a ScrollView.
 * Both inflate methods end in bind, and bind can also be called on a root inflated elsewhere. bind
 * looks up seven child views by id in a fixed order and builds an instance only when every one is
 * found. Otherwise it throws with the resource name of the first id that was missing. A built
 * instance only hands out the stored references and never looks the views up again.
 */
package at.renvevik.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import at.renvevik.R;
import at.renvevik.presentation.customviews.WelcomeHeader;

import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.google.android.material.textfield.TextInputLayout;

/**
 * A view binding for the fragment_login layout.
 *
 * @see FragmentLoginBinding#inflate(LayoutInflater)
 * @see FragmentLoginBinding#inflate(LayoutInflater, ViewGroup, boolean)
 * @see FragmentLoginBinding#bind(View)
 */
public final class FragmentLoginBinding implements ViewBinding {
  /**
   * bind casts the view it receives to ScrollView, so a root of any other type fails there with a
   * ClassCastException before the constructor runs.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final Button btnLoginForgotPassword;

  @NonNull
  public final Button btnLoginSignIn;

  @NonNull
  public final LinearProgressIndicator lpiLoginProgress;

  @NonNull
  public final TextInputLayout tilLoginLoginField;

  @NonNull
  public final TextInputLayout tilLoginPasswordField;

  @NonNull
  public final TextView tvLoginScreenTitle;

  @NonNull
  public final WelcomeHeader whLoginHeader;

  /**
   * Private, so instances only come from bind, which has already checked that each argument was
   * found.
   */
  private FragmentLoginBinding(@NonNull ScrollView rootView,
      @NonNull Button btnLoginForgotPassword, @NonNull Button btnLoginSignIn,
      @NonNull LinearProgressIndicator lpiLoginProgress,
      @NonNull TextInputLayout tilLoginLoginField,
      @NonNull TextInputLayout tilLoginPasswordField, @NonNull TextView tvLoginScreenTitle,
      @NonNull WelcomeHeader whLoginHeader) {
    this.rootView = rootView;
    this.btnLoginForgotPassword = btnLoginForgotPassword;
    this.btnLoginSignIn = btnLoginSignIn;
    this.lpiLoginProgress = lpiLoginProgress;
    this.tilLoginLoginField = tilLoginLoginField;
    this.tilLoginPasswordField = tilLoginPasswordField;
    this.tvLoginScreenTitle = tvLoginScreenTitle;
    this.whLoginHeader = whLoginHeader;
  }

  @NonNull
  @Override
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentLoginBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root's layout attributes are not applied against any
    // container and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false, so the inflater returns the layout's own root, which bind
    // needs. The parent, when given, only supplies layout parameters, and attaching is done in the
    // next step instead.
    View root = inflater.inflate(R.layout.fragment_login, parent, false);
    // attachToParent may only be true together with a non-null parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentLoginBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // A failed lookup leaves this block through break, skipping the return, so control reaches the
    // throw below with id still holding the failing view's id. Only the first missing view in this
    // order is reported, and the later ones are not checked.
    missingId: {
      id = R.id.btnLoginForgotPassword;
      // The result type is inferred from the variable, so a view under this id that is not a
      // Button fails with a ClassCastException instead of yielding null.
      Button btnLoginForgotPassword = ViewBindings.findChildViewById(rootView, id);
      if (btnLoginForgotPassword == null) {
        break missingId;
      }

      id = R.id.btnLoginSignIn;
      Button btnLoginSignIn = ViewBindings.findChildViewById(rootView, id);
      if (btnLoginSignIn == null) {
        break missingId;
      }

      id = R.id.lpiLoginProgress;
      LinearProgressIndicator lpiLoginProgress = ViewBindings.findChildViewById(rootView, id);
      if (lpiLoginProgress == null) {
        break missingId;
      }

      id = R.id.tilLoginLoginField;
      TextInputLayout tilLoginLoginField = ViewBindings.findChildViewById(rootView, id);
      if (tilLoginLoginField == null) {
        break missingId;
      }

      id = R.id.tilLoginPasswordField;
      TextInputLayout tilLoginPasswordField = ViewBindings.findChildViewById(rootView, id);
      if (tilLoginPasswordField == null) {
        break missingId;
      }

      id = R.id.tvLoginScreenTitle;
      TextView tvLoginScreenTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvLoginScreenTitle == null) {
        break missingId;
      }

      id = R.id.whLoginHeader;
      WelcomeHeader whLoginHeader = ViewBindings.findChildViewById(rootView, id);
      if (whLoginHeader == null) {
        break missingId;
      }

      return new FragmentLoginBinding((ScrollView) rootView, btnLoginForgotPassword,
          btnLoginSignIn, lpiLoginProgress, tilLoginLoginField, tilLoginPasswordField,
          tvLoginScreenTitle, whLoginHeader);
    }
    // getResourceName turns the numeric id into its qualified resource name, so the message names
    // the view rather than a raw number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
