/*
 * Binds the views of the fragment_message_form_emergency layout to final, typed fields. It uses
 * the same flow as the regular message form binding: inflate, optional attach, then bind by id.
 * bind checks sixteen fields' worth of views, fifteen by id plus the root. It throws a
 * NullPointerException naming the first id it cannot find, so a returned binding has no null
 * fields. The root ScrollView serves as both getRoot and scrollView.
 */
package at.renvevik.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import at.renvevik.R;

/**
 * Immutable after construction. A re-inflated layout needs a new binding.
 */
public final class FragmentMessageFormEmergencyBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final Button btnAddRegardingChild;

  @NonNull
  public final Button btnSendEmergencyMessage;

  @NonNull
  public final Button btnTranslate;

  @NonNull
  public final LinearLayout layoutRecipients;

  @NonNull
  public final RadioButton rdHoliday;

  @NonNull
  public final RadioButton rdOther;

  /**
   * Looked up by its own id, like the RadioButtons next to it. bind does not check how these views
   * are nested.
   */
  @NonNull
  public final RadioGroup rdReason;

  @NonNull
  public final RadioButton rdSick;

  /**
   * Filled from the root itself rather than by id, so it always equals getRoot().
   */
  @NonNull
  public final ScrollView scrollView;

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
   * Only bind calls this, after every lookup has returned a view.
   */
  private FragmentMessageFormEmergencyBinding(@NonNull ScrollView rootView,
      @NonNull Button btnAddRegardingChild, @NonNull Button btnSendEmergencyMessage,
      @NonNull Button btnTranslate, @NonNull LinearLayout layoutRecipients,
      @NonNull RadioButton rdHoliday, @NonNull RadioButton rdOther, @NonNull RadioGroup rdReason,
      @NonNull RadioButton rdSick, @NonNull ScrollView scrollView, @NonNull TextView txtFromLabel,
      @NonNull TextView txtLanguages, @NonNull EditText txtMessageContent,
      @NonNull TextView txtRecipients, @NonNull TextView txtRegardsLabel,
      @NonNull TextView txtSenderName) {
    this.rootView = rootView;
    this.btnAddRegardingChild = btnAddRegardingChild;
    this.btnSendEmergencyMessage = btnSendEmergencyMessage;
    this.btnTranslate = btnTranslate;
    this.layoutRecipients = layoutRecipients;
    this.rdHoliday = rdHoliday;
    this.rdOther = rdOther;
    this.rdReason = rdReason;
    this.rdSick = rdSick;
    this.scrollView = scrollView;
    this.txtFromLabel = txtFromLabel;
    this.txtLanguages = txtLanguages;
    this.txtMessageContent = txtMessageContent;
    this.txtRecipients = txtRecipients;
    this.txtRegardsLabel = txtRegardsLabel;
    this.txtSenderName = txtSenderName;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMessageFormEmergencyBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the layout root is neither attached nor given params from a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMessageFormEmergencyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false so that the layout's own root is returned for bind. When
    // attachToParent is true, parent must be non-null, or addView throws NullPointerException.
    View root = inflater.inflate(R.layout.fragment_message_form_emergency, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Runs after attaching, so a missing view throws while the layout is already in parent.
    return bind(root);
  }

  @NonNull
  public static FragmentMessageFormEmergencyBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.btnAddRegardingChild;
      Button btnAddRegardingChild = ViewBindings.findChildViewById(rootView, id);
      if (btnAddRegardingChild == null) {
        break missingId;
      }

      id = R.id.btnSendEmergencyMessage;
      Button btnSendEmergencyMessage = ViewBindings.findChildViewById(rootView, id);
      if (btnSendEmergencyMessage == null) {
        break missingId;
      }

      id = R.id.btnTranslate;
      Button btnTranslate = ViewBindings.findChildViewById(rootView, id);
      if (btnTranslate == null) {
        break missingId;
      }

      id = R.id.layoutRecipients;
      LinearLayout layoutRecipients = ViewBindings.findChildViewById(rootView, id);
      if (layoutRecipients == null) {
        break missingId;
      }

      id = R.id.rdHoliday;
      RadioButton rdHoliday = ViewBindings.findChildViewById(rootView, id);
      if (rdHoliday == null) {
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

      // The root is taken as is, with no lookup that could fail.
      ScrollView scrollView = (ScrollView) rootView;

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

      // Every local is non-null here, and scrollView is the same object as the cast rootView.
      return new FragmentMessageFormEmergencyBinding((ScrollView) rootView, btnAddRegardingChild,
          btnSendEmergencyMessage, btnTranslate, layoutRecipients, rdHoliday, rdOther, rdReason,
          rdSick, scrollView, txtFromLabel, txtLanguages, txtMessageContent, txtRecipients,
          txtRegardsLabel, txtSenderName);
    }
    // Reports the resource name of the first missing view, for example "at.renvevik:id/rdSick".
    // An id these resources do not know throws Resources.NotFoundException instead.
    String missingId = rootView.getResources().getResourceName(id);
    // The only way out of the method other than returning a complete binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
