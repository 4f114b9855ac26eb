/*
 * Gives typed access to the icon text and the title text of the item_help_section_symbols layout.
 * Both inflate overloads end in bind. bind requires both children by ID and returns a binding
 * holding them and the root. If one is missing it throws NullPointerException naming that ID.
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

public final class ItemHelpSectionSymbolsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * The icon is a TextView, so a child with this ID of any other view type fails the typed
   * assignment in bind with ClassCastException.
   */
  @NonNull
  public final TextView tvHelpSymbolItemIcon;

  @NonNull
  public final TextView tvHelpSymbolItemTitle;

  private ItemHelpSectionSymbolsBinding(@NonNull LinearLayout rootView,
      @NonNull TextView tvHelpSymbolItemIcon, @NonNull TextView tvHelpSymbolItemTitle) {
    this.rootView = rootView;
    this.tvHelpSymbolItemIcon = tvHelpSymbolItemIcon;
    this.tvHelpSymbolItemTitle = tvHelpSymbolItemTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemHelpSectionSymbolsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemHelpSectionSymbolsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is created detached with parent only supplying layout params; it is added to parent
    // below only when attachToParent is true, which then needs a non-null parent.
    View root = inflater.inflate(R.layout.item_help_section_symbols, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemHelpSectionSymbolsBinding bind(@NonNull View rootView) {
    // Leaves the block with the ID of the first required view that is missing.
    int id;
    // The icon is looked up before the title, so it is the one reported when both are absent.
    missingId: {
      id = R.id.tvHelpSymbolItemIcon;
      TextView tvHelpSymbolItemIcon = ViewBindings.findChildViewById(rootView, id);
      if (tvHelpSymbolItemIcon == null) {
        break missingId;
      }

      id = R.id.tvHelpSymbolItemTitle;
      TextView tvHelpSymbolItemTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvHelpSymbolItemTitle == null) {
        break missingId;
      }

      // The root must itself be a LinearLayout, or this cast throws.
      return new ItemHelpSectionSymbolsBinding((LinearLayout) rootView, tvHelpSymbolItemIcon,
          tvHelpSymbolItemTitle);
    }
    // Builds the message from the resource name of the ID left in id by the failing lookup.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
