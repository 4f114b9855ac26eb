/*
 * Binds the item_recommendations_list layout, whose ConstraintLayout root carries an icon, a name
 * and a description. inflate builds the views and passes the root to bind. bind checks the three
 * children in the order description, icon, name. It returns a holder whose final fields keep those
 * same view references for the binding's lifetime.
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

public final class ItemRecommendationsListBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView linkDescription;

  @NonNull
  public final ImageView linkIcon;

  @NonNull
  public final TextView linkName;

  private ItemRecommendationsListBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView linkDescription, @NonNull ImageView linkIcon, @NonNull TextView linkName) {
    this.rootView = rootView;
    this.linkDescription = linkDescription;
    this.linkIcon = linkIcon;
    this.linkName = linkName;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemRecommendationsListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemRecommendationsListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false makes inflate return the layout's root rather than parent, while parent still
    // supplies layout params; attaching is done separately and needs a non-null parent.
    View root = inflater.inflate(R.layout.item_recommendations_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemRecommendationsListBinding bind(@NonNull View rootView) {
    // Looks up each required child view; the first one missing is reported by its resource name.
    int id;
    missingId: {
      // The order matters only for the error: the first null among description, icon and name
      // decides which ID is reported, even if later ones are absent too.
      TextView linkDescription = ViewBindings.findChildViewById(rootView, R.id.linkDescription);
      if (linkDescription == null) {
        id = R.id.linkDescription;
        break missingId;
      }
      ImageView linkIcon = ViewBindings.findChildViewById(rootView, R.id.linkIcon);
      if (linkIcon == null) {
        id = R.id.linkIcon;
        break missingId;
      }
      TextView linkName = ViewBindings.findChildViewById(rootView, R.id.linkName);
      if (linkName == null) {
        id = R.id.linkName;
        break missingId;
      }
      // The root must be a ConstraintLayout for this cast; every child reference passed here has
      // already been checked non-null.
      return new ItemRecommendationsListBinding((ConstraintLayout) rootView, linkDescription,
          linkIcon, linkName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
