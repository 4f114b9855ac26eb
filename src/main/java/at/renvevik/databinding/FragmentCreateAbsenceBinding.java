/*
 * Binds the inflated fragment_create_absence layout, whose root is a NestedScrollView, to typed
 * final fields so callers reach each widget without their own id lookups. Both inflate overloads
 * build the view tree and pass its root to bind. bind resolves each required child in a fixed
 * order and calls the private constructor only when all of them were found. The first child that
 * is missing ends binding with a NullPointerException naming its resource, so a binding object
 * exists only when all of its views do; it keeps no other state.
 */
package at.renvevik.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Barrier;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import at.renvevik.R;

/**
 * View-Binding für das Layout {@code fragment_create_absence} zur Erstellung einer Abwesenheit.
 *
 * <p>
 * Ermöglicht den direkten Zugriff auf UI-Elemente wie Eingabefelder, Buttons oder
 * RadioGroups des Layouts.
 * </p>
 */
public final class FragmentCreateAbsenceBinding implements ViewBinding {
  /**
   * Refers to the same object as createAbsenceScroll, because bind casts the one root view for
   * both constructor arguments.
   */
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final TextView addAttachment;

  @NonNull
  public final TextView attachmentsLabel;

  @NonNull
  public final RecyclerView attachmentsRecyclerView;

  @NonNull
  public final TextView attachmentsSize;

  /**
   * A ConstraintLayout helper that draws nothing itself, yet bind still requires a view with this
   * id under the root and fails if it is absent.
   */
  @NonNull
  public final Barrier barrier1;

  @NonNull
  public final Button btnAddRecipient;

  @NonNull
  public final Button btnSendMessage;

  @NonNull
  public final Button btnTranslate;

  /**
   * Unlike the other fields this is not found by a child lookup; bind casts the root view itself,
   * so it is the same reference getRoot returns.
   */
  @NonNull
  public final NestedScrollView createAbsenceScroll;

  @NonNull
  public final TextView parentChildLabel;

  @NonNull
  public final RadioButton rdConsultation;

  @NonNull
  public final RadioButton rdOther;

  /**
   * Bound in addition to its radio buttons; bind looks up and null-checks each button by its own
   * id rather than through this group.
   */
  @NonNull
  public final RadioGroup rdReason;

  @NonNull
  public final RadioButton rdSick;

  @NonNull
  public final RadioButton rdVacation;

  @NonNull
  public final TextView reasonLabel;

  @NonNull
  public final Spinner spnChildren;

  @NonNull
  public final EditText txtDateFrom;

  @NonNull
  public final EditText txtDateTo;

  @NonNull
  public final TextView txtFromLabel;

  @NonNull
  public final TextView txtLanguages;

  @NonNull
  public final EditText txtMessageContent;

  @NonNull
  public final TextView txtRecipients;

  @NonNull
  public final TextView txtRegardsLabel;

  @NonNull
  public final TextView txtSenderName;

  /**
   * Private, so instances only come from bind, which has already null-checked every view; the
   * constructor stores the references and checks nothing itself.
   */
  private FragmentCreateAbsenceBinding(@NonNull NestedScrollView rootView,
      @NonNull TextView addAttachment, @NonNull TextView attachmentsLabel,
      @NonNull RecyclerView attachmentsRecyclerView, @NonNull TextView attachmentsSize,
      @NonNull Barrier barrier1, @NonNull Button btnAddRecipient, @NonNull Button btnSendMessage,
      @NonNull Button btnTranslate, @NonNull NestedScrollView createAbsenceScroll,
      @NonNull TextView parentChildLabel, @NonNull RadioButton rdConsultation,
      @NonNull RadioButton rdOther, @NonNull RadioGroup rdReason, @NonNull RadioButton rdSick,
      @NonNull RadioButton rdVacation, @NonNull TextView reasonLabel, @NonNull Spinner spnChildren,
      @NonNull EditText txtDateFrom, @NonNull EditText txtDateTo, @NonNull TextView txtFromLabel,
      @NonNull TextView txtLanguages, @NonNull EditText txtMessageContent,
      @NonNull TextView txtRecipients, @NonNull TextView txtRegardsLabel,
      @NonNull TextView txtSenderName) {
    this.rootView = rootView;
    this.addAttachment = addAttachment;
    this.attachmentsLabel = attachmentsLabel;
    this.attachmentsRecyclerView = attachmentsRecyclerView;
    this.attachmentsSize = attachmentsSize;
    this.barrier1 = barrier1;
    this.btnAddRecipient = btnAddRecipient;
    this.btnSendMessage = btnSendMessage;
    this.btnTranslate = btnTranslate;
    this.createAbsenceScroll = createAbsenceScroll;
    this.parentChildLabel = parentChildLabel;
    this.rdConsultation = rdConsultation;
    this.rdOther = rdOther;
    this.rdReason = rdReason;
    this.rdSick = rdSick;
    this.rdVacation = rdVacation;
    this.reasonLabel = reasonLabel;
    this.spnChildren = spnChildren;
    this.txtDateFrom = txtDateFrom;
    this.txtDateTo = txtDateTo;
    this.txtFromLabel = txtFromLabel;
    this.txtLanguages = txtLanguages;
    this.txtMessageContent = txtMessageContent;
    this.txtRecipients = txtRecipients;
    this.txtRegardsLabel = txtRegardsLabel;
    this.txtSenderName = txtSenderName;
  }

