/*
 * Binds the item_recommentations layout: a linear root holding a title, an assigned-to text, an
 * expand/collapse row with its icon, a content container and a list. bind resolves all six
 * children in a fixed order. It either builds the holder with all of them or throws for the first
 * absent one, so a returned binding never holds a null view. inflate is the usual entry point and
 * routes through bind.
 */
package at.renvevik.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import at.renvevik.R;

public final class ItemRecommentationsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout content;

  @NonNull
  public final TextView expandCollapseIcon;

  @NonNull
  public final LinearLayout expandCollapseLayout;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final TextView tvLinksAssignedTo;

  @NonNull
  public final TextView tvLinksListTitle;

  /**
   * The six child fields are final and set once here. The private constructor means bind is the
   * only way to obtain an instance.
   */
  private ItemRecommentationsBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout content,
      @NonNull TextView expandCollapseIcon, @NonNull LinearLayout expandCollapseLayout,
      @NonNull RecyclerView recyclerView, @NonNull TextView tvLinksAssignedTo,
      @NonNull TextView tvLinksListTitle) {
    this.rootView = rootView;
    this.content = content;
    this.expandCollapseIcon = expandCollapseIcon;
    this.expandCollapseLayout = expandCollapseLayout;
    this.recyclerView = recyclerView;
    this.tvLinksAssignedTo = tvLinksAssignedTo;
    this.tvLinksListTitle = tvLinksListTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemRecommentationsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemRecommentationsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false makes inflate return the layout's own root, which bind expects, while parent
    // still supplies layout params; attaching afterwards needs a non-null parent.
    View root = inflater.inflate(R.layout.item_recommentations, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemRecommentationsBinding bind(@NonNull View rootView) {
    // Looks up each required child view; the first one missing is reported by its resource name.
    int id;
    missingId: {
      // content is looked up first, so a layout lacking both content and recyclerView reports
      // content.
      LinearLayout content = ViewBindings.findChildViewById(rootView, R.id.content);
      if (content == null) {
        id = R.id.content;
        break missingId;
      }
      TextView expandCollapseIcon = ViewBindings.findChildViewById(rootView, R.id.expandCollapseIcon);
      if (expandCollapseIcon == null) {
        id = R.id.expandCollapseIcon;
        break missingId;
      }
      // The declared LinearLayout type is enforced at assignment; an expandCollapseLayout of
      // another view type throws ClassCastException here.
      LinearLayout expandCollapseLayout = ViewBindings.findChildViewById(rootView,
          R.id.expandCollapseLayout);
      if (expandCollapseLayout == null) {
        id = R.id.expandCollapseLayout;
        break missingId;
      }
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, R.id.recyclerView);
      if (recyclerView == null) {
        id = R.id.recyclerView;
        break missingId;
      }
      TextView tvLinksAssignedTo = ViewBindings.findChildViewById(rootView, R.id.tvLinksAssignedTo);
      if (tvLinksAssignedTo == null) {
        id = R.id.tvLinksAssignedTo;
        break missingId;
      }
      TextView tvLinksListTitle = ViewBindings.findChildViewById(rootView, R.id.tvLinksListTitle);
      if (tvLinksListTitle == null) {
        id = R.id.tvLinksListTitle;
        break missingId;
      }
      return new ItemRecommentationsBinding((LinearLayout) rootView, content, expandCollapseIcon,
          expandCollapseLayout, recyclerView, tvLinksAssignedTo, tvLinksListTitle);
    }
    // Only the break paths reach here, and each sets id just before breaking, so id is always
    // assigned when read.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
