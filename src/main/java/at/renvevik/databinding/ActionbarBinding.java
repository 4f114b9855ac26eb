/*
 * Holds typed references to the views of the actionbar layout, whose root is a RelativeLayout.
 * inflate() builds that layout and hands the root to bind(), which looks up each required child by
 * ID. If a child is missing, bind() throws a NullPointerException that names the first missing ID.
 * The same root is returned by getRoot() and also stored as actionBarLayout.
 */
package at.renvevik.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import at.renvevik.R;

public final class ActionbarBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout actionBarLayout;

  @NonNull
  public final TextView actionbarNoConnection;

  @NonNull
  public final TextView txtName;

  @NonNull
  public final TextView txtRole;

  @NonNull
  public final TextView txtSubtitle;

  private ActionbarBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout actionBarLayout, @NonNull TextView actionbarNoConnection,
      @NonNull TextView txtName, @NonNull TextView txtRole, @NonNull TextView txtSubtitle) {
    this.rootView = rootView;
    this.actionBarLayout = actionBarLayout;
    this.actionbarNoConnection = actionbarNoConnection;
    this.txtName = txtName;
    this.txtRole = txtRole;
    this.txtSubtitle = txtSubtitle;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActionbarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActionbarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated with attach set to false and then added by hand, so the root is
    // attached at most once; when attachToParent is true, parent must not be null or addView
    // throws.
    View root = inflater.inflate(R.layout.actionbar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActionbarBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup stores its ID in id before the check, so breaking out of the labelled block
    // leaves id set to the view that was not found, and the code after the block reports its name.
    missingId: {
      // The root itself is the actionBarLayout view, so no lookup is needed; the cast throws
      // ClassCastException if the root is not a RelativeLayout.
      RelativeLayout actionBarLayout = (RelativeLayout) rootView;

      id = R.id.actionbarNoConnection;
      TextView actionbarNoConnection = ViewBindings.findChildViewById(rootView, id);
      if (actionbarNoConnection == null) {
        break missingId;
      }

      id = R.id.txtName;
      TextView txtName = ViewBindings.findChildViewById(rootView, id);
      if (txtName == null) {
        break missingId;
      }

      id = R.id.txtRole;
      TextView txtRole = ViewBindings.findChildViewById(rootView, id);
      if (txtRole == null) {
        break missingId;
      }

      id = R.id.txtSubtitle;
      TextView txtSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (txtSubtitle == null) {
        break missingId;
      }

      return new ActionbarBinding((RelativeLayout) rootView, actionBarLayout, actionbarNoConnection,
          txtName, txtRole, txtSubtitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
