/*
 * Binds the row_messages layout: inflate builds the row, and bind looks up a check box, eight text
 * views and the included icon block. The icon block's own binding comes from
 * RowMessagesInformationIconsBinding.bind. Lookups run in a fixed order and stop at the first
 * missing id, which is named in a NullPointerException. Only when all succeed is the object built,
 * so its public fields are never null. Callers reach views through these fields and the root
 * through getRoot.
 */
package at.renvevik.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import at.renvevik.R;

import com.google.android.material.checkbox.MaterialCheckBox;

public final class RowMessagesBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final MaterialCheckBox cbMessageItemCheckBox;

  /**
   * Holds the nested binding rather than a raw view, so the icon images are reached as
   * iconLayout.imgAlarm and so on.
   */
  @NonNull
  public final RowMessagesInformationIconsBinding iconLayout;

  @NonNull
  public final TextView labelReason;

  @NonNull
  public final TextView labelRegards;

  @NonNull
  public final TextView labelSender;

  @NonNull
  public final TextView txtDate;

  @NonNull
  public final TextView txtReason;

  @NonNull
  public final TextView txtRegards;

  @NonNull
  public final TextView txtSender;

  @NonNull
  public final TextView txtSubject;

  private RowMessagesBinding(@NonNull RelativeLayout rootView,
      @NonNull MaterialCheckBox cbMessageItemCheckBox,
      @NonNull RowMessagesInformationIconsBinding iconLayout, @NonNull TextView labelReason,
      @NonNull TextView labelRegards, @NonNull TextView labelSender, @NonNull TextView txtDate,
      @NonNull TextView txtReason, @NonNull TextView txtRegards, @NonNull TextView txtSender,
      @NonNull TextView txtSubject) {
    this.rootView = rootView;
    this.cbMessageItemCheckBox = cbMessageItemCheckBox;
    this.iconLayout = iconLayout;
    this.labelReason = labelReason;
    this.labelRegards = labelRegards;
    this.labelSender = labelSender;
    this.txtDate = txtDate;
    this.txtReason = txtReason;
    this.txtRegards = txtRegards;
    this.txtSender = txtSender;
    this.txtSubject = txtSubject;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RowMessagesBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as passing a null parent and false: the row is inflated detached and without container
    // layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RowMessagesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is not forwarded here; the root is added by hand below, so a true value needs
    // a non-null parent or addView throws NullPointerException.
    View root = inflater.inflate(R.layout.row_messages, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RowMessagesBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the exception.
    int id;
    missingId: {
      id = R.id.cbMessageItemCheckBox;
      MaterialCheckBox cbMessageItemCheckBox = ViewBindings.findChildViewById(rootView, id);
      if (cbMessageItemCheckBox == null) {
        break missingId;
      }

      id = R.id.iconLayout;
      // Looked up as a plain View because the typed wrapper is built from it on the next line.
      View iconLayout = ViewBindings.findChildViewById(rootView, id);
      if (iconLayout == null) {
        break missingId;
      }
      // The nested bind throws its own NullPointerException for any missing icon view before the
      // remaining text views are checked. That message names the icon id, not iconLayout.
      RowMessagesInformationIconsBinding binditconLayout = RowMessagesInformationIconsBinding.bind(iconLayout);

      id = R.id.labelReason;
      TextView labelReason = ViewBindings.findChildViewById(rootView, id);
      if (labelReason == null) {
        break missingId;
      }

      id = R.id.labelRegards;
      TextView labelRegards = ViewBindings.findChildViewById(rootView, id);
      if (labelRegards == null) {
        break missingId;
      }

      id = R.id.labelSender;
      TextView labelSender = ViewBindings.findChildViewById(rootView, id);
      if (labelSender == null) {
        break missingId;
      }

      id = R.id.txtDate;
      TextView txtDate = ViewBindings.findChildViewById(rootView, id);
      if (txtDate == null) {
        break missingId;
      }

      id = R.id.txtReason;
      TextView txtReason = ViewBindings.findChildViewById(rootView, id);
      if (txtReason == null) {
        break missingId;
      }

      id = R.id.txtRegards;
      TextView txtRegards = ViewBindings.findChildViewById(rootView, id);
      if (txtRegards == null) {
        break missingId;
      }

      id = R.id.txtSender;
      TextView txtSender = ViewBindings.findChildViewById(rootView, id);
      if (txtSender == null) {
        break missingId;
      }

      id = R.id.txtSubject;
      TextView txtSubject = ViewBindings.findChildViewById(rootView, id);
      if (txtSubject == null) {
        break missingId;
      }

      // The cast needs the row root to be a RelativeLayout; otherwise it throws
      // ClassCastException.
      return new RowMessagesBinding((RelativeLayout) rootView, cbMessageItemCheckBox,
          binditconLayout, labelReason, labelRegards, labelSender, txtDate, txtReason, txtRegards,
          txtSender, txtSubject);
    }
    // Reached only through break, so id is the first lookup that failed. For example, a missing
    // txtDate leaves id at R.id.txtDate, and txtReason and the later views are never tried.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
