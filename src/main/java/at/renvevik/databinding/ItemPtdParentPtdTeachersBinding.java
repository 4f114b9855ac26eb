/*
 * Holds the views of the item_ptd_parent_ptd_teachers layout: a linear root with a list and a
 * title text. Both inflate overloads end in bind, which resolves the children in declaration order
 * and builds the holder only when every lookup succeeds. Any gap ends in an exception that names
 * the first absent ID.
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

public final class ItemPtdParentPtdTeachersBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final TextView teacherNameTitle;

  private ItemPtdParentPtdTeachersBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView recyclerView, @NonNull TextView teacherNameTitle) {
    this.rootView = rootView;
    this.recyclerView = recyclerView;
    this.teacherNameTitle = teacherNameTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemPtdParentPtdTeachersBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemPtdParentPtdTeachersBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating unattached returns the layout's own root, which bind needs, while parent still
    // provides layout params. Attaching afterwards requires a non-null parent.
    View root = inflater.inflate(R.layout.item_ptd_parent_ptd_teachers, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemPtdParentPtdTeachersBinding bind(@NonNull View rootView) {
    // Looks up each required child view; the first one missing is reported by its resource name.
    int id;
    missingId: {
      // This is checked before teacherNameTitle, so if both are absent the message names
      // recyclerView.
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, R.id.recyclerView);
      if (recyclerView == null) {
        id = R.id.recyclerView;
        break missingId;
      }
      TextView teacherNameTitle = ViewBindings.findChildViewById(rootView, R.id.teacherNameTitle);
      if (teacherNameTitle == null) {
        id = R.id.teacherNameTitle;
        break missingId;
      }
      // The cast requires the layout root to be a LinearLayout; a different root type fails here
      // with ClassCastException rather than with the missing-view error.
      return new ItemPtdParentPtdTeachersBinding((LinearLayout) rootView, recyclerView,
          teacherNameTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
