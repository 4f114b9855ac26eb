/*
 * Holds typed references to the views of the fragment_homework_list layout: a floating action
 * button, a title, a RecyclerView and an empty-list TextView under a ConstraintLayout root.
 * inflate produces the tree, and bind checks the four ids in order. Only a complete set reaches
 * the private constructor.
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

import com.google.android.material.floatingactionbutton.FloatingActionButton;

public final class FragmentHomeworkListBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FloatingActionButton btnAddHomework;

  @NonNull
  public final TextView homeworkScreenTitle;

  @NonNull
  public final RecyclerView recyclerView;

  /**
   * recyclerView and txtListEmpty are both bound whatever the list holds; nothing here sets which
   * of them is visible.
   */
  @NonNull
  public final TextView txtListEmpty;

  private FragmentHomeworkListBinding(@NonNull ConstraintLayout rootView,
      @NonNull FloatingActionButton btnAddHomework, @NonNull TextView homeworkScreenTitle,
      @NonNull RecyclerView recyclerView, @NonNull TextView txtListEmpty) {
    this.rootView = rootView;
    this.btnAddHomework = btnAddHomework;
    this.homeworkScreenTitle = homeworkScreenTitle;
    this.recyclerView = recyclerView;
    this.txtListEmpty = txtListEmpty;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentHomeworkListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentHomeworkListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The false flag keeps the inflater from attaching; attaching is done by the addView below,
    // which needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_homework_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentHomeworkListBinding bind(@NonNull View rootView) {
    // The id of the view being looked up is kept so a missing one can be named.
    int id;
    // If recyclerView is missing, btnAddHomework and homeworkScreenTitle have already been found
    // but are discarded, txtListEmpty is not searched, and the exception names recyclerView.
    missingId: {
      id = R.id.btnAddHomework;
      FloatingActionButton btnAddHomework = ViewBindings.findChildViewById(rootView, id);
      if (btnAddHomework == null) {
        break missingId;
      }

      id = R.id.homeworkScreenTitle;
      TextView homeworkScreenTitle = ViewBindings.findChildViewById(rootView, id);
      if (homeworkScreenTitle == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.txtListEmpty;
      TextView txtListEmpty = ViewBindings.findChildViewById(rootView, id);
      if (txtListEmpty == null) {
        break missingId;
      }

      return new FragmentHomeworkListBinding((ConstraintLayout) rootView, btnAddHomework,
          homeworkScreenTitle, recyclerView, txtListEmpty);
    }
    // getResourceName maps the failed id back to its full resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
