/*
 * Binds the information_form layout: a button, an image view and a text view inside a ScrollView
 * root. inflate builds the tree from the layout resource and passes it to bind. bind resolves the
 * three ids in order and throws a NullPointerException naming the first one that finds no view.
 */
package at.renvevik.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import at.renvevik.R;

public final class InformationFormBinding implements ViewBinding {
  /**
   * Private; getRoot returns it as a ScrollView.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final Button infoConfirmBtn;

  @NonNull
  public final ImageView infoImageContainer;

  @NonNull
  public final TextView infoTextContent;

  /**
   * Called only by bind, after all three views have been found.
   */
  private InformationFormBinding(@NonNull ScrollView rootView, @NonNull Button infoConfirmBtn,
      @NonNull ImageView infoImageContainer, @NonNull TextView infoTextContent) {
    this.rootView = rootView;
    this.infoConfirmBtn = infoConfirmBtn;
    this.infoImageContainer = infoImageContainer;
    this.infoTextContent = infoTextContent;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static InformationFormBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static InformationFormBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params only; attaching is done by hand below and needs a non-null
    // parent when attachToParent is true.
    View root = inflater.inflate(R.layout.information_form, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static InformationFormBinding bind(@NonNull View rootView) {
    // Each lookup records its id first so a missing view can be reported by name.
    int id;
    // If a lookup returns null, control leaves this block with id still set to that view's id. For
    // example, a missing infoImageContainer stops the search before infoTextContent.
    missingId: {
      id = R.id.infoConfirmBtn;
      Button infoConfirmBtn = ViewBindings.findChildViewById(rootView, id);
      if (infoConfirmBtn == null) {
        break missingId;
      }

      id = R.id.infoImageContainer;
      ImageView infoImageContainer = ViewBindings.findChildViewById(rootView, id);
      if (infoImageContainer == null) {
        break missingId;
      }

      id = R.id.infoTextContent;
      TextView infoTextContent = ViewBindings.findChildViewById(rootView, id);
      if (infoTextContent == null) {
        break missingId;
      }

      // The layout's top view must be a ScrollView or this cast throws ClassCastException.
      return new InformationFormBinding((ScrollView) rootView, infoConfirmBtn, infoImageContainer,
          infoTextContent);
    }
    // The name reads like "at.renvevik:id/infoTextContent". Unknown ids throw
    // Resources.NotFoundException.
    String missingId = rootView.getResources().getResourceName(id);
    // Names only the first missing id in lookup order.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
