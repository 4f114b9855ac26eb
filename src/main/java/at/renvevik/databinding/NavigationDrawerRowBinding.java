/*
 * Binds the navigation_drawer_row layout, a relative root holding a title plus two parallel groups
 * of indicator views. The groups are image icons, text icons, IconTextView icons and message-count
 * texts, each with a 2-suffixed twin. bind resolves all nine children in declaration order and
 * returns a holder only when all are present; otherwise it throws and names the first absent ID.
 * inflate produces the view tree and delegates to bind, so both paths enforce the same checks.
 */
package at.renvevik.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import at.renvevik.R;

import com.joanzapata.iconify.widget.IconTextView;

public final class NavigationDrawerRowBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final AppCompatImageView imgIcon;

  @NonNull
  public final AppCompatImageView imgIcon2;

  @NonNull
  public final TextView txtIcon;

  @NonNull
  public final TextView txtIcon2;

  @NonNull
  public final IconTextView txtIconEmercency;

  @NonNull
  public final IconTextView txtIconEmercency2;

  @NonNull
  public final TextView txtIconMessageCount;

  @NonNull
  public final TextView txtIconMessageCount2;

  @NonNull
  public final TextView txtTitle;

  /**
   * The constructor stores the nine children exactly as bind passes them. Parameters of the same
   * type, such as the five TextView ones, are positional and must stay in this order, or fields
   * would point at the wrong views.
   */
  private NavigationDrawerRowBinding(@NonNull RelativeLayout rootView,
      @NonNull AppCompatImageView imgIcon, @NonNull AppCompatImageView imgIcon2,
      @NonNull TextView txtIcon, @NonNull TextView txtIcon2, @NonNull IconTextView txtIconEmercency,
      @NonNull IconTextView txtIconEmercency2, @NonNull TextView txtIconMessageCount,
      @NonNull TextView txtIconMessageCount2, @NonNull TextView txtTitle) {
    this.rootView = rootView;
    this.imgIcon = imgIcon;
    this.imgIcon2 = imgIcon2;
    this.txtIcon = txtIcon;
    this.txtIcon2 = txtIcon2;
    this.txtIconEmercency = txtIconEmercency;
    this.txtIconEmercency2 = txtIconEmercency2;
    this.txtIconMessageCount = txtIconMessageCount;
    this.txtIconMessageCount2 = txtIconMessageCount2;
    this.txtTitle = txtTitle;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NavigationDrawerRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NavigationDrawerRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false makes inflate return the row's own root, while parent still supplies layout
    // params; attaching needs a non-null parent.
    View root = inflater.inflate(R.layout.navigation_drawer_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NavigationDrawerRowBinding bind(@NonNull View rootView) {
    // Looks up each required child view; the first one missing is reported by its resource name.
    int id;
    missingId: {
      // Each numbered twin is looked up right after its counterpart; if both imgIcon and imgIcon2
      // are absent, only imgIcon is reported.
      AppCompatImageView imgIcon = ViewBindings.findChildViewById(rootView, R.id.imgIcon);
      if (imgIcon == null) {
        id = R.id.imgIcon;
        break missingId;
      }
      AppCompatImageView imgIcon2 = ViewBindings.findChildViewById(rootView, R.id.imgIcon2);
      if (imgIcon2 == null) {
        id = R.id.imgIcon2;
        break missingId;
      }
      TextView txtIcon = ViewBindings.findChildViewById(rootView, R.id.txtIcon);
      if (txtIcon == null) {
        id = R.id.txtIcon;
        break missingId;
      }
      TextView txtIcon2 = ViewBindings.findChildViewById(rootView, R.id.txtIcon2);
      if (txtIcon2 == null) {
        id = R.id.txtIcon2;
        break missingId;
      }
      // IconTextView comes from the Iconify library. The generic lookup returns that type, so a
      // plain TextView under this ID fails the assignment with ClassCastException.
      IconTextView txtIconEmercency = ViewBindings.findChildViewById(rootView,
          R.id.txtIconEmercency);
      if (txtIconEmercency == null) {
        id = R.id.txtIconEmercency;
        break missingId;
      }
      IconTextView txtIconEmercency2 = ViewBindings.findChildViewById(rootView,
          R.id.txtIconEmercency2);
      if (txtIconEmercency2 == null) {
        id = R.id.txtIconEmercency2;
        break missingId;
      }
      TextView txtIconMessageCount = ViewBindings.findChildViewById(rootView,
          R.id.txtIconMessageCount);
      if (txtIconMessageCount == null) {
        id = R.id.txtIconMessageCount;
        break missingId;
      }
      TextView txtIconMessageCount2 = ViewBindings.findChildViewById(rootView,
          R.id.txtIconMessageCount2);
      if (txtIconMessageCount2 == null) {
        id = R.id.txtIconMessageCount2;
        break missingId;
      }
      TextView txtTitle = ViewBindings.findChildViewById(rootView, R.id.txtTitle);
      if (txtTitle == null) {
        id = R.id.txtTitle;
        break missingId;
      }
      // The root must be a RelativeLayout. The arguments match the constructor's parameter list
      // one to one.
      return new NavigationDrawerRowBinding((RelativeLayout) rootView, imgIcon, imgIcon2, txtIcon,
          txtIcon2, txtIconEmercency, txtIconEmercency2, txtIconMessageCount, txtIconMessageCount2,
          txtTitle);
    }
    // Example: with every view present except txtTitle, all eight earlier checks pass and this
    // line receives R.id.txtTitle.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