  /**
   * Das Root-Element des Fragments (NestedScrollView mit allen Inhalten).
   */
  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCreateAbsenceBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCreateAbsenceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can create matching layout parameters, while
    // attach stays false; the view is added by hand below, so it is added at most once. A caller
    // passing true must also pass a non-null parent for addView.
    View root = inflater.inflate(R.layout.fragment_create_absence, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any attaching, so if it throws, the root stays inside the parent even though
    // no binding is returned.
    return bind(root);
  }

  @NonNull
  public static FragmentCreateAbsenceBinding bind(@NonNull View rootView) {
    // Declared outside the labeled block so that after a break it still holds the id of the lookup
    // that failed, which the code after the block turns into a readable name.
    int id;
    // Each null result breaks out of this block and skips the constructor call, so lookups run in
    // the written order and only the first missing view is reported. For example, if both
    // txtDateTo and txtSenderName are absent, the message names txtDateTo.
    missingId: {
      id = R.id.addAttachment;
      // findChildViewById is generic, so the cast to TextView happens at this assignment; a view
      // of another type under this id fails here with a ClassCastException, not the missing-view
      // error.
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

      id = R.id.barrier1;
      Barrier barrier1 = ViewBindings.findChildViewById(rootView, id);
      if (barrier1 == null) {
        break missingId;
      }

      id = R.id.btnAddRecipient;
      Button btnAddRecipient = ViewBindings.findChildViewById(rootView, id);
      if (btnAddRecipient == null) {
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

      // No lookup and no null check here: the root is cast directly, which throws a
      // ClassCastException as soon as bind is given a view that is not a NestedScrollView, before
      // any later lookup runs.
      NestedScrollView createAbsenceScroll = (NestedScrollView) rootView;

      id = R.id.parentChildLabel;
      TextView parentChildLabel = ViewBindings.findChildViewById(rootView, id);
      if (parentChildLabel == null) {
        break missingId;
      }

      id = R.id.rdConsultation;
      RadioButton rdConsultation = ViewBindings.findChildViewById(rootView, id);
      if (rdConsultation == null) {
        break missingId;
      }

      id = R.id.rdOther;
      RadioButton rdOther = ViewBindings.findChildViewById(rootView, id);
      if (rdOther == null) {
        break missingId;
      }

      id = R.id.rdReason;
      RadioGroup rdReason = ViewBindings.findChildViewById(rootView, id);
      if (rdReason == null) {
        break missingId;
      }

      id = R.id.rdSick;
      RadioButton rdSick = ViewBindings.findChildViewById(rootView, id);
      if (rdSick == null) {
        break missingId;
      }

      id = R.id.rdVacation;
      RadioButton rdVacation = ViewBindings.findChildViewById(rootView, id);
      if (rdVacation == null) {
        break missingId;
      }

      id = R.id.reasonLabel;
      TextView reasonLabel = ViewBindings.findChildViewById(rootView, id);
      if (reasonLabel == null) {
        break missingId;
      }

      id = R.id.spnChildren;
      Spinner spnChildren = ViewBindings.findChildViewById(rootView, id);
      if (spnChildren == null) {
        break missingId;
      }

      id = R.id.txtDateFrom;
      EditText txtDateFrom = ViewBindings.findChildViewById(rootView, id);
      if (txtDateFrom == null) {
        break missingId;
      }

      id = R.id.txtDateTo;
      EditText txtDateTo = ViewBindings.findChildViewById(rootView, id);
      if (txtDateTo == null) {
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

      // Reached only after every lookup returned a view, so each NonNull constructor argument
      // really is non-null.
      return new FragmentCreateAbsenceBinding((NestedScrollView) rootView, addAttachment,
          attachmentsLabel, attachmentsRecyclerView, attachmentsSize, barrier1, btnAddRecipient,
          btnSendMessage, btnTranslate, createAbsenceScroll, parentChildLabel, rdConsultation,
          rdOther, rdReason, rdSick, rdVacation, reasonLabel, spnChildren, txtDateFrom, txtDateTo,
          txtFromLabel, txtLanguages, txtMessageContent, txtRecipients, txtRegardsLabel,
          txtSenderName);
    }
    // getResourceName yields the full "package:type/entry" name, for example
    // "at.renvevik:id/addAttachment" when that view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    // Every failed lookup ends here, so callers of bind and of both inflate methods either get a
    // complete binding or this exception, never a partial one.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
