/*
 * Gives typed access to the homework item's views in the item_homework_list layout. These are the
 * attachments container, due date, text, nested list, respond button, response ratio and count
 * texts, save-all text and teacher name. The inflate overloads produce the root view and hand it
 * to bind. bind requires all nine children by ID in a fixed order. It returns a binding that keeps
 * them as final fields, or throws NullPointerException naming the first ID it did not find.
 */
package at.renvevik.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import at.renvevik.R;

public final class ItemHomeworkListBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RelativeLayout attachmentsLayout;

  @NonNull
  public final TextView dueTo;

  @NonNull
  public final TextView homeworkText;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final ImageView respondButton;

  @NonNull
  public final TextView respondedRatio;

  @NonNull
  public final TextView responsesText;

  @NonNull
  public final TextView saveAll;

  @NonNull
  public final TextView teacherName;

  /**
   * Private, so callers obtain instances only through bind or inflate, each of which has checked
   * all nine views non-null.
   */
  private ItemHomeworkListBinding(@NonNull LinearLayout rootView,
      @NonNull RelativeLayout attachmentsLayout, @NonNull TextView dueTo,
      @NonNull TextView homeworkText, @NonNull RecyclerView recyclerView,
      @NonNull ImageView respondButton, @NonNull TextView respondedRatio,
      @NonNull TextView responsesText, @NonNull TextView saveAll, @NonNull TextView teacherName) {
    this.rootView = rootView;
    this.attachmentsLayout = attachmentsLayout;
    this.dueTo = dueTo;
    this.homeworkText = homeworkText;
    this.recyclerView = recyclerView;
    this.respondButton = respondButton;
    this.respondedRatio = respondedRatio;
    this.responsesText = responsesText;
    this.saveAll = saveAll;
    this.teacherName = teacherName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemHomeworkListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemHomeworkListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached with parent only supplying layout params; when attachToParent is true the
    // root is then added to parent, so parent must be non-null in that case.
    View root = inflater.inflate(R.layout.item_homework_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemHomeworkListBinding bind(@NonNull View rootView) {
    // Leaves the block with the ID of the first required view that is missing.
    int id;
    // Checks stop at the first miss, so with dueTo and teacherName both absent only dueTo is
    // reported and teacherName is never looked up.
    missingId: {
      id = R.id.attachmentsLayout;
      RelativeLayout attachmentsLayout = ViewBindings.findChildViewById(rootView, id);
      if (attachmentsLayout == null) {
        break missingId;
      }

      id = R.id.dueTo;
      TextView dueTo = ViewBindings.findChildViewById(rootView, id);
      if (dueTo == null) {
        break missingId;
      }

      id = R.id.homeworkText;
      TextView homeworkText = ViewBindings.findChildViewById(rootView, id);
      if (homeworkText == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.respondButton;
      // An ImageView is expected here; a non-ImageView carrying this ID fails the assignment with
      // ClassCastException rather than being reported as missing.
      ImageView respondButton = ViewBindings.findChildViewById(rootView, id);
      if (respondButton == null) {
        break missingId;
      }

      id = R.id.respondedRatio;
      TextView respondedRatio = ViewBindings.findChildViewById(rootView, id);
      if (respondedRatio == null) {
        break missingId;
      }

      id = R.id.responsesText;
      TextView responsesText = ViewBindings.findChildViewById(rootView, id);
      if (responsesText == null) {
        break missingId;
      }

      id = R.id.saveAll;
      // saveAll is a TextView, so clickable text rather than a button type satisfies this lookup.
      TextView saveAll = ViewBindings.findChildViewById(rootView, id);
      if (saveAll == null) {
        break missingId;
      }

      id = R.id.teacherName;
      TextView teacherName = ViewBindings.findChildViewById(rootView, id);
      if (teacherName == null) {
        break missingId;
      }

      // The root must be a LinearLayout or this cast throws, even after all children were found.
      return new ItemHomeworkListBinding((LinearLayout) rootView, attachmentsLayout, dueTo,
          homeworkText, recyclerView, respondButton, respondedRatio, responsesText, saveAll,
          teacherName);
    }
    // Reached only by break, with id set to the lookup that failed, turned into its resource name
    // for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
