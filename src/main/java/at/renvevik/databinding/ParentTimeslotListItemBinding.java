/*
 * Binds the parent_timeslot_list_item layout, whose root is itself a single TextView with no
 * children to search. bind wraps that one view twice, as root and as text1.
 */
package at.renvevik.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import at.renvevik.R;

public final class ParentTimeslotListItemBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  @NonNull
  public final TextView text1;

  private ParentTimeslotListItemBinding(@NonNull TextView rootView, @NonNull TextView text1) {
    this.rootView = rootView;
    this.text1 = text1;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static ParentTimeslotListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ParentTimeslotListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.parent_timeslot_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ParentTimeslotListItemBinding bind(@NonNull View rootView) {
    // The parameter is annotated non-null, but Java callers can still pass null; this check
    // reports it by name before the cast.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Both fields refer to the same object, so getRoot() and text1 are interchangeable. A root
    // that is not a TextView throws ClassCastException here.
    return new ParentTimeslotListItemBinding((TextView) rootView, (TextView) rootView);
  }
}
