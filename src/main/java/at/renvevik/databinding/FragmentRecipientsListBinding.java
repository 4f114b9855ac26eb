/*
 * Gives typed access to the nine child views of the fragment_recipients_list layout plus its
 * LinearLayout root. The views are five buttons, a ListView, a TextView and an EditText. Both
 * inflate overloads build the tree and pass its root to bind. bind resolves each view by id in
 * field order and hands them to the private constructor. The first id it cannot find stops the
 * process with a NullPointerException that names that id.
 */
package at.renvevik.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import at.renvevik.R;

public final class FragmentRecipientsListBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnAcceptRecipients;

  @NonNull
  public final Button btnClasses;

  @NonNull
  public final Button btnInstitution;

  @NonNull
  public final Button btnStudents;

  @NonNull
  public final Button btnTeachers;

  /**
   * Same object as rootView and getRoot: bind fills it by casting the root rather than by a child
   * lookup.
   */
  @NonNull
  public final LinearLayout fragmentTasksList;

  /**
   * Found under the platform id android.R.id.list, not an app id.
   */
  @NonNull
  public final ListView list;

  @NonNull
  public final TextView txtListEmpty;

  @NonNull
  public final EditText txtSearchRecipient;

  /**
   * Private, so instances come only from bind, after all views were found non-null.
   */
  private FragmentRecipientsListBinding(@NonNull LinearLayout rootView,
      @NonNull Button btnAcceptRecipients, @NonNull Button btnClasses,
      @NonNull Button btnInstitution, @NonNull Button btnStudents, @NonNull Button btnTeachers,
      @NonNull LinearLayout fragmentTasksList, @NonNull ListView list,
      @NonNull TextView txtListEmpty, @NonNull EditText txtSearchRecipient) {
    this.rootView = rootView;
    this.btnAcceptRecipients = btnAcceptRecipients;
    this.btnClasses = btnClasses;
    this.btnInstitution = btnInstitution;
    this.btnStudents = btnStudents;
    this.btnTeachers = btnTeachers;
    this.fragmentTasksList = fragmentTasksList;
    this.list = list;
    this.txtListEmpty = txtListEmpty;
    this.txtSearchRecipient = txtSearchRecipient;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentRecipientsListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentRecipientsListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout params, and attaching is done by addView so that bind
    // gets the layout root rather than the parent. attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_recipients_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentRecipientsListBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    // id is assigned before each lookup, so a break leaves the failing id in it. For example, if
    // btnStudents is missing, id is R.id.btnStudents and btnTeachers and the later views are never
    // checked.
    missingId: {
      id = R.id.btnAcceptRecipients;
      Button btnAcceptRecipients = ViewBindings.findChildViewById(rootView, id);
      if (btnAcceptRecipients == null) {
        break missingId;
      }

      id = R.id.btnClasses;
      Button btnClasses = ViewBindings.findChildViewById(rootView, id);
      if (btnClasses == null) {
        break missingId;
      }

      id = R.id.btnInstitution;
      Button btnInstitution = ViewBindings.findChildViewById(rootView, id);
      if (btnInstitution == null) {
        break missingId;
      }

      id = R.id.btnStudents;
      Button btnStudents = ViewBindings.findChildViewById(rootView, id);
      if (btnStudents == null) {
        break missingId;
      }

      id = R.id.btnTeachers;
      Button btnTeachers = ViewBindings.findChildViewById(rootView, id);
      if (btnTeachers == null) {
        break missingId;
      }

      // Throws ClassCastException if the layout root is not a LinearLayout.
      LinearLayout fragmentTasksList = (LinearLayout) rootView;

      // A platform id, so a failure here is reported as android:id/list.
      id = android.R.id.list;
      ListView list = ViewBindings.findChildViewById(rootView, id);
      if (list == null) {
        break missingId;
      }

      id = R.id.txtListEmpty;
      TextView txtListEmpty = ViewBindings.findChildViewById(rootView, id);
      if (txtListEmpty == null) {
        break missingId;
      }

      id = R.id.txtSearchRecipient;
      EditText txtSearchRecipient = ViewBindings.findChildViewById(rootView, id);
      if (txtSearchRecipient == null) {
        break missingId;
      }

      // Reached only after every lookup succeeded. The root is cast again, so rootView and
      // fragmentTasksList refer to one object.
      return new FragmentRecipientsListBinding((LinearLayout) rootView, btnAcceptRecipients,
          btnClasses, btnInstitution, btnStudents, btnTeachers, fragmentTasksList, list,
          txtListEmpty, txtSearchRecipient);
    }
    // Runs only after a break, turning the numeric id into a package:type/name string for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
