/*
 * Gives typed access to the description title, number text, responders text, responders container
 * and top divider of the item_lists_table_teacher layout. The inflate overloads create the root
 * and pass it to bind. bind finds the five children by ID in a fixed order. It returns a binding
 * holding them and the root, or throws NullPointerException naming the first ID not found.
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

public final class ItemListsTableTeacherBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView descriptionTitle;

  @NonNull
  public final TextView numberText;

  @NonNull
  public final TextView responders;

  /**
   * Container typed as LinearLayout, separate from the responders TextView, so both IDs must exist
   * in the layout.
   */
  @NonNull
  public final LinearLayout respondersLayout;

  /**
   * Held as plain View, so any view type with this ID satisfies bind.
   */
  @NonNull
  public final View topDivider;

  /**
   * Private, so every instance comes from bind after all five lookups succeeded.
   */
  private ItemListsTableTeacherBinding(@NonNull LinearLayout rootView,
      @NonNull TextView descriptionTitle, @NonNull TextView numberText,
      @NonNull TextView responders, @NonNull LinearLayout respondersLayout,
      @NonNull View topDivider) {
    this.rootView = rootView;
    this.descriptionTitle = descriptionTitle;
    this.numberText = numberText;
    this.responders = responders;
    this.respondersLayout = respondersLayout;
    this.topDivider = topDivider;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemListsTableTeacherBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemListsTableTeacherBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here; the addView below is the only attach step and needs a
    // non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.item_lists_table_teacher, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemListsTableTeacherBinding bind(@NonNull View rootView) {
    // Leaves the block with the ID of the first required view that is missing.
    int id;
    // Order decides the error text: with responders and topDivider both absent, id is
    // R.id.responders at the break, so that is the ID named.
    missingId: {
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

      id = R.id.responders;
      TextView responders = ViewBindings.findChildViewById(rootView, id);
      if (responders == null) {
        break missingId;
      }

      id = R.id.respondersLayout;
      LinearLayout respondersLayout = ViewBindings.findChildViewById(rootView, id);
      if (respondersLayout == null) {
        break missingId;
      }

      id = R.id.topDivider;
      View topDivider = ViewBindings.findChildViewById(rootView, id);
      if (topDivider == null) {
        break missingId;
      }

      // The root passed in must be a LinearLayout or this cast throws ClassCastException.
      return new ItemListsTableTeacherBinding((LinearLayout) rootView, descriptionTitle, numberText,
          responders, respondersLayout, topDivider);
    }
    // Reached only through a break, so id is the failing lookup, converted to its resource name
    // for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
