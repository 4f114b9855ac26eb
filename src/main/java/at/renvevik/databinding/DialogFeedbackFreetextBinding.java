/*
 * Binds the dialog_feedback_freetext layout: a LinearLayout root with cancel and confirm buttons,
 * a caption and an editable reply field. inflate() creates the layout and hands the root to
 * bind(). bind() resolves the four children by ID and builds the binding only when all of them
 * exist; otherwise it throws a NullPointerException that names the first missing ID.
 */
package at.renvevik.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import at.renvevik.R;

public final class DialogFeedbackFreetextBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnCancel;

  @NonNull
  public final Button btnConfirm;

  @NonNull
  public final TextView txtCaption;

  /**
   * txtReply is typed EditText, so the view under this ID must be an EditText or a subclass; any
   * other widget type fails with ClassCastException during bind().
   */
  @NonNull
  public final EditText txtReply;

  private DialogFeedbackFreetextBinding(@NonNull LinearLayout rootView, @NonNull Button btnCancel,
      @NonNull Button btnConfirm, @NonNull TextView txtCaption, @NonNull EditText txtReply) {
    this.rootView = rootView;
    this.btnCancel = btnCancel;
    this.btnConfirm = btnConfirm;
    this.txtCaption = txtCaption;
    this.txtReply = txtReply;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogFeedbackFreetextBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogFeedbackFreetextBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated unattached and added to parent only when requested; in that case parent
    // must be non-null.
    View root = inflater.inflate(R.layout.dialog_feedback_freetext, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogFeedbackFreetextBinding bind(@NonNull View rootView) {
    int id;
    // id tracks the lookup in progress. For example, if btnConfirm is absent, btnCancel is found,
    // the break fires with id set to R.id.btnConfirm, and that name appears in the exception.
    missingId: {
      id = R.id.btnCancel;
      Button btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.btnConfirm;
      Button btnConfirm = ViewBindings.findChildViewById(rootView, id);
      if (btnConfirm == null) {
        break missingId;
      }

      id = R.id.txtCaption;
      TextView txtCaption = ViewBindings.findChildViewById(rootView, id);
      if (txtCaption == null) {
        break missingId;
      }

      id = R.id.txtReply;
      EditText txtReply = ViewBindings.findChildViewById(rootView, id);
      if (txtReply == null) {
        break missingId;
      }

      return new DialogFeedbackFreetextBinding((LinearLayout) rootView, btnCancel, btnConfirm,
          txtCaption, txtReply);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
