/*
 * Binds the row_messages_information_icons layout, a LinearLayout holding three icon rows and
 * eight image views. bind checks the ids in declaration order, rows first and then images, and
 * quits at the first one absent. It either returns a fully populated binding or throws a
 * NullPointerException naming that id. RowMessagesBinding calls bind on the view it finds for its
 * iconLayout, so this class also serves as a nested binding and not only through its inflate
 * methods.
 */
package at.renvevik.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import at.renvevik.R;

public final class RowMessagesInformationIconsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Row containers and images are kept as separate fields; the images are looked up from the root,
   * not from these rows.
   */
  @NonNull
  public final LinearLayout iconRow1;

  @NonNull
  public final LinearLayout iconRow2;

  @NonNull
  public final LinearLayout iconRow3;

  @NonNull
  public final ImageView imgAcknowledged;

  @NonNull
  public final ImageView imgAcknowledgementRequested;

  @NonNull
  public final ImageView imgAlarm;

  @NonNull
  public final ImageView imgCheck;

  @NonNull
  public final ImageView imgFeedbackGiven;

  @NonNull
  public final ImageView imgReply;

  @NonNull
  public final ImageView imgSickLeave;

  @NonNull
  public final ImageView imgSickLeaveExcused;

  /**
   * Private: instances come only from bind, which has already checked every argument.
   */
  private RowMessagesInformationIconsBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout iconRow1, @NonNull LinearLayout iconRow2,
      @NonNull LinearLayout iconRow3, @NonNull ImageView imgAcknowledged,
      @NonNull ImageView imgAcknowledgementRequested, @NonNull ImageView imgAlarm,
      @NonNull ImageView imgCheck, @NonNull ImageView imgFeedbackGiven,
      @NonNull ImageView imgReply, @NonNull ImageView imgSickLeave,
      @NonNull ImageView imgSickLeaveExcused) {
    this.rootView = rootView;
    this.iconRow1 = iconRow1;
    this.iconRow2 = iconRow2;
    this.iconRow3 = iconRow3;
    this.imgAcknowledged = imgAcknowledged;
    this.imgAcknowledgementRequested = imgAcknowledgementRequested;
    this.imgAlarm = imgAlarm;
    this.imgCheck = imgCheck;
    this.imgFeedbackGiven = imgFeedbackGiven;
    this.imgReply = imgReply;
    this.imgSickLeave = imgSickLeave;
    this.imgSickLeaveExcused = imgSickLeaveExcused;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RowMessagesInformationIconsBinding inflate(@NonNull LayoutInflater inflater) {
    // Detached inflate: no parent, so no container layout params and nothing attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RowMessagesInformationIconsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attachToParent false so the call returns the layout's own root, which bind
    // expects. Attaching happens afterwards and needs a non-null parent when requested.
    View root = inflater.inflate(R.layout.row_messages_information_icons, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RowMessagesInformationIconsBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the exception.
    int id;
    missingId: {
      // Example: if iconRow3 is absent, iconRow1 and iconRow2 pass, the third lookup breaks out,
      // and the exception names iconRow3 without any image view being checked.
      id = R.id.iconRow1;
      LinearLayout iconRow1 = ViewBindings.findChildViewById(rootView, id);
      if (iconRow1 == null) {
        break missingId;
      }

      id = R.id.iconRow2;
      LinearLayout iconRow2 = ViewBindings.findChildViewById(rootView, id);
      if (iconRow2 == null) {
        break missingId;
      }

      id = R.id.iconRow3;
      LinearLayout iconRow3 = ViewBindings.findChildViewById(rootView, id);
      if (iconRow3 == null) {
        break missingId;
      }

      id = R.id.imgAcknowledged;
      ImageView imgAcknowledged = ViewBindings.findChildViewById(rootView, id);
      if (imgAcknowledged == null) {
        break missingId;
      }

      id = R.id.imgAcknowledgementRequested;
      ImageView imgAcknowledgementRequested = ViewBindings.findChildViewById(rootView, id);
      if (imgAcknowledgementRequested == null) {
        break missingId;
      }

      id = R.id.imgAlarm;
      ImageView imgAlarm = ViewBindings.findChildViewById(rootView, id);
      if (imgAlarm == null) {
        break missingId;
      }

      id = R.id.imgCheck;
      ImageView imgCheck = ViewBindings.findChildViewById(rootView, id);
      if (imgCheck == null) {
        break missingId;
      }

      id = R.id.imgFeedbackGiven;
      ImageView imgFeedbackGiven = ViewBindings.findChildViewById(rootView, id);
      if (imgFeedbackGiven == null) {
        break missingId;
      }

      id = R.id.imgReply;
      ImageView imgReply = ViewBindings.findChildViewById(rootView, id);
      if (imgReply == null) {
        break missingId;
      }

      id = R.id.imgSickLeave;
      ImageView imgSickLeave = ViewBindings.findChildViewById(rootView, id);
      if (imgSickLeave == null) {
        break missingId;
      }

      id = R.id.imgSickLeaveExcused;
      ImageView imgSickLeaveExcused = ViewBindings.findChildViewById(rootView, id);
      if (imgSickLeaveExcused == null) {
        break missingId;
      }

      // The root cast requires a LinearLayout; when bound through RowMessagesBinding this is the
      // view with id iconLayout.
      return new RowMessagesInformationIconsBinding((LinearLayout) rootView, iconRow1, iconRow2,
          iconRow3, imgAcknowledged, imgAcknowledgementRequested, imgAlarm, imgCheck,
          imgFeedbackGiven, imgReply, imgSickLeave, imgSickLeaveExcused);
    }
    // getResourceName yields the "package:type/entry" form, for example
    // "at.renvevik:id/imgAlarm".
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view raises NullPointerException; no binding with null fields is ever returned.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
