/*
 * Binds the fragment_settings layout: eleven views, nine buttons and two text views, under a
 * ConstraintLayout root, each exposed as a final field. inflate turns the layout resource into a
 * view tree and hands it to bind. bind can also be called directly on a tree that was inflated
 * elsewhere. bind checks the ids one after another in field order and builds the binding only if
 * all of them resolve; otherwise it throws a NullPointerException naming the first one that did
 * not.
 */
package at.renvevik.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import at.renvevik.R;

public final class FragmentSettingsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView appVersionTextView;

  @NonNull
  public final Button assignChildButton;

  @NonNull
  public final Button btnSettingsDeleteAccountButton;

  @NonNull
  public final Button changeAppLangButton;

  @NonNull
  public final Button changeInstanceButton;

  @NonNull
  public final Button changePasswordButton;

  @NonNull
  public final Button changeTranslationLangButton;

  @NonNull
  public final Button editContactDataButton;

  @NonNull
  public final Button giveFeedbackButton;

  @NonNull
  public final Button storageUsageButton;

  @NonNull
  public final TextView tvSettingsScreenTitle;

  /**
   * Reachable only from bind, which guarantees that none of the eleven views passed here is null.
   */
  private FragmentSettingsBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView appVersionTextView, @NonNull Button assignChildButton,
      @NonNull Button btnSettingsDeleteAccountButton, @NonNull Button changeAppLangButton,
      @NonNull Button changeInstanceButton, @NonNull Button changePasswordButton,
      @NonNull Button changeTranslationLangButton, @NonNull Button editContactDataButton,
      @NonNull Button giveFeedbackButton, @NonNull Button storageUsageButton,
      @NonNull TextView tvSettingsScreenTitle) {
    this.rootView = rootView;
    this.appVersionTextView = appVersionTextView;
    this.assignChildButton = assignChildButton;
    this.btnSettingsDeleteAccountButton = btnSettingsDeleteAccountButton;
    this.changeAppLangButton = changeAppLangButton;
    this.changeInstanceButton = changeInstanceButton;
    this.changePasswordButton = changePasswordButton;
    this.changeTranslationLangButton = changeTranslationLangButton;
    this.editContactDataButton = editContactDataButton;
    this.giveFeedbackButton = giveFeedbackButton;
    this.storageUsageButton = storageUsageButton;
    this.tvSettingsScreenTitle = tvSettingsScreenTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    // Shortcut for the case with no container: the root is built without a parent's layout params
    // and is not added anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The attach flag given to the inflater is always false; the parent only supplies layout
    // params for the root. Attaching is done by hand below, which needs a non-null parent whenever
    // attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Every layout inflated here goes straight through bind, so a missing id surfaces during
    // inflation.
    return bind(root);
  }

  @NonNull
  public static FragmentSettingsBinding bind(@NonNull View rootView) {
    // Each lookup records its id first so a missing view can be reported by name.
    int id;
    // A lookup that returns null breaks out of this block to the error path below. id keeps the
    // value it was given just before that lookup. For example, if nine lookups pass and
    // storageUsageButton is not found, the exception names storageUsageButton and the title is
    // never looked up.
    missingId: {
      id = R.id.appVersionTextView;
      // The result type is inferred from the variable, so a view with this id but of a class other
      // than TextView throws ClassCastException here rather than being reported as missing.
      TextView appVersionTextView = ViewBindings.findChildViewById(rootView, id);
      if (appVersionTextView == null) {
        break missingId;
      }

      id = R.id.assignChildButton;
      Button assignChildButton = ViewBindings.findChildViewById(rootView, id);
      if (assignChildButton == null) {
        break missingId;
      }

      id = R.id.btnSettingsDeleteAccountButton;
      Button btnSettingsDeleteAccountButton = ViewBindings.findChildViewById(rootView, id);
      if (btnSettingsDeleteAccountButton == null) {
        break missingId;
      }

      id = R.id.changeAppLangButton;
      Button changeAppLangButton = ViewBindings.findChildViewById(rootView, id);
      if (changeAppLangButton == null) {
        break missingId;
      }

      id = R.id.changeInstanceButton;
      Button changeInstanceButton = ViewBindings.findChildViewById(rootView, id);
      if (changeInstanceButton == null) {
        break missingId;
      }

      id = R.id.changePasswordButton;
      Button changePasswordButton = ViewBindings.findChildViewById(rootView, id);
      if (changePasswordButton == null) {
        break missingId;
      }

      id = R.id.changeTranslationLangButton;
      Button changeTranslationLangButton = ViewBindings.findChildViewById(rootView, id);
      if (changeTranslationLangButton == null) {
        break missingId;
      }

      id = R.id.editContactDataButton;
      Button editContactDataButton = ViewBindings.findChildViewById(rootView, id);
      if (editContactDataButton == null) {
        break missingId;
      }

      id = R.id.giveFeedbackButton;
      Button giveFeedbackButton = ViewBindings.findChildViewById(rootView, id);
      if (giveFeedbackButton == null) {
        break missingId;
      }

      id = R.id.storageUsageButton;
      Button storageUsageButton = ViewBindings.findChildViewById(rootView, id);
      if (storageUsageButton == null) {
        break missingId;
      }

      id = R.id.tvSettingsScreenTitle;
      TextView tvSettingsScreenTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvSettingsScreenTitle == null) {
        break missingId;
      }

      // Reached only when all eleven lookups returned views. The cast throws ClassCastException if
      // the layout's top view is not a ConstraintLayout.
      return new FragmentSettingsBinding((ConstraintLayout) rootView, appVersionTextView,
          assignChildButton, btnSettingsDeleteAccountButton, changeAppLangButton,
          changeInstanceButton, changePasswordButton, changeTranslationLangButton,
          editContactDataButton, giveFeedbackButton, storageUsageButton, tvSettingsScreenTitle);
    }
    // Turns the raw int id into a readable name such as "at.renvevik:id/changePasswordButton".
    // An id unknown to the resources throws Resources.NotFoundException.
    String missingId = rootView.getResources().getResourceName(id);
    // The message reports only the first id in lookup order that was missing, however many are
    // absent.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
