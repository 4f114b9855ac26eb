/*
 * Gives typed access to the four views of the fragment_calendar_events layout, whose root is a
 * ConstraintLayout: a floating add button, a title, a list and an empty-list text. inflate builds
 * the tree and passes the root to bind, which checks each ID in order before constructing the
 * binding. One of the IDs is the framework list ID rather than one from the app's own resources,
 * so the layout must declare its ListView with that system ID.
 */
package at.renvevik.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import at.renvevik.R;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

public final class FragmentCalendarEventsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FloatingActionButton btnAddCalendarEvent;

  @NonNull
  public final TextView calendarEventsTitle;

  @NonNull
  public final ListView list;

  @NonNull
  public final TextView txtListEmpty;

  /**
   * Only bind calls this, once all four views are found, so no field is ever null.
   */
  private FragmentCalendarEventsBinding(@NonNull ConstraintLayout rootView,
      @NonNull FloatingActionButton btnAddCalendarEvent, @NonNull TextView calendarEventsTitle,
      @NonNull ListView list, @NonNull TextView txtListEmpty) {
    this.rootView = rootView;
    this.btnAddCalendarEvent = btnAddCalendarEvent;
    this.calendarEventsTitle = calendarEventsTitle;
    this.list = list;
    this.txtListEmpty = txtListEmpty;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCalendarEventsBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and false, so the caller receives a detached root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCalendarEventsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is never delegated to the inflater; it happens at most once, through addView
    // below. With attachToParent true, parent must be non-null or addView throws.
    View root = inflater.inflate(R.layout.fragment_calendar_events, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCalendarEventsBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; a missing one jumps to the error below.
    int id;
    missingId: {
      id = R.id.btnAddCalendarEvent;
      FloatingActionButton btnAddCalendarEvent = ViewBindings.findChildViewById(rootView, id);
      if (btnAddCalendarEvent == null) {
        break missingId;
      }

      id = R.id.calendarEventsTitle;
      TextView calendarEventsTitle = ViewBindings.findChildViewById(rootView, id);
      if (calendarEventsTitle == null) {
        break missingId;
      }

      // This ID comes from android.R, not the app's R. If the ListView lacks it, the error names
      // the framework entry, ending in id/list, not an app ID.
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

      // The cast requires the layout root to be a ConstraintLayout. It runs only after every child
      // lookup has passed.
      return new FragmentCalendarEventsBinding((ConstraintLayout) rootView, btnAddCalendarEvent,
          calendarEventsTitle, list, txtListEmpty);
    }
    // id keeps the failed lookup's value. For example, a missing txtListEmpty is reported by its
    // name after the three earlier lookups succeeded.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
