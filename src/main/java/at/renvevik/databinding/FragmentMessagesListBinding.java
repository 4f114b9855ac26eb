/*
 * Holds typed references to the views of the fragment_messages_list layout, so callers reach them
 * without their own lookups. Either inflate overload builds the layout and passes its root to
 * bind. bind finds each required view by id, in field order, and hands them all to the private
 * constructor. The first missing view aborts the whole bind with a NullPointerException that names
 * its id. Every field is final and set once, so the references never change after bind.
 */
package at.renvevik.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import at.renvevik.R;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

public final class FragmentMessagesListBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FloatingActionButton btnCreateAbsence;

  @NonNull
  public final FloatingActionButton btnCreateMessage;

  @NonNull
  public final FloatingActionButton btnDeleteSelectedMessagesBtn;

  /**
   * Same object as rootView: bind fills it by casting the layout root, not by searching for a
   * child.
   */
  @NonNull
  public final ConstraintLayout fragmentMessagesList;

  @NonNull
  public final ImageView ivEditMessageListBtn;

  /**
   * Looked up under the platform id android.R.id.list rather than an id from the app's own R
   * class.
   */
  @NonNull
  public final ListView list;

  @NonNull
  public final ImageView messagesSearchIcon;

  @NonNull
  public final TextView tvExitEditModeButton;

  @NonNull
  public final TextView tvMessagesListScreenTitle;

  @NonNull
  public final TextView txtListEmpty;

  /**
   * Private, so instances come only from bind, and only after every view has been found non-null.
   */
  private FragmentMessagesListBinding(@NonNull ConstraintLayout rootView,
      @NonNull FloatingActionButton btnCreateAbsence,
      @NonNull FloatingActionButton btnCreateMessage,
      @NonNull FloatingActionButton btnDeleteSelectedMessagesBtn,
      @NonNull ConstraintLayout fragmentMessagesList, @NonNull ImageView ivEditMessageListBtn,
      @NonNull ListView list, @NonNull ImageView messagesSearchIcon,
      @NonNull TextView tvExitEditModeButton, @NonNull TextView tvMessagesListScreenTitle,
      @NonNull TextView txtListEmpty) {
    this.rootView = rootView;
    this.btnCreateAbsence = btnCreateAbsence;
    this.btnCreateMessage = btnCreateMessage;
    this.btnDeleteSelectedMessagesBtn = btnDeleteSelectedMessagesBtn;
    this.fragmentMessagesList = fragmentMessagesList;
    this.ivEditMessageListBtn = ivEditMessageListBtn;
    this.list = list;
    this.messagesSearchIcon = messagesSearchIcon;
    this.tvExitEditModeButton = tvExitEditModeButton;
    this.tvMessagesListScreenTitle = tvMessagesListScreenTitle;
    this.txtListEmpty = txtListEmpty;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMessagesListBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout params from a container and is left
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMessagesListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build layout params for the root. Attaching is
    // done by hand with addView because inflating with attach set to true would return the parent
    // instead of the layout root. When attachToParent is true, parent must be non-null.
    View root = inflater.inflate(R.layout.fragment_messages_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMessagesListBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    // id is set before each lookup, so a break leaves it holding the id that failed. For example,
    // if btnCreateMessage is absent, id equals R.id.btnCreateMessage and the later views are never
    // searched.
    missingId: {
      id = R.id.btnCreateAbsence;
      FloatingActionButton btnCreateAbsence = ViewBindings.findChildViewById(rootView, id);
      if (btnCreateAbsence == null) {
        break missingId;
      }

      id = R.id.btnCreateMessage;
      FloatingActionButton btnCreateMessage = ViewBindings.findChildViewById(rootView, id);
      if (btnCreateMessage == null) {
        break missingId;
      }

      id = R.id.btnDeleteSelectedMessagesBtn;
      FloatingActionButton btnDeleteSelectedMessagesBtn = ViewBindings.findChildViewById(rootView, id);
      if (btnDeleteSelectedMessagesBtn == null) {
        break missingId;
      }

      // The root view itself fills this field; the cast throws ClassCastException if the layout
      // root is not a ConstraintLayout.
      ConstraintLayout fragmentMessagesList = (ConstraintLayout) rootView;

      id = R.id.ivEditMessageListBtn;
      ImageView ivEditMessageListBtn = ViewBindings.findChildViewById(rootView, id);
      if (ivEditMessageListBtn == null) {
        break missingId;
      }

      // Because this is a platform id, a failure here would be reported as android:id/list.
      id = android.R.id.list;
      ListView list = ViewBindings.findChildViewById(rootView, id);
      if (list == null) {
        break missingId;
      }

      id = R.id.messagesSearchIcon;
      ImageView messagesSearchIcon = ViewBindings.findChildViewById(rootView, id);
      if (messagesSearchIcon == null) {
        break missingId;
      }

      id = R.id.tvExitEditModeButton;
      TextView tvExitEditModeButton = ViewBindings.findChildViewById(rootView, id);
      if (tvExitEditModeButton == null) {
        break missingId;
      }

      id = R.id.tvMessagesListScreenTitle;
      TextView tvMessagesListScreenTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvMessagesListScreenTitle == null) {
        break missingId;
      }

      id = R.id.txtListEmpty;
      TextView txtListEmpty = ViewBindings.findChildViewById(rootView, id);
      if (txtListEmpty == null) {
        break missingId;
      }

      // Reached only when every lookup succeeded. The root is cast again for the rootView field,
      // so both root fields hold one object.
      return new FragmentMessagesListBinding((ConstraintLayout) rootView, btnCreateAbsence,
          btnCreateMessage, btnDeleteSelectedMessagesBtn, fragmentMessagesList, ivEditMessageListBtn,
          list, messagesSearchIcon, tvExitEditModeButton, tvMessagesListScreenTitle, txtListEmpty);
    }
    // Runs only after a break. It turns the numeric id into its package:type/name form so the
    // message is readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
