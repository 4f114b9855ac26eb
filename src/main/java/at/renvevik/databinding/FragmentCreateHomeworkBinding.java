/*
 * Binds the inflated fragment_create_homework layout, whose root is a LinearLayout, to typed final
 * fields for its inputs, attachment list, calendar icon and action button. inflate creates the
 * view tree and delegates to bind, which looks up each child id in order and constructs the
 * binding only if none is missing; otherwise it throws a NullPointerException naming the first
 * missing id.
 */
package at.renvevik.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import at.renvevik.R;

/**
 * Shares field names such as addAttachment and attachmentsRecyclerView with the absence binding,
 * but each binding holds the views of its own inflated tree.
 */
public final class FragmentCreateHomeworkBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView addAttachment;

  @NonNull
  public final TextView addClasses;

  @NonNull
  public final RecyclerView attachmentsRecyclerView;

  @NonNull
  public final TextView attachmentsSize;

  @NonNull
  public final Button createHomework;

  @NonNull
  public final EditText dueTo;

  @NonNull
  public final ImageView iconCalendar;

  /**
   * bind casts the found view to CheckBox at assignment, so the layout must declare a compatible
   * type under this id.
   */
  @NonNull
  public final CheckBox isConfirmationNeeded;

  @NonNull
  public final EditText message;

  @NonNull
  public final TextView selectedClasses;

  /**
   * Stores references only; bind has already ensured that none of them is null.
   */
  private FragmentCreateHomeworkBinding(@NonNull LinearLayout rootView,
      @NonNull TextView addAttachment, @NonNull TextView addClasses,
      @NonNull RecyclerView attachmentsRecyclerView, @NonNull TextView attachmentsSize,
      @NonNull Button createHomework, @NonNull EditText dueTo, @NonNull ImageView iconCalendar,
      @NonNull CheckBox isConfirmationNeeded, @NonNull EditText message,
      @NonNull TextView selectedClasses) {
    this.rootView = rootView;
    this.addAttachment = addAttachment;
    this.addClasses = addClasses;
    this.attachmentsRecyclerView = attachmentsRecyclerView;
    this.attachmentsSize = attachmentsSize;
    this.createHomework = createHomework;
    this.dueTo = dueTo;
    this.iconCalendar = iconCalendar;
    this.isConfirmationNeeded = isConfirmationNeeded;
    this.message = message;
    this.selectedClasses = selectedClasses;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCreateHomeworkBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCreateHomeworkBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attach stays false here and addView below does the attaching, so the view is added at most
    // once; attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_create_homework, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCreateHomeworkBinding bind(@NonNull View rootView) {
    // Keeps the id of the current lookup so that the code after the labeled block can name the
    // view that was not found.
    int id;
    missingId: {
      id = R.id.addAttachment;
      TextView addAttachment = ViewBindings.findChildViewById(rootView, id);
      if (addAttachment == null) {
        break missingId;
      }

      id = R.id.addClasses;
      TextView addClasses = ViewBindings.findChildViewById(rootView, id);
      if (addClasses == null) {
        break missingId;
      }

      id = R.id.attachmentsRecyclerView;
      RecyclerView attachmentsRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (attachmentsRecyclerView == null) {
        break missingId;
      }

      id = R.id.attachmentsSize;
      TextView attachmentsSize = ViewBindings.findChildViewById(rootView, id);
      if (attachmentsSize == null) {
        break missingId;
      }

      id = R.id.createHomework;
      Button createHomework = ViewBindings.findChildViewById(rootView, id);
      if (createHomework == null) {
        break missingId;
      }

      id = R.id.dueTo;
      EditText dueTo = ViewBindings.findChildViewById(rootView, id);
      if (dueTo == null) {
        break missingId;
      }

      id = R.id.iconCalendar;
      ImageView iconCalendar = ViewBindings.findChildViewById(rootView, id);
      if (iconCalendar == null) {
        break missingId;
      }

      id = R.id.isConfirmationNeeded;
      CheckBox isConfirmationNeeded = ViewBindings.findChildViewById(rootView, id);
      if (isConfirmationNeeded == null) {
        break missingId;
      }

      id = R.id.message;
      EditText message = ViewBindings.findChildViewById(rootView, id);
      if (message == null) {
        break missingId;
      }

      id = R.id.selectedClasses;
      TextView selectedClasses = ViewBindings.findChildViewById(rootView, id);
      if (selectedClasses == null) {
        break missingId;
      }

      // The root is cast only here, after all ten lookups succeeded; a root that is not a
      // LinearLayout fails with a ClassCastException instead of the missing-view error.
      return new FragmentCreateHomeworkBinding((LinearLayout) rootView, addAttachment, addClasses,
          attachmentsRecyclerView, attachmentsSize, createHomework, dueTo, iconCalendar,
          isConfirmationNeeded, message, selectedClasses);
    }
    // For a missing message view this gives "at.renvevik:id/message".
    String missingId = rootView.getResources().getResourceName(id);
    // The first missing view ends binding, so views checked after it are never looked up and a
    // second missing id stays unreported.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
