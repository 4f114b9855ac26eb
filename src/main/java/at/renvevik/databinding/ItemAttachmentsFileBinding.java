/*
 * Binds the item_attachments_file layout: an image preview, two text views and a second image view
 * inside a LinearLayout root. inflate builds the view tree from the layout resource and hands it
 * to bind, or bind can be used on an existing tree. bind finds the four ids in a fixed order and
 * throws a NullPointerException naming the first one that is missing.
 */
package at.renvevik.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import at.renvevik.R;

public final class ItemAttachmentsFileBinding implements ViewBinding {
  /**
   * Private; getRoot returns it typed as LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView attachmentPreview;

  @NonNull
  public final TextView fileName;

  @NonNull
  public final TextView fileSize;

  @NonNull
  public final ImageView removeAttachment;

  /**
   * Private, so instances come only from bind, which rejects any null view before calling this.
   */
  private ItemAttachmentsFileBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView attachmentPreview, @NonNull TextView fileName, @NonNull TextView fileSize,
      @NonNull ImageView removeAttachment) {
    this.rootView = rootView;
    this.attachmentPreview = attachmentPreview;
    this.fileName = fileName;
    this.fileSize = fileSize;
    this.removeAttachment = removeAttachment;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemAttachmentsFileBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent, so the root has no container layout params and is left unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemAttachmentsFileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent lends layout params to the root without the inflater attaching it. When
    // attachToParent is true the parent must be non-null, because addView is called on it.
    View root = inflater.inflate(R.layout.item_attachments_file, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemAttachmentsFileBinding bind(@NonNull View rootView) {
    // Each lookup records its id first so a missing view can be reported by name.
    int id;
    // Each null lookup exits this block with id holding the failed id. For example, if fileName is
    // absent, fileSize and removeAttachment are never looked up.
    missingId: {
      id = R.id.attachmentPreview;
      // A view with this id that is not an ImageView throws ClassCastException at this assignment
      // instead of being reported missing.
      ImageView attachmentPreview = ViewBindings.findChildViewById(rootView, id);
      if (attachmentPreview == null) {
        break missingId;
      }

      id = R.id.fileName;
      TextView fileName = ViewBindings.findChildViewById(rootView, id);
      if (fileName == null) {
        break missingId;
      }

      id = R.id.fileSize;
      TextView fileSize = ViewBindings.findChildViewById(rootView, id);
      if (fileSize == null) {
        break missingId;
      }

      id = R.id.removeAttachment;
      ImageView removeAttachment = ViewBindings.findChildViewById(rootView, id);
      if (removeAttachment == null) {
        break missingId;
      }

      // Once all four views are found, this cast requires the top view to be a LinearLayout and
      // throws ClassCastException otherwise.
      return new ItemAttachmentsFileBinding((LinearLayout) rootView, attachmentPreview, fileName,
          fileSize, removeAttachment);
    }
    // The name is, for example, "at.renvevik:id/fileSize". An unknown id throws
    // Resources.NotFoundException here.
    String missingId = rootView.getResources().getResourceName(id);
    // Reports only the first missing id, in lookup order.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
