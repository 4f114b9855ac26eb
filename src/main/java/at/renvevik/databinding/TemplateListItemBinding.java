/*
 * Connects the template list row layout to typed view fields. Both inflate overloads build the
 * view tree from the layout resource and pass its root to bind. bind looks up the three required
 * children by id in a fixed order, then either returns a binding holding them or throws naming the
 * first id that was not found.
 */
package at.renvevik.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import at.renvevik.R;

public final class TemplateListItemBinding implements ViewBinding {
  /**
   * Root of the row, kept as a LinearLayout because bind casts the given view to that type;
   * getRoot returns it unchanged.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView btnGetTemplate;

  @NonNull
  public final ImageView btnRemoveTemplate;

  @NonNull
  public final TextView textViewTemplate;

  private TemplateListItemBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView btnGetTemplate, @NonNull ImageView btnRemoveTemplate,
      @NonNull TextView textViewTemplate) {
    this.rootView = rootView;
    this.btnGetTemplate = btnGetTemplate;
    this.btnRemoveTemplate = btnRemoveTemplate;
    this.textViewTemplate = textViewTemplate;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TemplateListItemBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflated root stays detached and gets no layout params from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TemplateListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so the inflater returns the row's own root rather than
    // the parent; attaching is done by hand below.
    View root = inflater.inflate(R.layout.template_list_item, parent, false);
    if (attachToParent) {
      // parent must be non-null whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TemplateListItemBinding bind(@NonNull View rootView) {
    // On a missing child view, id holds the id of the first one not found.
    int id;
    missingId: {
      id = R.id.btnGetTemplate;
      ImageView btnGetTemplate = ViewBindings.findChildViewById(rootView, id);
      if (btnGetTemplate == null) {
        break missingId;
      }

      id = R.id.btnRemoveTemplate;
      ImageView btnRemoveTemplate = ViewBindings.findChildViewById(rootView, id);
      if (btnRemoveTemplate == null) {
        break missingId;
      }

      id = R.id.textViewTemplate;
      TextView textViewTemplate = ViewBindings.findChildViewById(rootView, id);
      if (textViewTemplate == null) {
        break missingId;
      }

      // A root that is not a LinearLayout fails here with ClassCastException, even after all
      // children were found.
      return new TemplateListItemBinding((LinearLayout) rootView, btnGetTemplate, btnRemoveTemplate,
          textViewTemplate);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
