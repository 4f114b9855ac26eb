/*
 * Gives callers typed access to the attachment preview image, file name, file size and
 * save-attachment text inside the item_attachments_received_file layout. Both inflate overloads
 * end in bind. bind looks up each child by ID and returns a binding only when all four are found.
 * If any is absent it throws, naming that ID. The fields are final and never reassigned.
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

public final class ItemAttachmentsReceivedFileBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView attachmentPreview;

  @NonNull
  public final TextView fileName;

  @NonNull
  public final TextView fileSize;

  @NonNull
  public final TextView saveAttachment;

  /**
   * Private, so every instance comes from bind, and only after all four children were found
   * non-null.
   */
  private ItemAttachmentsReceivedFileBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView attachmentPreview, @NonNull TextView fileName,
      @NonNull TextView fileSize, @NonNull TextView saveAttachment) {
    this.rootView = rootView;
    this.attachmentPreview = attachmentPreview;
    this.fileName = fileName;
    this.fileSize = fileSize;
    this.saveAttachment = saveAttachment;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemAttachmentsReceivedFileBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemAttachmentsReceivedFileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes parent but always with attachToRoot false, so the root still gets layout params from
    // parent; attaching is left to the next step, which needs a non-null parent when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.item_attachments_received_file, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemAttachmentsReceivedFileBinding bind(@NonNull View rootView) {
    // Leaves the block with the ID of the first required view that is missing.
    int id;
    // Lookups follow field order; if both fileName and fileSize are absent, id still holds
    // R.id.fileName at the break, so the message names fileName.
    missingId: {
      id = R.id.attachmentPreview;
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

      id = R.id.saveAttachment;
      TextView saveAttachment = ViewBindings.findChildViewById(rootView, id);
      if (saveAttachment == null) {
        break missingId;
      }

      // The cast throws ClassCastException when the root is not a LinearLayout, even if every
      // child exists.
      return new ItemAttachmentsReceivedFileBinding((LinearLayout) rootView, attachmentPreview,
          fileName, fileSize, saveAttachment);
    }
    // Reached only through a break, so id is the failed lookup; its resource name makes the
    // message readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
