/*
 * Gives fragment code typed, final references to the views of the fragment_message_form layout, so
 * it does not repeat id lookups. Every instance comes from bind: either on a view that is already
 * inflated, or through inflate, which inflates the layout, optionally adds it to a parent, and
 * then binds. bind looks up each view by id under the root in a fixed order. If a view is absent,
 * bind stops at the first gap and throws a NullPointerException that names that view's resource
 * id. A binding object therefore never holds a null field, and its root ScrollView is reachable
 * both through getRoot and through the scrollView field.
 */
package at.renvevik.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import at.renvevik.R;

/**
 * All fields are final and set once by the private constructor, so a binding keeps pointing at the
 * same view objects for its whole life. To see a newly inflated layout, a caller needs a new
 * binding.
 */
public final class FragmentMessageFormBinding implements ViewBinding {
  /**
   * The view passed to bind, cast to ScrollView. getRoot returns it, and it is the same object as
   * scrollView.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final TextView addAttachment;

  @NonNull
  public final TextView attachmentsLabel;

  @NonNull
  public final RecyclerView attachmentsRecyclerView;

  @NonNull
  public final TextView attachmentsSize;

  @NonNull
  public final Button btnAddCCs;

  @NonNull
  public final Button btnAddRecipient;

  @NonNull
  public final Button btnOpenTemplate;

  @NonNull
  public final Button btnSaveTemplate;

  @NonNull
  public final Button btnSendMessage;

  @NonNull
  public final Button btnTranslate;

  @NonNull
  public final CheckBox chkRequestAcknowledgement;

  @NonNull
  public final TextView labelAllowFeedback;

  @NonNull
  public final TextView labelRequestAcknowledgement;

  @NonNull
  public final ConstraintLayout layoutCC;

  @NonNull
  public final LinearLayout layoutChooseStudentParent;

  @NonNull
  public final RadioButton messageForAll;

  @NonNull
  public final RadioButton messageForDoubleRole;

  @NonNull
  public final RadioButton messageForParents;

  @NonNull
  public final RadioButton messageForStudents;

  @NonNull
  public final LinearLayout messageFormHeader;

  @NonNull
  public final ProgressBar pbUpload;

  /**
   * Not found by id: bind stores the root itself here, so scrollView == getRoot() always holds.
   */
  @NonNull
  public final ScrollView scrollView;

  @NonNull
  public final Spinner spnAllowFeedback;

  @NonNull
  public final TextView txtCCs;

  @NonNull
  public final TextView txtCCsLabel;

  @NonNull
  public final TextView txtFromLabel;

  @NonNull
  public final TextView txtLanguages;

  @NonNull
  public final EditText txtMessageContent;

  @NonNull
  public final TextView txtRecipients;

  @NonNull
  public final TextView txtRecipientsLabel;

  @NonNull
  public final TextView txtRegardsLabel;

  @NonNull
  public final TextView txtSenderName;

  @NonNull
  public final EditText txtSubject;

  private FragmentMessageFormBinding(@NonNull ScrollView rootView, @NonNull TextView addAttachment,
      @NonNull TextView attachmentsLabel, @NonNull RecyclerView attachmentsRecyclerView,
      @NonNull TextView attachmentsSize, @NonNull Button btnAddCCs, @NonNull Button btnAddRecipient,
      @NonNull Button btnOpenTemplate, @NonNull Button btnSaveTemplate,
      @NonNull Button btnSendMessage, @NonNull Button btnTranslate,
      @NonNull CheckBox chkRequestAcknowledgement, @NonNull TextView labelAllowFeedback,
      @NonNull TextView labelRequestAcknowledgement, @NonNull ConstraintLayout layoutCC,
      @NonNull LinearLayout layoutChooseStudentParent, @NonNull RadioButton messageForAll,
      @NonNull RadioButton messageForDoubleRole, @NonNull RadioButton messageForParents,
      @NonNull RadioButton messageForStudents, @NonNull LinearLayout messageFormHeader,
      @NonNull ProgressBar pbUpload, @NonNull ScrollView scrollView,
      @NonNull Spinner spnAllowFeedback, @NonNull TextView txtCCs, @NonNull TextView txtCCsLabel,
      @NonNull TextView txtFromLabel, @NonNull TextView txtLanguages,
      @NonNull EditText txtMessageContent, @NonNull TextView txtRecipients,
      @NonNull TextView txtRecipientsLabel, @NonNull TextView txtRegardsLabel,
      @NonNull TextView txtSenderName, @NonNull EditText txtSubject) {
    this.rootView = rootView;
    this.addAttachment = addAttachment;
    this.attachmentsLabel = attachmentsLabel;
    this.attachmentsRecyclerView = attachmentsRecyclerView;
    this.attachmentsSize = attachmentsSize;
    this.btnAddCCs = btnAddCCs;
    this.btnAddRecipient = btnAddRecipient;
    this.btnOpenTemplate = btnOpenTemplate;
    this.btnSaveTemplate = btnSaveTemplate;
    this.btnSendMessage = btnSendMessage;
    this.btnTranslate = btnTranslate;
    this.chkRequestAcknowledgement = chkRequestAcknowledgement;
    this.labelAllowFeedback = labelAllowFeedback;
    this.labelRequestAcknowledgement = labelRequestAcknowledgement;
    this.layoutCC = layoutCC;
    this.layoutChooseStudentParent = layoutChooseStudentParent;
    this.messageForAll = messageForAll;
    this.messageForDoubleRole = messageForDoubleRole;
    this.messageForParents = messageForParents;
    this.messageForStudents = messageForStudents;
    this.messageFormHeader = messageFormHeader;
    this.pbUpload = pbUpload;
    this.scrollView = scrollView;
    this.spnAllowFeedback = spnAllowFeedback;
    this.txtCCs = txtCCs;
    this.txtCCsLabel = txtCCsLabel;
    this.txtFromLabel = txtFromLabel;
    this.txtLanguages = txtLanguages;
    this.txtMessageContent = txtMessageContent;
    this.txtRecipients = txtRecipients;
    this.txtRecipientsLabel = txtRecipientsLabel;
    this.txtRegardsLabel = txtRegardsLabel;
    this.txtSenderName = txtSenderName;
    this.txtSubject = txtSubject;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    // Returns the same ScrollView that bind was given. Nothing is looked up or created here.
    return rootView;
  }

