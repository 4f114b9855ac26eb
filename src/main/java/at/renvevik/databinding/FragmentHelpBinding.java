/*
 * Holds typed references to the views of the fragment_help layout, whose root is a
 * NestedScrollView holding two RecyclerViews and four TextViews. Both inflate overloads end in
 * bind, which resolves all six ids in order and passes them to the private constructor. A binding
 * therefore exists only when every view was found, and getRoot returns the scroll view for the
 * caller to show.
 */
package at.renvevik.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import at.renvevik.R;

public final class FragmentHelpBinding implements ViewBinding {
  @NonNull
  private final NestedScrollView rootView;

  /**
   * Both RecyclerViews are bound as plain containers; nothing here sets an adapter or layout
   * manager, so the code using the binding has to supply them.
   */
  @NonNull
  public final RecyclerView rvHelpCalendarSectionList;

  @NonNull
  public final RecyclerView rvHelpSymbolSectionList;

  @NonNull
  public final TextView tvHelpCalendarSectionTitle;

  @NonNull
  public final TextView tvHelpFAQSectionDescription;

  @NonNull
  public final TextView tvHelpFAQSectionTitle;

  @NonNull
  public final TextView tvHelpSymbolSectionTitle;

  /**
   * Private; bind is its only caller and hands over views already checked for null.
   */
  private FragmentHelpBinding(@NonNull NestedScrollView rootView,
      @NonNull RecyclerView rvHelpCalendarSectionList,
      @NonNull RecyclerView rvHelpSymbolSectionList,
      @NonNull TextView tvHelpCalendarSectionTitle,
      @NonNull TextView tvHelpFAQSectionDescription, @NonNull TextView tvHelpFAQSectionTitle,
      @NonNull TextView tvHelpSymbolSectionTitle) {
    this.rootView = rootView;
    this.rvHelpCalendarSectionList = rvHelpCalendarSectionList;
    this.rvHelpSymbolSectionList = rvHelpSymbolSectionList;
    this.tvHelpCalendarSectionTitle = tvHelpCalendarSectionTitle;
    this.tvHelpFAQSectionDescription = tvHelpFAQSectionDescription;
    this.tvHelpFAQSectionTitle = tvHelpFAQSectionTitle;
    this.tvHelpSymbolSectionTitle = tvHelpSymbolSectionTitle;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentHelpBinding inflate(@NonNull LayoutInflater inflater) {
    // Passing a null parent means the root's layout_ attributes are not turned into layout
    // parameters, and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentHelpBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is not forwarded to the inflater; the root is added by hand below, so a true
    // flag with a null parent fails at addView.
    View root = inflater.inflate(R.layout.fragment_help, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentHelpBinding bind(@NonNull View rootView) {
    // The id of the view being looked up is kept so a missing one can be named.
    int id;
    // The first missing id breaks out of the block; a layout without tvHelpFAQSectionDescription
    // stops at the fourth lookup, so tvHelpFAQSectionTitle and tvHelpSymbolSectionTitle are never
    // searched.
    missingId: {
      id = R.id.rvHelpCalendarSectionList;
      RecyclerView rvHelpCalendarSectionList = ViewBindings.findChildViewById(rootView, id);
      if (rvHelpCalendarSectionList == null) {
        break missingId;
      }

      id = R.id.rvHelpSymbolSectionList;
      RecyclerView rvHelpSymbolSectionList = ViewBindings.findChildViewById(rootView, id);
      if (rvHelpSymbolSectionList == null) {
        break missingId;
      }

      id = R.id.tvHelpCalendarSectionTitle;
      TextView tvHelpCalendarSectionTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvHelpCalendarSectionTitle == null) {
        break missingId;
      }

      id = R.id.tvHelpFAQSectionDescription;
      TextView tvHelpFAQSectionDescription = ViewBindings.findChildViewById(rootView, id);
      if (tvHelpFAQSectionDescription == null) {
        break missingId;
      }

      id = R.id.tvHelpFAQSectionTitle;
      TextView tvHelpFAQSectionTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvHelpFAQSectionTitle == null) {
        break missingId;
      }

      id = R.id.tvHelpSymbolSectionTitle;
      TextView tvHelpSymbolSectionTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvHelpSymbolSectionTitle == null) {
        break missingId;
      }

      // The cast throws ClassCastException if bind is given a root that is not a NestedScrollView.
      return new FragmentHelpBinding((NestedScrollView) rootView, rvHelpCalendarSectionList,
          rvHelpSymbolSectionList, tvHelpCalendarSectionTitle, tvHelpFAQSectionDescription,
          tvHelpFAQSectionTitle, tvHelpSymbolSectionTitle);
    }
    // getResourceName gives the full name, for example "at.renvevik:id/tvHelpFAQSectionTitle".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
