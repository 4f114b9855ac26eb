/*
 * Gives typed access to the check toggle, description title and text, number text and top divider
 * of the item_lists_table_parent layout. Both inflate overloads end in bind. bind resolves the
 * five children by ID in a fixed order and returns a binding with the root. If any child is not
 * found it throws, naming the first ID that was missing.
 */
package at.renvevik.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import at.renvevik.R;

public final class ItemListsTableParentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * A ToggleButton, so the checked state lives on the view itself; bind fails with
   * ClassCastException if this ID belongs to another view type.
   */
  @NonNull
  public final ToggleButton checkButton;

  @NonNull
  public final TextView descriptionText;

  @NonNull
  public final TextView descriptionTitle;

  @NonNull
  public final TextView numberText;

  /**
   * Held as plain View, so any view type with this ID is accepted.
   */
  @NonNull
  public final View topDivider;

  /**
   * Private, so instances come only from bind, after every child has been found.
   */
  private ItemListsTableParentBinding(@NonNull LinearLayout rootView,
      @NonNull ToggleButton checkButton, @NonNull TextView descriptionText,
      @NonNull TextView descriptionTitle, @NonNull TextView numberText, @NonNull View topDivider) {
    this.rootView = rootView;
    this.checkButton = checkButton;
    this.descriptionText = descriptionText;
    this.descriptionTitle = descriptionTitle;
    this.numberText = numberText;
    this.topDivider = topDivider;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemListsTableParentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemListsTableParentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated detached and added to parent only when attachToParent is true, which
    // requires parent to be non-null.
    View root = inflater.inflate(R.layout.item_lists_table_parent, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemListsTableParentBinding bind(@NonNull View rootView) {
    // Leaves the block with the ID of the first required view that is missing.
    int id;
    // checkButton is looked up first; if it and numberText are both absent, only checkButton is
    // reported.
    missingId: {
      id = R.id.checkButton;
      ToggleButton checkButton = ViewBindings.findChildViewById(rootView, id);
      if (checkButton == null) {
        break missingId;
      }

      id = R.id.descriptionText;
      TextView descriptionText = ViewBindings.findChildViewById(rootView, id);
      if (descriptionText == null) {
        break missingId;
      }

      id = R.id.descriptionTitle;
      TextView descriptionTitle = ViewBindings.findChildViewById(rootView, id);
      if (descriptionTitle == null) {
        break missingId;
      }

      id = R.id.numberText;
      TextView numberText = ViewBindings.findChildViewById(rootView, id);
      if (numberText == null) {
        break missingId;
      }

      id = R.id.topDivider;
      View topDivider = ViewBindings.findChildViewById(rootView, id);
      if (topDivider == null) {
        break missingId;
      }

      // The root must itself be a LinearLayout or this cast throws ClassCastException.
      return new ItemListsTableParentBinding((LinearLayout) rootView, checkButton, descriptionText,
          descriptionTitle, numberText, topDivider);
    }
    // id names the lookup that returned null, converted to its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