  @NonNull
  public static FragmentMessageFormBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout params are not resolved against a container, and the view
    // is not attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMessageFormBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always passes false for attaching, so that inflate returns the layout's own root rather than
    // the parent, which bind needs. Attaching is done separately below. When attachToParent is
    // true, parent must not be null, or addView throws NullPointerException.
    View root = inflater.inflate(R.layout.fragment_message_form, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding runs after the view has been added. If a view is missing, the exception is thrown
    // while the inflated layout stays attached to parent.
    return bind(root);
  }

  @NonNull
  public static FragmentMessageFormBinding bind(@NonNull View rootView) {
    // Holds the id currently being looked up. After a break it still holds the id that failed, and
    // that is the one the error message reports.
    int id;
    // A labeled block used as a jump target. Any failed lookup breaks out to the error path after
    // the block. The block cannot fall through, because its last statement returns.
    missingId: {
      id = R.id.addAttachment;
      // findChildViewById searches the views under rootView for this id and returns null when none
      // matches. Lookups run in this order, so the first gap wins: if both btnTranslate and
      // txtSubject were absent, the error would name btnTranslate.
      TextView addAttachment = ViewBindings.findChildViewById(rootView, id);
      if (addAttachment == null) {
        break missingId;
      }

      id = R.id.attachmentsLabel;
      TextView attachmentsLabel = ViewBindings.findChildViewById(rootView, id);
      if (attachmentsLabel == null) {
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

      id = R.id.btnAddCCs;
      Button btnAddCCs = ViewBindings.findChildViewById(rootView, id);
      if (btnAddCCs == null) {
        break missingId;
      }

      id = R.id.btnAddRecipient;
      Button btnAddRecipient = ViewBindings.findChildViewById(rootView, id);
      if (btnAddRecipient == null) {
        break missingId;
      }

      id = R.id.btnOpenTemplate;
      Button btnOpenTemplate = ViewBindings.findChildViewById(rootView, id);
      if (btnOpenTemplate == null) {
        break missingId;
      }

      id = R.id.btnSaveTemplate;
      Button btnSaveTemplate = ViewBindings.findChildViewById(rootView, id);
      if (btnSaveTemplate == null) {
        break missingId;
      }

      id = R.id.btnSendMessage;
      Button btnSendMessage = ViewBindings.findChildViewById(rootView, id);
      if (btnSendMessage == null) {
        break missingId;
      }

      id = R.id.btnTranslate;
      Button btnTranslate = ViewBindings.findChildViewById(rootView, id);
      if (btnTranslate == null) {
        break missingId;
      }

      id = R.id.chkRequestAcknowledgement;
      CheckBox chkRequestAcknowledgement = ViewBindings.findChildViewById(rootView, id);
      if (chkRequestAcknowledgement == null) {
        break missingId;
      }

      id = R.id.labelAllowFeedback;
      TextView labelAllowFeedback = ViewBindings.findChildViewById(rootView, id);
      if (labelAllowFeedback == null) {
        break missingId;
      }

      id = R.id.labelRequestAcknowledgement;
      TextView labelRequestAcknowledgement = ViewBindings.findChildViewById(rootView, id);
      if (labelRequestAcknowledgement == null) {
        break missingId;
      }

      id = R.id.layoutCC;
      ConstraintLayout layoutCC = ViewBindings.findChildViewById(rootView, id);
      if (layoutCC == null) {
        break missingId;
      }

      id = R.id.layoutChooseStudentParent;
      LinearLayout layoutChooseStudentParent = ViewBindings.findChildViewById(rootView, id);
      if (layoutChooseStudentParent == null) {
        break missingId;
      }

      id = R.id.messageForAll;
      RadioButton messageForAll = ViewBindings.findChildViewById(rootView, id);
      if (messageForAll == null) {
        break missingId;
      }

      id = R.id.messageForDoubleRole;
      RadioButton messageForDoubleRole = ViewBindings.findChildViewById(rootView, id);
      if (messageForDoubleRole == null) {
        break missingId;
      }

      id = R.id.messageForParents;
      RadioButton messageForParents = ViewBindings.findChildViewById(rootView, id);
      if (messageForParents == null) {
        break missingId;
      }

      id = R.id.messageForStudents;
      RadioButton messageForStudents = ViewBindings.findChildViewById(rootView, id);
      if (messageForStudents == null) {
        break missingId;
      }

      id = R.id.messageFormHeader;
      LinearLayout messageFormHeader = ViewBindings.findChildViewById(rootView, id);
      if (messageFormHeader == null) {
        break missingId;
      }

      id = R.id.pbUpload;
      ProgressBar pbUpload = ViewBindings.findChildViewById(rootView, id);
      if (pbUpload == null) {
        break missingId;
      }

      // Not a lookup and never breaks. The root is cast once here for the scrollView field, and
      // again when it is passed as rootView.
      ScrollView scrollView = (ScrollView) rootView;

      id = R.id.spnAllowFeedback;
      Spinner spnAllowFeedback = ViewBindings.findChildViewById(rootView, id);
      if (spnAllowFeedback == null) {
        break missingId;
      }

      id = R.id.txtCCs;
      TextView txtCCs = ViewBindings.findChildViewById(rootView, id);
      if (txtCCs == null) {
        break missingId;
      }

      id = R.id.txtCCsLabel;
      TextView txtCCsLabel = ViewBindings.findChildViewById(rootView, id);
      if (txtCCsLabel == null) {
        break missingId;
      }

      id = R.id.txtFromLabel;
      TextView txtFromLabel = ViewBindings.findChildViewById(rootView, id);
      if (txtFromLabel == null) {
        break missingId;
      }

      id = R.id.txtLanguages;
      TextView txtLanguages = ViewBindings.findChildViewById(rootView, id);
      if (txtLanguages == null) {
        break missingId;
      }

      id = R.id.txtMessageContent;
      EditText txtMessageContent = ViewBindings.findChildViewById(rootView, id);
      if (txtMessageContent == null) {
        break missingId;
      }

      id = R.id.txtRecipients;
      TextView txtRecipients = ViewBindings.findChildViewById(rootView, id);
      if (txtRecipients == null) {
        break missingId;
      }

      id = R.id.txtRecipientsLabel;
      TextView txtRecipientsLabel = ViewBindings.findChildViewById(rootView, id);
      if (txtRecipientsLabel == null) {
        break missingId;
      }

      id = R.id.txtRegardsLabel;
      TextView txtRegardsLabel = ViewBindings.findChildViewById(rootView, id);
      if (txtRegardsLabel == null) {
        break missingId;
      }

      id = R.id.txtSenderName;
      TextView txtSenderName = ViewBindings.findChildViewById(rootView, id);
      if (txtSenderName == null) {
        break missingId;
      }

      id = R.id.txtSubject;
      EditText txtSubject = ViewBindings.findChildViewById(rootView, id);
      if (txtSubject == null) {
        break missingId;
      }

      // Reached only when all lookups succeeded, so every argument is non-null. scrollView and the
      // cast rootView are the same object.
      return new FragmentMessageFormBinding((ScrollView) rootView, addAttachment, attachmentsLabel,
          attachmentsRecyclerView, attachmentsSize, btnAddCCs, btnAddRecipient, btnOpenTemplate,
          btnSaveTemplate, btnSendMessage, btnTranslate, chkRequestAcknowledgement,
          labelAllowFeedback, labelRequestAcknowledgement, layoutCC, layoutChooseStudentParent,
          messageForAll, messageForDoubleRole, messageForParents, messageForStudents,
          messageFormHeader, pbUpload, scrollView, spnAllowFeedback, txtCCs, txtCCsLabel,
          txtFromLabel, txtLanguages, txtMessageContent, txtRecipients, txtRecipientsLabel,
          txtRegardsLabel, txtSenderName, txtSubject);
    }
    // Turns the numeric id into its full resource name, such as "at.renvevik:id/txtSubject", so
    // the message names the view. getResourceName throws Resources.NotFoundException if these
    // resources do not know the id.
    String missingId = rootView.getResources().getResourceName(id);
    // Every failed lookup ends here. The method has no path that returns a partly filled binding
    // or null.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
