/*
 * Gives typed access to the title text and the colour view of the item_help_section_calendar
 * layout. Both inflate overloads delegate to bind, which resolves the two children by ID. It then
 * wraps them together with the root, or throws naming the first ID it could not find.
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

public final class ItemHelpSectionCalendarBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView tvHelpCalendarItemTitle;

  /**
   * Declared as plain View, so any view type carrying this ID passes the lookup without a cast
   * failure.
   */
  @NonNull
  public final View vHelpCalendarItemColor;

  private ItemHelpSectionCalendarBinding(@NonNull LinearLayout rootView,
      @NonNull TextView tvHelpCalendarItemTitle, @NonNull View vHelpCalendarItemColor) {
    this.rootView = rootView;
    this.tvHelpCalendarItemTitle = tvHelpCalendarItemTitle;
    this.vHelpCalendarItemColor = vHelpCalendarItemColor;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemHelpSectionCalendarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemHelpSectionCalendarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here so that the addView below is the only attach step; parent
    // must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.item_help_section_calendar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemHelpSectionCalendarBinding bind(@NonNull View rootView) {
    // Leaves the block with the ID of the first required view that is missing.
    int id;
    // The title is checked first; with both children absent the exception names
    // tvHelpCalendarItemTitle.
    missingId: {
      id = R.id.tvHelpCalendarItemTitle;
      TextView tvHelpCalendarItemTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvHelpCalendarItemTitle == null) {
        break missingId;
      }

      id = R.id.vHelpCalendarItemColor;
      View vHelpCalendarItemColor = ViewBindings.findChildViewById(rootView, id);
      if (vHelpCalendarItemColor == null) {
        break missingId;
      }

      // A root that is not a LinearLayout fails this cast with ClassCastException.
      return new ItemHelpSectionCalendarBinding((LinearLayout) rootView, tvHelpCalendarItemTitle,
          vHelpCalendarItemColor);
    }
    // id holds the ID whose lookup returned null, converted to its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
