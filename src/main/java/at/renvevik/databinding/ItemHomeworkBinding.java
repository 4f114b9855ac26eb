/*
 * Gives typed access to the name text, content container, expand/collapse icon and layout, and
 * nested list in the item_homework layout. The inflate overloads inflate the layout, optionally
 * attach it to a parent, then pass it to bind. bind resolves the five children by ID in a fixed
 * order. It returns a binding only when all five exist and throws naming the first absent ID
 * otherwise.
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

public final class ItemHomeworkBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView classOrStudentName;

  @NonNull
  public final LinearLayout content;

  @NonNull
  public final TextView expandCollapseIcon;

  @NonNull
  public final LinearLayout expandCollapseLayout;

  /**
   * Only the view reference is held; nothing here sets an adapter or layout manager on it.
   */
  @NonNull
  public final RecyclerView recyclerView;

  /**
   * Private, so instances exist only once bind has found every child non-null.
   */
  private ItemHomeworkBinding(@NonNull LinearLayout rootView,
      @NonNull TextView classOrStudentName, @NonNull LinearLayout content,
      @NonNull TextView expandCollapseIcon, @NonNull LinearLayout expandCollapseLayout,
      @NonNull RecyclerView recyclerView) {
    this.rootView = rootView;
    this.classOrStudentName = classOrStudentName;
    this.content = content;
    this.expandCollapseIcon = expandCollapseIcon;
    this.expandCollapseLayout = expandCollapseLayout;
    this.recyclerView = recyclerView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemHomeworkBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemHomeworkBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false; attaching happens only through the explicit addView below,
    // which needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.item_homework, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemHomeworkBinding bind(@NonNull View rootView) {
    // Leaves the block with the ID of the first required view that is missing.
    int id;
    // With content and recyclerView both absent, the break after content leaves id at
    // R.id.content, so that ID is reported.
    missingId: {
      id = R.id.classOrStudentName;
      TextView classOrStudentName = ViewBindings.findChildViewById(rootView, id);
      if (classOrStudentName == null) {
        break missingId;
      }

      id = R.id.content;
      LinearLayout content = ViewBindings.findChildViewById(rootView, id);
      if (content == null) {
        break missingId;
      }

      id = R.id.expandCollapseIcon;
      TextView expandCollapseIcon = ViewBindings.findChildViewById(rootView, id);
      if (expandCollapseIcon == null) {
        break missingId;
      }

      id = R.id.expandCollapseLayout;
      LinearLayout expandCollapseLayout = ViewBindings.findChildViewById(rootView, id);
      if (expandCollapseLayout == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      // A child with this ID that is not a RecyclerView fails the typed assignment with
      // ClassCastException instead of reaching the null check.
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      // The root itself must be a LinearLayout or this cast throws.
      return new ItemHomeworkBinding((LinearLayout) rootView, classOrStudentName, content,
          expandCollapseIcon, expandCollapseLayout, recyclerView);
    }
    // id names the lookup that returned null; getResourceName turns it into readable text for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
