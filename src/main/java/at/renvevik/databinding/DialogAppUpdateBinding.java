/*
 * Holds typed references to the views of the dialog_app_update layout under a ConstraintLayout
 * root: two buttons, an icon, a LinearLayout container and a text view. inflate() creates the
 * layout and passes its root to bind(), which finds the five children by ID in a fixed order. The
 * binding is returned only when all five are present; otherwise a NullPointerException names the
 * first missing ID.
 */
package at.renvevik.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import at.renvevik.R;

public final class DialogAppUpdateBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button btnUpdateLaterBtn;

  @NonNull
  public final Button btnUpdateNowBtn;

  @NonNull
  public final ImageView ivDialogUpdateIcon;

  @NonNull
  public final LinearLayout llDialogUpdateContainer;

  @NonNull
  public final TextView tvUpdateDialogTextContent;

  private DialogAppUpdateBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button btnUpdateLaterBtn, @NonNull Button btnUpdateNowBtn,
      @NonNull ImageView ivDialogUpdateIcon, @NonNull LinearLayout llDialogUpdateContainer,
      @NonNull TextView tvUpdateDialogTextContent) {
    this.rootView = rootView;
    this.btnUpdateLaterBtn = btnUpdateLaterBtn;
    this.btnUpdateNowBtn = btnUpdateNowBtn;
    this.ivDialogUpdateIcon = ivDialogUpdateIcon;
    this.llDialogUpdateContainer = llDialogUpdateContainer;
    this.tvUpdateDialogTextContent = tvUpdateDialogTextContent;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogAppUpdateBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogAppUpdateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach set to false and then calling addView keeps a single attach step; if
    // attachToParent is true and parent is null, addView fails.
    View root = inflater.inflate(R.layout.dialog_app_update, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogAppUpdateBinding bind(@NonNull View rootView) {
    int id;
    // Each step sets id before its lookup, so a break leaves the failing ID behind. For example,
    // if only tvUpdateDialogTextContent is missing, four lookups pass and the message names that
    // text view's resource.
    missingId: {
      id = R.id.btnUpdateLaterBtn;
      Button btnUpdateLaterBtn = ViewBindings.findChildViewById(rootView, id);
      if (btnUpdateLaterBtn == null) {
        break missingId;
      }

      id = R.id.btnUpdateNowBtn;
      Button btnUpdateNowBtn = ViewBindings.findChildViewById(rootView, id);
      if (btnUpdateNowBtn == null) {
        break missingId;
      }

      id = R.id.ivDialogUpdateIcon;
      ImageView ivDialogUpdateIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivDialogUpdateIcon == null) {
        break missingId;
      }

      id = R.id.llDialogUpdateContainer;
      LinearLayout llDialogUpdateContainer = ViewBindings.findChildViewById(rootView, id);
      if (llDialogUpdateContainer == null) {
        break missingId;
      }

      id = R.id.tvUpdateDialogTextContent;
      TextView tvUpdateDialogTextContent = ViewBindings.findChildViewById(rootView, id);
      if (tvUpdateDialogTextContent == null) {
        break missingId;
      }

      // The cast on the root throws ClassCastException if the inflated root is not a
      // ConstraintLayout.
      return new DialogAppUpdateBinding((ConstraintLayout) rootView, btnUpdateLaterBtn,
          btnUpdateNowBtn, ivDialogUpdateIcon, llDialogUpdateContainer, tvUpdateDialogTextContent);
    }
    // Resolving the name needs the root's Resources; only the first absent view is reported, so
    // fixing one ID can reveal the next.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
