/*
 * Holds typed references to the 42 child views of the fragment_message layout, whose root is a
 * NestedScrollView. Both inflate methods end in bind, and bind may also be called on a root that
 * was inflated elsewhere. bind looks up every child by id in one fixed order and builds an
 * instance only when all 42 are present, passing them to the private constructor. The first absent
 * id stops the lookups and is reported by resource name in a NullPointerException. A built
 * instance never changes, since every field is final and the lookups are not repeated.
 */
package at.renvevik.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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
 * A view binding for the fragment_message layout.
 *
 * @see FragmentMessageBinding#inflate(LayoutInflater)
 * @see FragmentMessageBinding#inflate(LayoutInflater, ViewGroup, boolean)
 * @see FragmentMessageBinding#bind(View)
 */
public final class FragmentMessageBinding implements ViewBinding {
  /**
   * Returned by getRoot. bind casts the view it receives to NestedScrollView, so binding a root of
   * another type fails with a ClassCastException before the constructor runs.
   */
  @NonNull
  private final NestedScrollView rootView;

  /**
   * A ConstraintLayout Barrier only positions other views and is not drawn itself. bind still
   * requires it like any other view, so removing it from the layout makes binding fail.
   */
  @NonNull
  public final Barrier barrier1;

  @NonNull
  public final Button btnAcknowledgement;

  @NonNull
  public final Button btnCloseAbsence;

  @NonNull
  public final Button btnFeedback;

  @NonNull
  public final Button btnReminder;

  /**
   * Typed as TextView, unlike the other btn fields, so bind accepts a TextView or any subclass of
   * it under this id.
   */
  @NonNull
  public final TextView btnSaveFile;

  @NonNull
  public final Button btnTranslate;

  @NonNull
  public final Button btnTrash;

  /**
   * This class sets no adapter or layout manager on either RecyclerView; it only stores the
   * reference.
   */
  @NonNull
  public final RecyclerView feedbackRecycler;

  /**
   * Bound as a RecyclerView; a view of another type under this id makes bind fail with a
   * ClassCastException.
   */
  @NonNull
  public final RecyclerView imgAttachment;

  /**
   * Label and txt fields share suffixes, for example labelSeen and txtSeen, but this class keeps
   * no link between them; each one is looked up and stored on its own.
   */
  @NonNull
  public final TextView labelAcknowledged;

  @NonNull
  public final TextView labelAnswer;

  @NonNull
  public final TextView labelAttachment;

  @NonNull
  public final TextView labelCC;

  @NonNull
  public final TextView labelDate;

  @NonNull
  public final TextView labelExcused;

  @NonNull
  public final TextView labelFinalBis;

  @NonNull
  public final TextView labelRecipient;

  @NonNull
  public final TextView labelRegards;

  @NonNull
  public final TextView labelSeen;

  @NonNull
  public final TextView labelSender;

  @NonNull
  public final TextView labelSickLeaveFrom;

  @NonNull
  public final TextView labelSickLeaveReason;

  @NonNull
  public final TextView labelSickLeaveTo;

  /**
   * The txt fields are stored as found; this class writes no text into them and changes no
   * visibility.
   */
  @NonNull
  public final TextView txtAcknowledged;

  @NonNull
  public final TextView txtAnswer;

  @NonNull
  public final TextView txtCC;

  @NonNull
  public final TextView txtDate;

  @NonNull
  public final TextView txtExcused;

  @NonNull
  public final TextView txtFinalBis;

  @NonNull
  public final TextView txtMessage;

  @NonNull
  public final TextView txtReadingConfirmation;

  @NonNull
  public final TextView txtRecipient;

  @NonNull
  public final TextView txtRegards;

  @NonNull
  public final TextView txtReminderSent;

  @NonNull
  public final TextView txtSeen;

  @NonNull
  public final TextView txtSeenByRecipient;

  @NonNull
  public final TextView txtSender;

  @NonNull
  public final TextView txtSickLeaveFrom;

  @NonNull
  public final TextView txtSickLeaveReason;

  @NonNull
  public final TextView txtSickLeaveTo;

  @NonNull
  public final TextView txtTitle;

