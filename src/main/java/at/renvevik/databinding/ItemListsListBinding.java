/*
 * Gives typed access to the twelve views of the item_lists_list layout. These include attachment
 * and content containers, expand/collapse controls, the name, description, due, teacher and
 * save-all texts, and two nested RecyclerViews. Both inflate overloads finish in bind, which
 * resolves each child by ID in field order. It returns a binding only when all twelve are present
 * and throws naming the first ID that is absent. Every field is final and set once in the private
 * constructor.
 */
package at.renvevik.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import at.renvevik.R;

public final class ItemListsListBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RelativeLayout attachmentsLayout;

  @NonNull
  public final TextView classOrStudentName;

  /**
   * Container typed as LinearLayout; bind rejects a differently typed view with this ID through
   * ClassCastException.
   */
  @NonNull
  public final LinearLayout content;

  @NonNull
  public final TextView description;

  @NonNull
  public final TextView dueTo;

  @NonNull
  public final TextView expandCollapseIcon;

  @NonNull
  public final LinearLayout expandCollapseLayout;

  @NonNull
  public final TextView listName;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final TextView saveAll;

  /**
   * Typed as RecyclerView, so the view bound under R.id.tableLayout must be a RecyclerView or bind
   * throws ClassCastException.
   */
  @NonNull
  public final RecyclerView tableLayout;

  @NonNull
  public final TextView teacherName;

  /**
   * Private, so every instance carries twelve references already checked non-null by bind.
   */
  private ItemListsListBinding(@NonNull LinearLayout rootView,
      @NonNull RelativeLayout attachmentsLayout, @NonNull TextView classOrStudentName,
      @NonNull LinearLayout content, @NonNull TextView description, @NonNull TextView dueTo,
      @NonNull TextView expandCollapseIcon, @NonNull LinearLayout expandCollapseLayout,
      @NonNull TextView listName, @NonNull RecyclerView recyclerView, @NonNull TextView saveAll,
      @NonNull RecyclerView tableLayout, @NonNull TextView teacherName) {
    this.rootView = rootView;
    this.attachmentsLayout = attachmentsLayout;
    this.classOrStudentName = classOrStudentName;
    this.content = content;
    this.description = description;
    this.dueTo = dueTo;
    this.expandCollapseIcon = expandCollapseIcon;
    this.expandCollapseLayout = expandCollapseLayout;
    this.listName = listName;
    this.recyclerView = recyclerView;
    this.saveAll = saveAll;
    this.tableLayout = tableLayout;
    this.teacherName = teacherName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemListsListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemListsListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false, so attaching is done only by the addView below, which requires
    // a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.item_lists_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemListsListBinding bind(@NonNull View rootView) {
    // Leaves the block with the ID of the first required view that is missing.
    int id;
    // Lookups stop at the first miss; with description and tableLayout both absent, id is
    // R.id.description at the break and that is the ID reported.
    missingId: {
      id = R.id.attachmentsLayout;
      RelativeLayout attachmentsLayout = ViewBindings.findChildViewById(rootView, id);
      if (attachmentsLayout == null) {
        break missingId;
      }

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

      id = R.id.description;
      TextView description = ViewBindings.findChildViewById(rootView, id);
      if (description == null) {
        break missingId;
      }

      id = R.id.dueTo;
      TextView dueTo = ViewBindings.findChildViewById(rootView, id);
      if (dueTo == null) {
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

      id = R.id.listName;
      TextView listName = ViewBindings.findChildViewById(rootView, id);
      if (listName == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      // recyclerView and tableLayout are resolved separately, so each ID must exist on its own.
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.saveAll;
      TextView saveAll = ViewBindings.findChildViewById(rootView, id);
      if (saveAll == null) {
        break missingId;
      }

      id = R.id.tableLayout;
      RecyclerView tableLayout = ViewBindings.findChildViewById(rootView, id);
      if (tableLayout == null) {
        break missingId;
      }

      id = R.id.teacherName;
      TextView teacherName = ViewBindings.findChildViewById(rootView, id);
      if (teacherName == null) {
        break missingId;
      }

      // A root that is not a LinearLayout fails this cast with ClassCastException.
      return new ItemListsListBinding((LinearLayout) rootView, attachmentsLayout, classOrStudentName,
          content, description, dueTo, expandCollapseIcon, expandCollapseLayout, listName,
          recyclerView, saveAll, tableLayout, teacherName);
    }
    // getResourceName converts the failing ID into its resource name so the exception text
    // identifies the view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
