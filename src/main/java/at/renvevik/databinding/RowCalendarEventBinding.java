/*
 * Binds the row_calendar_event layout, a linear root with two linear containers and three texts
 * for date, month and title. inflate creates the row, and bind resolves all five children in
 * order. bind throws for the first one absent, so a returned holder has every field set.
 */
package at.renvevik.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import at.renvevik.R;

public final class RowCalendarEventBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout layEvent;

  @NonNull
  public final LinearLayout layMonthSeparator;

  @NonNull
  public final TextView txtDate;

  @NonNull
  public final TextView txtMonth;

  @NonNull
  public final TextView txtTitle;

  /**
   * Fields are assigned once here. The two LinearLayout and three TextView parameters are
   * positional, so bind must pass them in this exact order.
   */
  private RowCalendarEventBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout layEvent,
      @NonNull LinearLayout layMonthSeparator, @NonNull TextView txtDate,
      @NonNull TextView txtMonth, @NonNull TextView txtTitle) {
    this.rootView = rootView;
    this.layEvent = layEvent;
    this.layMonthSeparator = layMonthSeparator;
    this.txtDate = txtDate;
    this.txtMonth = txtMonth;
    this.txtTitle = txtTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RowCalendarEventBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RowCalendarEventBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false makes inflate return the row's own root rather than parent, while parent still
    // supplies layout params; attaching needs a non-null parent.
    View root = inflater.inflate(R.layout.row_calendar_event, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RowCalendarEventBinding bind(@NonNull View rootView) {
    // Looks up each required child view; the first one missing is reported by its resource name.
    int id;
    missingId: {
      // layEvent is checked first; when several children are missing, the earliest in this
      // sequence is the one reported.
      LinearLayout layEvent = ViewBindings.findChildViewById(rootView, R.id.layEvent);
      if (layEvent == null) {
        id = R.id.layEvent;
        break missingId;
      }
      LinearLayout layMonthSeparator = ViewBindings.findChildViewById(rootView,
          R.id.layMonthSeparator);
      if (layMonthSeparator == null) {
        id = R.id.layMonthSeparator;
        break missingId;
      }
      TextView txtDate = ViewBindings.findChildViewById(rootView, R.id.txtDate);
      if (txtDate == null) {
        id = R.id.txtDate;
        break missingId;
      }
      TextView txtMonth = ViewBindings.findChildViewById(rootView, R.id.txtMonth);
      if (txtMonth == null) {
        id = R.id.txtMonth;
        break missingId;
      }
      // txtTitle is the last check; reaching the return below means all five lookups returned
      // non-null.
      TextView txtTitle = ViewBindings.findChildViewById(rootView, R.id.txtTitle);
      if (txtTitle == null) {
        id = R.id.txtTitle;
        break missingId;
      }
      return new RowCalendarEventBinding((LinearLayout) rootView, layEvent, layMonthSeparator,
          txtDate, txtMonth, txtTitle);
    }
    // Example: a layout without txtMonth passes layEvent, layMonthSeparator and txtDate, sets id
    // to R.id.txtMonth and fails here with that name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