  /**
   * Private, so every instance comes from bind after all 42 lookups have succeeded. The parameter
   * order must match the call in bind. Most parameters share the TextView type, so a swapped pair
   * would still compile and silently bind the wrong views.
   */
  private FragmentMessageBinding(@NonNull NestedScrollView rootView, @NonNull Barrier barrier1,
      @NonNull Button btnAcknowledgement, @NonNull Button btnCloseAbsence,
      @NonNull Button btnFeedback, @NonNull Button btnReminder, @NonNull TextView btnSaveFile,
      @NonNull Button btnTranslate, @NonNull Button btnTrash, @NonNull RecyclerView feedbackRecycler,
      @NonNull RecyclerView imgAttachment, @NonNull TextView labelAcknowledged,
      @NonNull TextView labelAnswer, @NonNull TextView labelAttachment, @NonNull TextView labelCC,
      @NonNull TextView labelDate, @NonNull TextView labelExcused,
      @NonNull TextView labelFinalBis, @NonNull TextView labelRecipient,
      @NonNull TextView labelRegards, @NonNull TextView labelSeen, @NonNull TextView labelSender,
      @NonNull TextView labelSickLeaveFrom, @NonNull TextView labelSickLeaveReason,
      @NonNull TextView labelSickLeaveTo, @NonNull TextView txtAcknowledged,
      @NonNull TextView txtAnswer, @NonNull TextView txtCC, @NonNull TextView txtDate,
      @NonNull TextView txtExcused, @NonNull TextView txtFinalBis, @NonNull TextView txtMessage,
      @NonNull TextView txtReadingConfirmation, @NonNull TextView txtRecipient,
      @NonNull TextView txtRegards, @NonNull TextView txtReminderSent, @NonNull TextView txtSeen,
      @NonNull TextView txtSeenByRecipient, @NonNull TextView txtSender,
      @NonNull TextView txtSickLeaveFrom, @NonNull TextView txtSickLeaveReason,
      @NonNull TextView txtSickLeaveTo, @NonNull TextView txtTitle) {
    // These are plain assignments with no checks; the non-null values depend on bind having
    // verified each one.
    this.rootView = rootView;
    this.barrier1 = barrier1;
    this.btnAcknowledgement = btnAcknowledgement;
    this.btnCloseAbsence = btnCloseAbsence;
    this.btnFeedback = btnFeedback;
    this.btnReminder = btnReminder;
    this.btnSaveFile = btnSaveFile;
    this.btnTranslate = btnTranslate;
    this.btnTrash = btnTrash;
    this.feedbackRecycler = feedbackRecycler;
    this.imgAttachment = imgAttachment;
    this.labelAcknowledged = labelAcknowledged;
    this.labelAnswer = labelAnswer;
    this.labelAttachment = labelAttachment;
    this.labelCC = labelCC;
    this.labelDate = labelDate;
    this.labelExcused = labelExcused;
    this.labelFinalBis = labelFinalBis;
    this.labelRecipient = labelRecipient;
    this.labelRegards = labelRegards;
    this.labelSeen = labelSeen;
    this.labelSender = labelSender;
    this.labelSickLeaveFrom = labelSickLeaveFrom;
    this.labelSickLeaveReason = labelSickLeaveReason;
    this.labelSickLeaveTo = labelSickLeaveTo;
    this.txtAcknowledged = txtAcknowledged;
    this.txtAnswer = txtAnswer;
    this.txtCC = txtCC;
    this.txtDate = txtDate;
    this.txtExcused = txtExcused;
    this.txtFinalBis = txtFinalBis;
    this.txtMessage = txtMessage;
    this.txtReadingConfirmation = txtReadingConfirmation;
    this.txtRecipient = txtRecipient;
    this.txtRegards = txtRegards;
    this.txtReminderSent = txtReminderSent;
    this.txtSeen = txtSeen;
    this.txtSeenByRecipient = txtSeenByRecipient;
    this.txtSender = txtSender;
    this.txtSickLeaveFrom = txtSickLeaveFrom;
    this.txtSickLeaveReason = txtSickLeaveReason;
    this.txtSickLeaveTo = txtSickLeaveTo;
    this.txtTitle = txtTitle;
  }

