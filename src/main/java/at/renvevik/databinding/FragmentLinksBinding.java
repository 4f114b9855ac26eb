/*
 * Holds typed references to the views of the fragment_links layout: a linear progress indicator, a
 * RecyclerView and two TextViews under a ConstraintLayout root. The inflate overloads build the
 * tree and call bind, which checks the four ids in order. bind constructs the binding only if all
 * four are present; otherwise it throws with the missing view's name.
 */
package at.renvevik.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import at.renvevik.R;

import com.google.android.material.progressindicator.LinearProgressIndicator;

public final class FragmentLinksBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearProgressIndicator lpiRecommendationProgress;

  @NonNull
  public final RecyclerView rvRecommendationsList;

  @NonNull
  public final TextView tvEmptyRecommendations;

  @NonNull
  public final TextView tvRecommendationScreenTitle;

  /**
   * Private, reached only from bind with views already checked for null.
   */
  private FragmentLinksBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearProgressIndicator lpiRecommendationProgress,
      @NonNull RecyclerView rvRecommendationsList, @NonNull TextView tvEmptyRecommendations,
      @NonNull TextView tvRecommendationScreenTitle) {
    this.rootView = rootView;
    this.lpiRecommendationProgress = lpiRecommendationProgress;
    this.rvRecommendationsList = rvRecommendationsList;
    this.tvEmptyRecommendations = tvEmptyRecommendations;
    this.tvRecommendationScreenTitle = tvRecommendationScreenTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentLinksBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent means no layout parameters are generated for the root, and it is not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentLinksBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation itself never attaches; a true attachToParent adds the root by hand, which needs
    // parent to be non-null.
    View root = inflater.inflate(R.layout.fragment_links, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentLinksBinding bind(@NonNull View rootView) {
    // The id of the view being looked up is kept so a missing one can be named.
    int id;
    // If tvEmptyRecommendations is missing, the progress indicator and list already found are
    // dropped, tvRecommendationScreenTitle is not searched, and the exception names
    // tvEmptyRecommendations.
    missingId: {
      id = R.id.lpiRecommendationProgress;
      LinearProgressIndicator lpiRecommendationProgress = ViewBindings.findChildViewById(rootView, id);
      if (lpiRecommendationProgress == null) {
        break missingId;
      }

      id = R.id.rvRecommendationsList;
      RecyclerView rvRecommendationsList = ViewBindings.findChildViewById(rootView, id);
      if (rvRecommendationsList == null) {
        break missingId;
      }

      id = R.id.tvEmptyRecommendations;
      TextView tvEmptyRecommendations = ViewBindings.findChildViewById(rootView, id);
      if (tvEmptyRecommendations == null) {
        break missingId;
      }

      id = R.id.tvRecommendationScreenTitle;
      TextView tvRecommendationScreenTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvRecommendationScreenTitle == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root passed to bind is not a ConstraintLayout.
      return new FragmentLinksBinding((ConstraintLayout) rootView, lpiRecommendationProgress,
          rvRecommendationsList, tvEmptyRecommendations, tvRecommendationScreenTitle);
    }
    // The message carries the full resource name, for example
    // "at.renvevik:id/rvRecommendationsList".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
