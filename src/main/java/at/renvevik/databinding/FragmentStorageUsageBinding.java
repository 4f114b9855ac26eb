/*
 * Binds the fragment_storage_usage layout: a button, three radio buttons, their radio group and a
 * text view, all under a LinearLayout root. inflate builds the tree from the layout resource and
 * passes it to bind. bind resolves the six ids in order and returns a binding only when each one
 * exists. A missing view makes bind throw a NullPointerException that names the first id not
 * found.
 */
package at.renvevik.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import at.renvevik.R;

public final class FragmentStorageUsageBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button clearCacheButton;

  @NonNull
  public final RadioButton keepTimeOptionForever;

  @NonNull
  public final RadioButton keepTimeOptionMonth;

  @NonNull
  public final RadioButton keepTimeOptionWeek;

  @NonNull
  public final RadioGroup keepTimeRadioGroup;

  @NonNull
  public final TextView storageFilesSizeText;

  /**
   * Private; bind is the only caller and passes only views it has already checked for null.
   */
  private FragmentStorageUsageBinding(@NonNull LinearLayout rootView,
      @NonNull Button clearCacheButton, @NonNull RadioButton keepTimeOptionForever,
      @NonNull RadioButton keepTimeOptionMonth, @NonNull RadioButton keepTimeOptionWeek,
      @NonNull RadioGroup keepTimeRadioGroup, @NonNull TextView storageFilesSizeText) {
    this.rootView = rootView;
    this.clearCacheButton = clearCacheButton;
    this.keepTimeOptionForever = keepTimeOptionForever;
    this.keepTimeOptionMonth = keepTimeOptionMonth;
    this.keepTimeOptionWeek = keepTimeOptionWeek;
    this.keepTimeRadioGroup = keepTimeRadioGroup;
    this.storageFilesSizeText = storageFilesSizeText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentStorageUsageBinding inflate(@NonNull LayoutInflater inflater) {
    // Builds the tree with no parent and leaves it unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentStorageUsageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params to the inflater; if attachToParent is true it is also
    // added to below, so it must not be null then.
    View root = inflater.inflate(R.layout.fragment_storage_usage, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentStorageUsageBinding bind(@NonNull View rootView) {
    // Each lookup records its id first so a missing view can be reported by name.
    int id;
    // Each failed lookup leaves this block with id still set to the id that failed. For example,
    // if keepTimeOptionMonth is absent, the search stops there and keepTimeOptionWeek is never
    // looked up.
    missingId: {
      id = R.id.clearCacheButton;
      Button clearCacheButton = ViewBindings.findChildViewById(rootView, id);
      if (clearCacheButton == null) {
        break missingId;
      }

      id = R.id.keepTimeOptionForever;
      // A view that has this id but is not a RadioButton throws ClassCastException at this
      // assignment instead of being reported as missing.
      RadioButton keepTimeOptionForever = ViewBindings.findChildViewById(rootView, id);
      if (keepTimeOptionForever == null) {
        break missingId;
      }

      id = R.id.keepTimeOptionMonth;
      RadioButton keepTimeOptionMonth = ViewBindings.findChildViewById(rootView, id);
      if (keepTimeOptionMonth == null) {
        break missingId;
      }

      id = R.id.keepTimeOptionWeek;
      RadioButton keepTimeOptionWeek = ViewBindings.findChildViewById(rootView, id);
      if (keepTimeOptionWeek == null) {
        break missingId;
      }

      id = R.id.keepTimeRadioGroup;
      RadioGroup keepTimeRadioGroup = ViewBindings.findChildViewById(rootView, id);
      if (keepTimeRadioGroup == null) {
        break missingId;
      }

      id = R.id.storageFilesSizeText;
      TextView storageFilesSizeText = ViewBindings.findChildViewById(rootView, id);
      if (storageFilesSizeText == null) {
        break missingId;
      }

      // Needs the layout's top view to be a LinearLayout; any other root throws ClassCastException
      // once all six lookups have passed.
      return new FragmentStorageUsageBinding((LinearLayout) rootView, clearCacheButton,
          keepTimeOptionForever, keepTimeOptionMonth, keepTimeOptionWeek, keepTimeRadioGroup,
          storageFilesSizeText);
    }
    // The name has the form "at.renvevik:id/keepTimeRadioGroup". An unknown id throws
    // Resources.NotFoundException here instead.
    String missingId = rootView.getResources().getResourceName(id);
    // Only the first missing id in lookup order appears in the message.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