  /**
   * Returns the same NestedScrollView that bind received, with the return type narrowed from View.
   */
  @NonNull
  @Override
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMessageBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent and no attach, so the root's layout attributes are not applied against any
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMessageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false, so the inflater returns the layout's own root, which bind
    // needs. The parent only supplies layout parameters, and attaching happens in the next step.
    View root = inflater.inflate(R.layout.fragment_message, parent, false);
    // attachToParent may only be true together with a non-null parent.
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding runs after the optional attach, so a missing view still throws even though the root
    // has already been added to the parent.
    return bind(root);
  }

  /**
   * rootView must be the NestedScrollView root of fragment_message, or a layout with the same root
   * type that holds all 42 ids with matching view types.
   */
  @NonNull
  public static FragmentMessageBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // break missingId jumps past the return to the lines after this block. The block therefore
    // either returns a full binding or falls through to the throw with id set to the lookup that
    // failed. Example: if txtAnswer is absent, every lookup before it has run, id holds
    // R.id.txtAnswer, and the lookups from txtCC onward are never reached, so only that first gap
    // is reported.
    missingId: {
      id = R.id.barrier1;
      // The generic result type is inferred from the variable, so a view under this id that is not
      // a Barrier fails with a ClassCastException instead of yielding null. The same holds for
      // every lookup below.
      Barrier barrier1 = ViewBindings.findChildViewById(rootView, id);
      if (barrier1 == null) {
        break missingId;
      }

      id = R.id.btnAcknowledgement;
      Button btnAcknowledgement = ViewBindings.findChildViewById(rootView, id);
      if (btnAcknowledgement == null) {
        break missingId;
      }

      id = R.id.btnCloseAbsence;
      Button btnCloseAbsence = ViewBindings.findChildViewById(rootView, id);
      if (btnCloseAbsence == null) {
        break missingId;
      }

      id = R.id.btnFeedback;
      Button btnFeedback = ViewBindings.findChildViewById(rootView, id);
      if (btnFeedback == null) {
        break missingId;
      }

      id = R.id.btnReminder;
      Button btnReminder = ViewBindings.findChildViewById(rootView, id);
      if (btnReminder == null) {
        break missingId;
      }

      id = R.id.btnSaveFile;
      TextView btnSaveFile = ViewBindings.findChildViewById(rootView, id);
      if (btnSaveFile == null) {
        break missingId;
      }

      id = R.id.btnTranslate;
      Button btnTranslate = ViewBindings.findChildViewById(rootView, id);
      if (btnTranslate == null) {
        break missingId;
      }

      id = R.id.btnTrash;
      Button btnTrash = ViewBindings.findChildViewById(rootView, id);
      if (btnTrash == null) {
        break missingId;
      }

      id = R.id.feedbackRecycler;
      RecyclerView feedbackRecycler = ViewBindings.findChildViewById(rootView, id);
      if (feedbackRecycler == null) {
        break missingId;
      }

      id = R.id.imgAttachment;
      RecyclerView imgAttachment = ViewBindings.findChildViewById(rootView, id);
      if (imgAttachment == null) {
        break missingId;
      }

      id = R.id.labelAcknowledged;
      TextView labelAcknowledged = ViewBindings.findChildViewById(rootView, id);
      if (labelAcknowledged == null) {
        break missingId;
      }

      id = R.id.labelAnswer;
      TextView labelAnswer = ViewBindings.findChildViewById(rootView, id);
      if (labelAnswer == null) {
        break missingId;
      }

      id = R.id.labelAttachment;
      TextView labelAttachment = ViewBindings.findChildViewById(rootView, id);
      if (labelAttachment == null) {
        break missingId;
      }

      id = R.id.labelCC;
      TextView labelCC = ViewBindings.findChildViewById(rootView, id);
      if (labelCC == null) {
        break missingId;
      }

      id = R.id.labelDate;
      TextView labelDate = ViewBindings.findChildViewById(rootView, id);
      if (labelDate == null) {
        break missingId;
      }

      id = R.id.labelExcused;
      TextView labelExcused = ViewBindings.findChildViewById(rootView, id);
      if (labelExcused == null) {
        break missingId;
      }

      id = R.id.labelFinalBis;
      TextView labelFinalBis = ViewBindings.findChildViewById(rootView, id);
      if (labelFinalBis == null) {
        break missingId;
      }

      id = R.id.labelRecipient;
      TextView labelRecipient = ViewBindings.findChildViewById(rootView, id);
      if (labelRecipient == null) {
        break missingId;
      }

      id = R.id.labelRegards;
      TextView labelRegards = ViewBindings.findChildViewById(rootView, id);
      if (labelRegards == null) {
        break missingId;
      }

      id = R.id.labelSeen;
      TextView labelSeen = ViewBindings.findChildViewById(rootView, id);
      if (labelSeen == null) {
        break missingId;
      }

      id = R.id.labelSender;
      TextView labelSender = ViewBindings.findChildViewById(rootView, id);
      if (labelSender == null) {
        break missingId;
      }

      id = R.id.labelSickLeaveFrom;
      TextView labelSickLeaveFrom = ViewBindings.findChildViewById(rootView, id);
      if (labelSickLeaveFrom == null) {
        break missingId;
      }

      id = R.id.labelSickLeaveReason;
      TextView labelSickLeaveReason = ViewBindings.findChildViewById(rootView, id);
      if (labelSickLeaveReason == null) {
        break missingId;
      }

      id = R.id.labelSickLeaveTo;
      TextView labelSickLeaveTo = ViewBindings.findChildViewById(rootView, id);
      if (labelSickLeaveTo == null) {
        break missingId;
      }

      id = R.id.txtAcknowledged;
      TextView txtAcknowledged = ViewBindings.findChildViewById(rootView, id);
      if (txtAcknowledged == null) {
        break missingId;
      }

      id = R.id.txtAnswer;
      TextView txtAnswer = ViewBindings.findChildViewById(rootView, id);
      if (txtAnswer == null) {
        break missingId;
      }

      id = R.id.txtCC;
      TextView txtCC = ViewBindings.findChildViewById(rootView, id);
      if (txtCC == null) {
        break missingId;
      }

      id = R.id.txtDate;
      TextView txtDate = ViewBindings.findChildViewById(rootView, id);
      if (txtDate == null) {
        break missingId;
      }

      id = R.id.txtExcused;
      TextView txtExcused = ViewBindings.findChildViewById(rootView, id);
      if (txtExcused == null) {
        break missingId;
      }

      id = R.id.txtFinalBis;
      TextView txtFinalBis = ViewBindings.findChildViewById(rootView, id);
      if (txtFinalBis == null) {
        break missingId;
      }

      id = R.id.txtMessage;
      TextView txtMessage = ViewBindings.findChildViewById(rootView, id);
      if (txtMessage == null) {
        break missingId;
      }

      id = R.id.txtReadingConfirmation;
      TextView txtReadingConfirmation = ViewBindings.findChildViewById(rootView, id);
      if (txtReadingConfirmation == null) {
        break missingId;
      }

      id = R.id.txtRecipient;
      TextView txtRecipient = ViewBindings.findChildViewById(rootView, id);
      if (txtRecipient == null) {
        break missingId;
      }

      id = R.id.txtRegards;
      TextView txtRegards = ViewBindings.findChildViewById(rootView, id);
      if (txtRegards == null) {
        break missingId;
      }

      id = R.id.txtReminderSent;
      TextView txtReminderSent = ViewBindings.findChildViewById(rootView, id);
      if (txtReminderSent == null) {
        break missingId;
      }

      id = R.id.txtSeen;
      TextView txtSeen = ViewBindings.findChildViewById(rootView, id);
      if (txtSeen == null) {
        break missingId;
      }

      id = R.id.txtSeenByRecipient;
      TextView txtSeenByRecipient = ViewBindings.findChildViewById(rootView, id);
      if (txtSeenByRecipient == null) {
        break missingId;
      }

      id = R.id.txtSender;
      TextView txtSender = ViewBindings.findChildViewById(rootView, id);
      if (txtSender == null) {
        break missingId;
      }

      id = R.id.txtSickLeaveFrom;
      TextView txtSickLeaveFrom = ViewBindings.findChildViewById(rootView, id);
      if (txtSickLeaveFrom == null) {
        break missingId;
      }

      id = R.id.txtSickLeaveReason;
      TextView txtSickLeaveReason = ViewBindings.findChildViewById(rootView, id);
      if (txtSickLeaveReason == null) {
        break missingId;
      }

      id = R.id.txtSickLeaveTo;
      TextView txtSickLeaveTo = ViewBindings.findChildViewById(rootView, id);
      if (txtSickLeaveTo == null) {
        break missingId;
      }

      // txtTitle is checked last, so its absence is reported only after all 41 earlier lookups
      // have found their views.
      id = R.id.txtTitle;
      TextView txtTitle = ViewBindings.findChildViewById(rootView, id);
      if (txtTitle == null) {
        break missingId;
      }

      // Reached only when none of the 42 lookups broke out, so every argument is non-null,
      // matching the fields' @NonNull annotations. The root cast is the only step left that can
      // fail here.
      return new FragmentMessageBinding((NestedScrollView) rootView, barrier1,
          btnAcknowledgement, btnCloseAbsence, btnFeedback, btnReminder, btnSaveFile,
          btnTranslate, btnTrash, feedbackRecycler, imgAttachment, labelAcknowledged, labelAnswer,
          labelAttachment, labelCC, labelDate, labelExcused, labelFinalBis, labelRecipient,
          labelRegards, labelSeen, labelSender, labelSickLeaveFrom, labelSickLeaveReason,
          labelSickLeaveTo, txtAcknowledged, txtAnswer, txtCC, txtDate, txtExcused, txtFinalBis,
          txtMessage, txtReadingConfirmation, txtRecipient, txtRegards, txtReminderSent, txtSeen,
          txtSeenByRecipient, txtSender, txtSickLeaveFrom, txtSickLeaveReason, txtSickLeaveTo,
          txtTitle);
    }
    // getResourceName turns the failing numeric id into its qualified resource name, so the
    // message names the view rather than a raw number.
    String missingId = rootView.getResources().getResourceName(id);
    // The exception is unchecked and not caught here, so it propagates out of bind and out of
    // whichever inflate method called it.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
