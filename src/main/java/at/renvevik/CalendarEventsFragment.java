/*
 * Shows the calendar events list. A loader with id 0 reads a DatabaseLoader for the calendar
 * events key, and its cursor feeds CalendarEventsCursorAdapter, with an empty-text view shown
 * instead when there are no rows. After the view is created it may start a calendar sync through
 * MainActivity and broadcasts a menu update. Tapping a row sends an edit intent to the device
 * calendar. The fragment is on the application bus while resumed, and on stop it clears event
 * highlights and posts CalendarClosedEvent. The host must implement CalendarListCallback, and must
 * be a MainActivity for the sync.
 */
package at.renvevik;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.ListFragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import at.renvevik.core.AppConfiguration;
import at.renvevik.db.DB;
import at.renvevik.db.DatabaseLoader;
import at.renvevik.services.RenvevikService;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.TimeZone;

public class CalendarEventsFragment extends ListFragment implements
		LoaderManager.LoaderCallbacks<Cursor> {
	public static final String TAG = "CalendarEventsFragment";

	private static final String INTENT_ITEM_TYPE = "vnd.android.cursor.item/event";
	/**
	 * Converts cursor seconds into the milliseconds that the calendar intent extras use.
	 */
	private static final long DATE_MULTIPLIER = 1000;

	private CalendarListCallback activityCallback;
	private DB db;
	
	private ListView listView;
	private TextView emptyViewTextView;
	private CalendarEventsCursorAdapter calendarEventsCursorAdapter;
	
	/**
	 * Empty marker posted on the bus each time the fragment stops.
	 */
	public static class CalendarClosedEvent {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		db = DB.getInstance(getActivity());

		setHasOptionsMenu(true);
	}
	
	private void fetchMessagesInBackground() {
		Bundle args = getArguments();
		
		// With no arguments no sync starts. With arguments, a missing sync key defaults to true.
		if (args == null) {
			return;
		}
		
		if (args.getBoolean("sync", true)) {
			((MainActivity)requireActivity()).doDataSyncTask(RenvevikService.BACKGROUND_TASK_SYNC_CALENDAR, null);
		}		
	}
	
	private void sendBroadcastViewRestored() {
		Intent intent = new Intent();
		intent.addCategory("at.renvevik.menu");
		intent.setAction("at.renvevik.menu.update");
		intent.putExtra("menuItem", 3);
		
		LocalBroadcastManager.getInstance(requireContext()).sendBroadcast(intent);
	}
	
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		
		// Throws ClassCastException if the host does not implement CalendarListCallback.
		activityCallback = (CalendarListCallback) context;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		RenvevikApplication.bus.register(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		RenvevikApplication.bus.unregister(this);
	}
	
	@Override
	public void onStop() {
		super.onStop();
		
		// Clears highlights once the list leaves the screen, then tells bus subscribers the
		// calendar closed.
		db.removeEventHighlights();
		
		RenvevikApplication.bus.post(new CalendarClosedEvent());
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_calendar_events, container, false);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		initViews(view);
		setAdapters();
		
		this.fetchMessagesInBackground();
		this.sendBroadcastViewRestored();		
	}
	
	private void initViews(View rootView) {
		HashSet<String> userRoles = db.getUserRoles();
		// && binds tighter than ||. Administrators always get the button, and teachers get it only
		// when headed_comm_groups_size is above 0.
		if (userRoles.contains("administration") ||
			userRoles.contains("teacher") && new AppConfiguration(rootView.getContext()).getInt("headed_comm_groups_size", 0) > 0) {
			FloatingActionButton btnAddEvent = rootView.findViewById(R.id.btnAddCalendarEvent);
			btnAddEvent.setVisibility(View.VISIBLE);

			btnAddEvent.setOnClickListener(view -> activityCallback.onCreateNewCalendarEvent());
		}

		listView = rootView.findViewById(android.R.id.list);
		// The list starts visible with the empty text hidden, until onLoadFinished chooses from
		// the row count.
		listView.setVisibility(View.VISIBLE);
		
		emptyViewTextView = rootView.findViewById(R.id.txtListEmpty);
		emptyViewTextView.setVisibility(View.GONE);
	}
	
	private void setAdapters() {
		calendarEventsCursorAdapter = new CalendarEventsCursorAdapter(getActivity(), null, false);
		setListAdapter(calendarEventsCursorAdapter);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// If a loader with id 0 already exists, initLoader reuses it and delivers its last cursor
		// again.
		LoaderManager.getInstance(this).initLoader(0, null, this);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		return new DatabaseLoader(getActivity() , "at.renvevik.db.calendar.events");
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		Cursor c = (Cursor) l.getItemAtPosition(position);
		String title = c.getString(c.getColumnIndex("title"));
		Long startDate = c.getLong(c.getColumnIndex("startDate")) * DATE_MULTIPLIER;
		long endDate = startDate;
		// endDate defaults to the start when the endDate column is null, so such an event gets
		// equal begin and end times.
		int endDateColumnIndex = c.getColumnIndex("endDate");

		if (!c.isNull(endDateColumnIndex)) {
			endDate = c.getLong(endDateColumnIndex)*DATE_MULTIPLIER;
		}

		boolean allDay = c.getInt(c.getColumnIndex("allDay")) != 0;

		Intent intent = new Intent(Intent.ACTION_EDIT);
		intent.setType(INTENT_ITEM_TYPE);

		intent.putExtra("title", title);
		
		intent.putExtra("allDay", allDay);
		
		// All-day events get the default timezone for both ends, and their end is moved to 23:00
		// of the end day.
		if (allDay) {
			intent.putExtra("eventTimezone", TimeZone.getDefault().getID());
			intent.putExtra("eventEndTimezone", TimeZone.getDefault().getID());
			
			endDate = updateEndDateHour(endDate);
		}
		
		intent.putExtra("beginTime", startDate);
		intent.putExtra("endTime", endDate);

		// If no app handles the edit intent, a toast is shown instead of letting the exception
		// propagate.
		try {
			requireActivity().startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(getActivity(), R.string.cant_start_calendar, Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Sets the HOUR_OF_DAY field to 23. For example, a value at 00:00 becomes 23:00
	 * the same day, with minutes and seconds kept.
	 */
	private long updateEndDateHour(long value) {
		// getInstance uses the default timezone, so the hour is set in local time.
		Calendar cal = GregorianCalendar.getInstance();
		
		cal.setTimeInMillis(value);
		cal.set(Calendar.HOUR_OF_DAY, 23);
		
		return cal.getTimeInMillis();
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		// swapCursor does not close the old cursor, because the loader owns it.
		calendarEventsCursorAdapter.swapCursor(cursor);
		
		if (cursor.getCount() == 0) {
			emptyViewTextView.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		} else {
			emptyViewTextView.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Drops the adapter's reference before the loader closes the cursor.
		calendarEventsCursorAdapter.swapCursor(null);
	}
	
	public interface CalendarListCallback {
		void onCreateNewCalendarEvent();
	}
}
