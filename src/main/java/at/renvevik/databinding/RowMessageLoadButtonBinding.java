/*
 * Wraps the row_message_load_button layout: the inflate methods build the view tree and hand its
 * root to bind. bind finds the two required buttons and keeps them in final fields next to the
 * FrameLayout root. A missing button makes bind throw rather than return a partly filled object,
 * so every instance holds non-null views.
 */
package at.renvevik.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import at.renvevik.R;

public final class RowMessageLoadButtonBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final Button btnLoadAbscences;

  @NonNull
  public final Button btnLoadMessages;

  private RowMessageLoadButtonBinding(@NonNull FrameLayout rootView,
      @NonNull Button btnLoadAbscences, @NonNull Button btnLoadMessages) {
    this.rootView = rootView;
    this.btnLoadAbscences = btnLoadAbscences;
    this.btnLoadMessages = btnLoadMessages;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RowMessageLoadButtonBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflating with no parent means the root gets no layout params from a container, and nothing
    // is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RowMessageLoadButtonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the root gets matching layout params. Attaching is left to the
    // addView below, so a true attachToParent with a null parent throws NullPointerException
    // there.
    View root = inflater.inflate(R.layout.row_message_load_button, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RowMessageLoadButtonBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the exception.
    int id;
    missingId: {
      id = R.id.btnLoadAbscences;
      Button btnLoadAbscences = ViewBindings.findChildViewById(rootView, id);
      if (btnLoadAbscences == null) {
        break missingId;
      }

      id = R.id.btnLoadMessages;
      Button btnLoadMessages = ViewBindings.findChildViewById(rootView, id);
      if (btnLoadMessages == null) {
        break missingId;
      }

      // Only reached when both lookups succeed; the cast throws ClassCastException if the given
      // root is not a FrameLayout.
      return new RowMessageLoadButtonBinding((FrameLayout) rootView, btnLoadAbscences,
          btnLoadMessages);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
