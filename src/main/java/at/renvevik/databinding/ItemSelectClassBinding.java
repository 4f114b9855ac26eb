/*
 * Binds the item_select_class layout, a linear root with a class-name text and a check box.
 * inflate creates the views and bind pairs them with the root. bind throws when a child is absent,
 * so callers can use className and selected without null checks.
 */
package at.renvevik.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import at.renvevik.R;

public final class ItemSelectClassBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView className;

  @NonNull
  public final CheckBox selected;

  private ItemSelectClassBinding(@NonNull LinearLayout rootView, @NonNull TextView className,
      @NonNull CheckBox selected) {
    this.rootView = rootView;
    this.className = className;
    this.selected = selected;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemSelectClassBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemSelectClassBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false makes inflate return the layout's root rather than parent, while parent still
    // supplies layout params; attaching needs a non-null parent.
    View root = inflater.inflate(R.layout.item_select_class, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemSelectClassBinding bind(@NonNull View rootView) {
    // Looks up each required child view; the first one missing is reported by its resource name.
    int id;
    missingId: {
      TextView className = ViewBindings.findChildViewById(rootView, R.id.className);
      if (className == null) {
        id = R.id.className;
        break missingId;
      }
      // This is reached only when className was found; if selected is absent, the error names
      // selected.
      CheckBox selected = ViewBindings.findChildViewById(rootView, R.id.selected);
      if (selected == null) {
        id = R.id.selected;
        break missingId;
      }
      // rootView must be a LinearLayout, or this cast throws ClassCastException.
      return new ItemSelectClassBinding((LinearLayout) rootView, className, selected);
    }
    // Example: with className present and no selected child, id is R.id.selected and the message
    // ends in :id/selected.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
