/*
 * Binds rows of a calendar-events cursor to list rows. Each row shows date and title text, a month
 * header when its month differs from the previous row's, and a background chosen by calendar id
 * and flags. newView inflates the row and stores its child views in a ViewHolder tag, and bindView
 * reads that tag back instead of looking the views up again. Cursor timestamps are in seconds and
 * are multiplied by 1000 before building a Date. The three formatters are built once per adapter
 * in the default locale.
 */
package at.renvevik;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cursoradapter.widget.CursorAdapter;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CalendarEventsCursorAdapter extends CursorAdapter {
    /**
     * LLLL is the standalone full month name, so the header shows only the month word.
     */
    private static final String DATE_FORMAT_MONTH_PATTERN = "LLLL";

    private final LayoutInflater layoutInflater;
    private final DateFormat timeFormat;
    private final DateFormat dateFormat;
    private final DateFormat dateFormatMonth;

    public CalendarEventsCursorAdapter(Context context, Cursor c, boolean autoRequery) {
        super(context, c, autoRequery);
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM);
        dateFormatMonth = new SimpleDateFormat(DATE_FORMAT_MONTH_PATTERN, Locale.getDefault());
        timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // Relies on the ViewHolder stored as the tag by newView.
        ViewHolder viewHolder = (ViewHolder) view.getTag();

        boolean allDay = cursor.getInt(cursor.getColumnIndex("allDay")) != 0;
        // startDate is stored in seconds, so 1700000000 becomes 1700000000000 milliseconds here.
        Date startDate = new Date(cursor.getLong(cursor.getColumnIndex("startDate")) * 1000);
        String startDateStr = dateFormat.format(startDate);

        viewHolder.txtDate.setText(startDateStr);

        String title = cursor.getString(cursor.getColumnIndex("title"));

        // A non-null regards_children value is appended in parentheses, so title Trip with value
        // Group A becomes Trip (Group A).
        if (!cursor.isNull(cursor.getColumnIndex("regards_children"))) {
            title = title + " (" + cursor.getString(cursor.getColumnIndex("regards_children")) + ")";
        }

        viewHolder.txtTitle.setText(title);

        // A timed event with an end replaces the title set above with a short-format time range
        // and the title, such as 08:00 - 10:00: Trip.
        if (!allDay && !cursor.isNull(cursor.getColumnIndex("endDate"))) {
            Date endDate = new Date(cursor.getLong(cursor.getColumnIndex("endDate"))*1000);
            String endDateStr = timeFormat.format(endDate);

            String beginDateStr = timeFormat.format(startDate);

            String time = beginDateStr + " - " + endDateStr;
            viewHolder.txtTitle.setText(time + ": " + title);
        } else if (allDay) {
            if (!cursor.isNull(cursor.getColumnIndex("endDate"))) {
                Date endDate = new Date(cursor.getLong(cursor.getColumnIndex("endDate"))*1000);
                String endDateStr = dateFormat.format(endDate);

                if (startDate.compareTo(endDate) != 0) {
                    String beginDateStr = dateFormat.format(startDate);
                    viewHolder.txtDate.setText(beginDateStr + " - " + endDateStr);
                }
            }
        }

        // highlight selects the _highlight variant of the background further down.
        boolean pastAlert = cursor.getInt(cursor.getColumnIndex("highlight")) != 0;
        boolean showSeparator = false;
        String separatorText = "";
        String currentDateMonth;
        int columnPreviousStartDateIndex = cursor.getColumnIndex("previousStartDate");
        String separatorMonth = "";

        // When previousStartDate is null, as for a first row, separatorMonth stays empty, so the
        // header is shown because a formatted month name is never empty.
        if (!cursor.isNull(columnPreviousStartDateIndex)) {
            Date previousStartDate = new Date(cursor.getLong(columnPreviousStartDateIndex)*1000);
            separatorMonth = dateFormatMonth.format(previousStartDate);
        }

        currentDateMonth = dateFormatMonth.format(startDate);

        // The comparison uses the month name alone, so the same month in different years counts as
        // equal and hides the header.
        if (!currentDateMonth.equals(separatorMonth)) {
            showSeparator = true;
            separatorText = currentDateMonth;
        }

        if (showSeparator) {
            viewHolder.layMonthSeparator.setVisibility(View.VISIBLE);
            viewHolder.txtMonth.setText(separatorText);
        } else {
            viewHolder.layMonthSeparator.setVisibility(View.GONE);
        }


        long calendarId = cursor.getLong(cursor.getColumnIndex("calendar_id"));
        boolean absenceDay = cursor.getInt(cursor.getColumnIndex("absenceDay")) != 0;

        // Only ids -1 and -2 set colors and background. Any other id leaves the text colors and
        // background the view had before.
        if (calendarId == -1) { // holiday
            viewHolder.txtTitle.setTextColor(Color.BLACK);
            viewHolder.txtDate.setTextColor(Color.BLACK);
            viewHolder.layEvent.setBackgroundResource(pastAlert ? R.drawable.background_calendar_event_holiday_highlight : R.drawable.background_calendar_event_holiday);
        } else if (calendarId == -2 && absenceDay) { // absence
            viewHolder.txtTitle.setTextColor(Color.WHITE);
            viewHolder.txtDate.setTextColor(Color.WHITE);
            viewHolder.layEvent.setBackgroundResource(pastAlert ? R.drawable.background_calendar_event_institution_highlight : R.drawable.background_calendar_event_institution);
        } else if (calendarId == -2 && !absenceDay) { // no absence
            viewHolder.txtTitle.setTextColor(Color.BLACK);
            viewHolder.txtDate.setTextColor(Color.BLACK);
            viewHolder.layEvent.setBackgroundResource(pastAlert ? R.drawable.background_calendar_event_institution_noabsence_highlight : R.drawable.background_calendar_event_institution_noabsence);
        }
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // attachToRoot is false because the ListView adds the row itself.
        View view = layoutInflater.inflate(R.layout.row_calendar_event, parent, false);
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.layMonthSeparator = view.findViewById(R.id.layMonthSeparator);
        viewHolder.layEvent = view.findViewById(R.id.layEvent);
        viewHolder.txtMonth = view.findViewById(R.id.txtMonth);
        viewHolder.txtTitle = view.findViewById(R.id.txtTitle);
        viewHolder.txtDate = view.findViewById(R.id.txtDate);
        view.setTag(viewHolder);

        return view;
    }

    /**
     * Holds the row's child views so bindView does not call findViewById on every bind.
     */
    private static class ViewHolder {
        ViewGroup layMonthSeparator;
        ViewGroup layEvent;
        TextView txtMonth;
        TextView txtTitle;
        TextView txtDate;
    }
}
