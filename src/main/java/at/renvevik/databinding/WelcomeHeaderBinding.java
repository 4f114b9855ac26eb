/*
 * Gives typed access to the welcome header's logo image, back-arrow text and server-host text.
 * inflate builds the header from its layout resource without letting the inflater attach it,
 * optionally adds it to the parent, and hands the root to bind. bind resolves each child id in
 * turn and throws NullPointerException naming the first absent one, so a returned binding always
 * holds all three views.
 */
package at.renvevik.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import at.renvevik.R;

public final class WelcomeHeaderBinding implements ViewBinding {
  /**
   * Header root, typed as ConstraintLayout because bind casts the given view to it.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView ivStartImageLogo;

  @NonNull
  public final TextView tvStartImageBackArrow;

  @NonNull
  public final TextView tvStartServerHost;

  private WelcomeHeaderBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView ivStartImageLogo, @NonNull TextView tvStartImageBackArrow,
      @NonNull TextView tvStartServerHost) {
    this.rootView = rootView;
    this.ivStartImageLogo = ivStartImageLogo;
    this.tvStartImageBackArrow = tvStartImageBackArrow;
    this.tvStartServerHost = tvStartServerHost;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WelcomeHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    // For a header that is not placed in any parent yet.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WelcomeHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.welcome_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WelcomeHeaderBinding bind(@NonNull View rootView) {
    // On a missing child view, id holds the id of the first one not found.
    int id;
    // Each failed lookup breaks out of this labeled block with id still set to that view's id, so
    // the constructor is skipped and the throw below reports it.
    missingId: {
      id = R.id.ivStartImageLogo;
      ImageView ivStartImageLogo = ViewBindings.findChildViewById(rootView, id);
      if (ivStartImageLogo == null) {
        break missingId;
      }

      id = R.id.tvStartImageBackArrow;
      TextView tvStartImageBackArrow = ViewBindings.findChildViewById(rootView, id);
      if (tvStartImageBackArrow == null) {
        break missingId;
      }

      id = R.id.tvStartServerHost;
      TextView tvStartServerHost = ViewBindings.findChildViewById(rootView, id);
      if (tvStartServerHost == null) {
        break missingId;
      }

      return new WelcomeHeaderBinding((ConstraintLayout) rootView, ivStartImageLogo,
          tvStartImageBackArrow, tvStartServerHost);
    }
    // getResourceName turns the numeric id into its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
