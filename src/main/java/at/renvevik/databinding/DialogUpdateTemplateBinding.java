/*
 * Gives typed access to the three text fields of the dialog_update_template layout, so the
 * template name, subject and text can be read or filled without repeated view lookups. Both
 * inflate overloads build the layout and pass its root to bind. bind finds each field, checks that
 * it is present, and then wraps the root and the fields in a new instance. A missing field ends
 * the call with an exception, so no partly filled binding is ever returned.
 */
package at.renvevik.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import at.renvevik.R;

/**
 * Instances are created only by bind, through the private constructor, so every public field holds
 * a view that was found under the root.
 */
public final class DialogUpdateTemplateBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText editTextNewTemplateName;

  @NonNull
  public final EditText editTextNewTemplateSubject;

  @NonNull
  public final EditText editTextNewTemplateText;

  private DialogUpdateTemplateBinding(@NonNull LinearLayout rootView,
      @NonNull EditText editTextNewTemplateName, @NonNull EditText editTextNewTemplateSubject,
      @NonNull EditText editTextNewTemplateText) {
    this.rootView = rootView;
    this.editTextNewTemplateName = editTextNewTemplateName;
    this.editTextNewTemplateSubject = editTextNewTemplateSubject;
    this.editTextNewTemplateText = editTextNewTemplateText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogUpdateTemplateBinding inflate(@NonNull LayoutInflater inflater) {
    // Passing a null parent and false returns a detached root whose layout params are not taken
    // from any parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogUpdateTemplateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, and the root is added below only when asked. If
    // attachToParent is true and parent is null, addView throws a NullPointerException.
    View root = inflater.inflate(R.layout.dialog_update_template, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogUpdateTemplateBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; a missing one jumps to the error below.
    int id;
    missingId: {
      id = R.id.editTextNewTemplateName;
      EditText editTextNewTemplateName = ViewBindings.findChildViewById(rootView, id);
      if (editTextNewTemplateName == null) {
        break missingId;
      }

      id = R.id.editTextNewTemplateSubject;
      EditText editTextNewTemplateSubject = ViewBindings.findChildViewById(rootView, id);
      if (editTextNewTemplateSubject == null) {
        break missingId;
      }

      id = R.id.editTextNewTemplateText;
      EditText editTextNewTemplateText = ViewBindings.findChildViewById(rootView, id);
      if (editTextNewTemplateText == null) {
        break missingId;
      }

      return new DialogUpdateTemplateBinding((LinearLayout) rootView, editTextNewTemplateName,
          editTextNewTemplateSubject, editTextNewTemplateText);
    }
    // id still holds the last ID tried, so the message names the first missing field in lookup
    // order. For example, a missing text field gives a name ending in id/editTextNewTemplateText.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
