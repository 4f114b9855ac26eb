/*
 * Wraps the item_message_feedback layout. inflate turns the layout into views and hands the root
 * to bind. bind finds the single text child and stores it, with the root, in a holder whose fields
 * cannot change, so callers read txtFeedback without searching the tree again.
 */
package at.renvevik.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import at.renvevik.R;

public final class ItemMessageFeedbackBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView txtFeedback;

  private ItemMessageFeedbackBinding(@NonNull LinearLayout rootView,
      @NonNull TextView txtFeedback) {
    this.rootView = rootView;
    this.txtFeedback = txtFeedback;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemMessageFeedbackBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemMessageFeedbackBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the returned view as the layout's own root, while parent, if given,
    // still supplies layout params; attaching here would make inflate return parent instead. When
    // attachToParent is true, parent must not be null.
    View root = inflater.inflate(R.layout.item_message_feedback, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemMessageFeedbackBinding bind(@NonNull View rootView) {
    // Looks up each required child view; the first one missing is reported by its resource name.
    int id;
    missingId: {
      TextView txtFeedback = ViewBindings.findChildViewById(rootView, R.id.txtFeedback);
      if (txtFeedback == null) {
        id = R.id.txtFeedback;
        break missingId;
      }
      return new ItemMessageFeedbackBinding((LinearLayout) rootView, txtFeedback);
    }
    // Only the break reaches this line. For a missing txtFeedback, id is R.id.txtFeedback and the
    // message ends with its full package:type/entry name, ending in :id/txtFeedback.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
