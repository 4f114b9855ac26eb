/*
 * Binds the fragment_navigation_drawer layout, whose root is a RelativeLayout holding a ListView
 * and a ProgressBar, to typed fields. inflate builds the view tree and delegates to bind. bind
 * looks up both children by id and throws a NullPointerException naming the first id it cannot
 * find.
 */
package at.renvevik.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import at.renvevik.R;

public final class FragmentNavigationDrawerBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ListView navigationDrawerListView;

  @NonNull
  public final ProgressBar progressBar;

  /**
   * Private, so only bind creates instances, and only after both lookups succeed.
   */
  private FragmentNavigationDrawerBinding(@NonNull RelativeLayout rootView,
      @NonNull ListView navigationDrawerListView, @NonNull ProgressBar progressBar) {
    this.rootView = rootView;
    this.navigationDrawerListView = navigationDrawerListView;
    this.progressBar = progressBar;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentNavigationDrawerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentNavigationDrawerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching, so the layout root rather than the parent is returned, while the
    // parent still supplies layout params. A true attachToParent needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_navigation_drawer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentNavigationDrawerBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    // id is reassigned before each lookup, so after a break it names the missing view; a missing
    // list means the progress bar is never checked.
    missingId: {
      id = R.id.navigation_drawer_listView;
      ListView navigationDrawerListView = ViewBindings.findChildViewById(rootView, id);
      if (navigationDrawerListView == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the layout root is not a RelativeLayout.
      return new FragmentNavigationDrawerBinding((RelativeLayout) rootView, navigationDrawerListView,
          progressBar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
