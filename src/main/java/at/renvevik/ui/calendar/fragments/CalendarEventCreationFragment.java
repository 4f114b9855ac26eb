/*
 * Form for creating a calendar event, sent to RenvevikService as a Bundle. The date picker and the
 * start-time picker both write the shared calendar field. The end picker writes only
 * calendarTimeEnd. The create button runs validateData, and when the checks pass,
 * launchCreateEventFlow builds the Bundle and starts the service with CREATE_NEW_CALENDAR_EVENT.
 * The service's answer comes back over the application's Otto bus to onCreateEventResult. This
 * works only while the fragment is resumed, because it registers in onResume and unregisters in
 * onPause. Non-administrators cannot target the whole school and must pick classes.
 */
package at.renvevik.ui.calendar.fragments;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import at.renvevik.NavigationDrawerFragment;
import at.renvevik.R;
import at.renvevik.RenvevikApplication;
import at.renvevik.db.DB;
import at.renvevik.services.RenvevikService;
import at.renvevik.ui.calendar.AffectedClassItem;
import at.renvevik.ui.calendar.adapters.SelectedClassesAdapter;
import at.renvevik.ui.calendar.dialogs.SelectClassesBottomSheetDialog;
import at.renvevik.util.Utils;

import com.github.florent37.singledateandtimepicker.dialog.SingleDateAndTimePickerDialog;
import com.squareup.otto.Subscribe;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.ArrayUtils;

public class CalendarEventCreationFragment extends Fragment {
    /**
     * Display format for picked times: day and month without a year, then 24-hour time, for
     * example "03.05. 14:30".
     */
    private static final String TIME_FORMAT = "dd.MM. HH:mm";
    /**
     * Format of the start and end strings sent to the service. It is paired with Locale.US below
     * so the digits do not depend on the device locale.
     */
    private static final String EVENT_FINAL_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    private SelectedClassesAdapter selectedClassesAdapter;

    private Button createEvent;
    private EditText selectedDate;
    private TextView chooseDate;
    private EditText eventName;
    private RelativeLayout assignedToWholeSchoolLayout;
    private Switch isAssignedToWholeSchool;
    private RecyclerView recyclerViewSelectedClasses;
    private LinearLayout layoutClasses;
    private Switch isAllDayEvent;
    private LinearLayout layoutEventTime;
    private LinearLayout layoutEventStart;
    private LinearLayout layoutEventEnd;
    private TextView selectedStartTime;
    private TextView selectedEndTime;

    /**
     * The selected day, and after the start picker also the start time. It is read by both
     * pickers, by the date text, and by getEventStart and getEventEnd for all-day events.
     */
    private Calendar calendar = new GregorianCalendar();
    private Calendar calendarTimeStart = new GregorianCalendar();
    private Calendar calendarTimeEnd = new GregorianCalendar();

    /**
     * Created in onViewCreated rather than at field init, because the date pattern comes from
     * getString, which needs the fragment attached.
     */
    private SimpleDateFormat dateFormat;
    private SimpleDateFormat timeFormat;
    private SimpleDateFormat finalEventDateFormat;

    private NavigationDrawerFragment.NavigationDrawerCallbacks activityCallback;

    private RelativeLayout isDayOffLayout;
    private CheckBox isDayOffEvent;
    private CheckBox isNeedToSendNotifications;

    public static CalendarEventCreationFragment newInstance() {
        CalendarEventCreationFragment fragment = new CalendarEventCreationFragment();
        return fragment;
    }

    public CalendarEventCreationFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activityCallback = (NavigationDrawerFragment.NavigationDrawerCallbacks) context;
    }

    @Override
    public void onResume() {
        super.onResume();

        // onCreateEventResult receives bus events only between this registration and the
        // unregister in onPause.
        RenvevikApplication.bus.register(this);
    }

    @Override
    public void onPause() {
        super.onPause();

        RenvevikApplication.bus.unregister(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_calendar_event_creation, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        dateFormat = new SimpleDateFormat(getString(R.string.calendar_event_date_format), Locale.getDefault());
        finalEventDateFormat = new SimpleDateFormat(EVENT_FINAL_DATE_FORMAT, Locale.US);
        timeFormat = new SimpleDateFormat(TIME_FORMAT, Locale.getDefault());

        initViews(view);
        initListeners();
    }

    private void initViews(View view) {
        createEvent = (Button) view.findViewById(R.id.createEvent);
        selectedDate = (EditText) view.findViewById(R.id.selectedDate);
        chooseDate = (TextView) view.findViewById(R.id.chooseDate);
        eventName = (EditText) view.findViewById(R.id.eventName);
        assignedToWholeSchoolLayout = (RelativeLayout) view.findViewById(R.id.assignedToWholeSchoolLayout);
        isAssignedToWholeSchool = (Switch) view.findViewById(R.id.isAssignedToWholeSchool);
        layoutClasses = (LinearLayout) view.findViewById(R.id.layoutClasses);
        recyclerViewSelectedClasses = (RecyclerView) view.findViewById(R.id.recyclerView);
        selectedClassesAdapter = new SelectedClassesAdapter();
        recyclerViewSelectedClasses.setLayoutManager(new LinearLayoutManager(recyclerViewSelectedClasses.getContext(), LinearLayoutManager.HORIZONTAL, false));
        recyclerViewSelectedClasses.setAdapter(selectedClassesAdapter);
        isAllDayEvent = (Switch) view.findViewById(R.id.isAllDayEvent);
        layoutEventTime = (LinearLayout) view.findViewById(R.id.layoutEventTime);
        layoutEventStart = (LinearLayout) view.findViewById(R.id.layoutEventStart);
        layoutEventEnd = (LinearLayout) view.findViewById(R.id.layoutEventEnd);
        selectedStartTime = (TextView) view.findViewById(R.id.selectedStartTime);
        selectedEndTime = (TextView) view.findViewById(R.id.selectedEndTime);
        isDayOffLayout = (RelativeLayout) view.findViewById(R.id.isDayOffLayout);
        isDayOffEvent = (CheckBox) view.findViewById(R.id.isDayOffEvent);
        isNeedToSendNotifications = (CheckBox) view.findViewById(R.id.isNeedToSendNotifications);

        // The role list from DB decides the layout. Non-administrators get the whole-school row
        // hidden, the switch forced off, and the class picker shown. Administrators keep the
        // layout's defaults.
        boolean isAdministration = DB.getInstance(view.getContext()).getUserRoles()
                .contains("administration");

        if (!isAdministration) {
            assignedToWholeSchoolLayout.setVisibility(View.GONE);
            isAssignedToWholeSchool.setChecked(false);
            layoutClasses.setVisibility(View.VISIBLE);
        }
    }

    private void initListeners() {
        chooseDate.setOnClickListener(v -> {
            // The dialog opens on the current calendar day. On confirm, only year, month and day
            // change, and the time of day in calendar is kept. The month is zero-based in both the
            // dialog and Calendar, so it is passed through unchanged.
            new DatePickerDialog(
                    v.getContext(),
                    (view, year, month, dayOfMonth) -> {
                        calendar.set(Calendar.YEAR, year);
                        calendar.set(Calendar.MONTH, month);
                        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                        updateSelectedDate();
                    },
                    calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH)).show();
        });

        // Tapping the date text opens the same picker as the choose-date button.
        selectedDate.setOnClickListener(v ->
                chooseDate.performClick());

        layoutClasses.setOnClickListener(v ->
                showClassesDialog());

        // With whole school checked, the class picker is hidden and getClassesIds sends an empty
        // array.
        isAssignedToWholeSchool.setOnCheckedChangeListener((buttonView, isChecked) -> {

            if (isChecked) {
                hideView(layoutClasses);
            } else {
                showView(layoutClasses);
            }
        });

        // All-day hides the time rows and shows the day-off option. Turning all-day off hides
        // day-off again, and launchCreateEventFlow ignores that checkbox unless all-day is on.
        isAllDayEvent.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                hideView(layoutEventTime);
                showView(isDayOffLayout);
            } else {
                showView(layoutEventTime);
                hideView(isDayOffLayout);
            }
        });

        layoutEventStart.setOnClickListener(v ->
                openTimePickerStart(v));

        layoutEventEnd.setOnClickListener(v ->
                openTimePickerEnd(v));

        createEvent.setOnClickListener(v -> validateData());
    }

    /**
     * The bottom sheet gets the current selection, and its callback replaces the adapter's data
     * with the classes picked there.
     */
    private void showClassesDialog() {
        SelectClassesBottomSheetDialog selectClassesBottomSheetDialog =
                SelectClassesBottomSheetDialog.newInstance(affectedClasses -> {
                    selectedClassesAdapter.setData(affectedClasses);
                }, selectedClassesAdapter.getData());

        selectClassesBottomSheetDialog.show(getChildFragmentManager(), SelectClassesBottomSheetDialog.TAG);
    }

    private int getThemeAccentColor(Context context) {
        TypedValue value = new TypedValue();
        // With reference resolution on, value.data holds the resolved accent color int, which the
        // picker dialogs use as their main color.
        context.getTheme().resolveAttribute(R.attr.colorAccent, value, true);
        return value.data;
    }

    private void openTimePickerEnd(View v) {
        // The end picker starts from calendar, meaning the chosen day or start, and not from the
        // previous end. Minutes move in steps of 5.
        new SingleDateAndTimePickerDialog.Builder(v.getContext())
                .todayText(getString(R.string.event_today))
                .title(getString(R.string.event_end))
                .minutesStep(5)
                .titleTextColor(Color.WHITE)
                .mainColor(getThemeAccentColor(v.getContext()))
                .defaultDate(calendar.getTime())
                .listener(date -> {
                    calendarTimeEnd.setTime(date);
                    selectedEndTime.setText(timeFormat.format(calendarTimeEnd.getTime()));
                })
                .display();
    }

    private void openTimePickerStart(View v) {
        new SingleDateAndTimePickerDialog.Builder(v.getContext())
                .todayText(getString(R.string.event_today))
                .title(getString(R.string.event_beginning))
                .minutesStep(5)
                .titleTextColor(Color.WHITE)
                .mainColor(getThemeAccentColor(v.getContext()))
                .defaultDate(calendar.getTime())
                .listener(date -> {
                    // Picking a start also moves the selected day to that date and refreshes the
                    // date text. calendarTimeStart gets the same instant.
                    calendar.setTime(date);
                    updateSelectedDate();

                    calendarTimeStart.setTime(date);
                    selectedStartTime.setText(timeFormat.format(calendarTimeStart.getTime()));
                })
                .display();
    }

    /**
     * Checks run in order: name, classes, then time interval, and the first failure shows its
     * toast. For example, a start of 10:00 and an end of 10:00 are equal, so the event is
     * rejected. All-day events skip the time check.
     */
    private void validateData() {
        if (eventName.getText().toString().trim().isEmpty()) {
            showToast(R.string.event_empty_name);
            return;
        }

        if (!isAssignedToWholeSchool.isChecked() && selectedClassesAdapter.getItemCount() == 0) {
            showToast(R.string.event_empty_classes);
            return;
        }

        if (!isAllDayEvent.isChecked()) {
            if (calendarTimeStart.getTime().getTime() >= calendarTimeEnd.getTime().getTime()) {
                showToast(R.string.event_wrong_time_interval);
                return;
            }
        }

        launchCreateEventFlow();
    }

    private void launchCreateEventFlow() {
        Activity activity = getActivity();

        Bundle bundle = new Bundle();
        bundle.putString("event_title", eventName.getText().toString());
        bundle.putString("event_start", getEventStart());
        bundle.putString("event_end", getEventEnd());
        bundle.putBoolean("is_all_day_event", isAllDayEvent.isChecked());
        // Day-off is sent as true only when all-day is also checked, whatever the hidden checkbox
        // holds.
        bundle.putBoolean("is_day_off_event", isAllDayEvent.isChecked() && isDayOffEvent.isChecked());
        bundle.putBoolean("is_notifications_needed", isNeedToSendNotifications.isChecked());
        bundle.putLongArray("classes_ids", getClassesIds());

        // A detached fragment has no activity, so the built bundle is dropped and no service
        // starts.
        if (activity != null) {
            // From Android 8 (API 26) on, a background app cannot call startService. This branch
            // uses startForegroundService instead and adds the is_app_in_background flag.
            if (RenvevikApplication.isAppInBackground() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                bundle.putBoolean("is_app_in_background", true);
                activity.startForegroundService(Utils.prepareBackgroundTaskIntent(
                        activity, RenvevikService.CREATE_NEW_CALENDAR_EVENT, bundle));
            } else {
                activity.startService(Utils.prepareBackgroundTaskIntent(
                        activity, RenvevikService.CREATE_NEW_CALENDAR_EVENT, bundle));
            }
        }
    }

    /**
     * Collects the ids of the selected classes in adapter order and unboxes them into a long
     * array. Whole-school events return an empty array instead.
     */
    private long[] getClassesIds() {
        if (isAssignedToWholeSchool.isChecked()) {
            return new long[]{};
        }
        // Sized to the adapter count, so toArray can fill this array when the list has the same
        // length.
        Long[] tmp = new Long[selectedClassesAdapter.getItemCount()];

        List<Long> classesIdsList = new ArrayList<Long>();
        for (AffectedClassItem affectedClass : selectedClassesAdapter.getData()) {
            classesIdsList.add(affectedClass.getId());
        }

        return ArrayUtils.toPrimitive(classesIdsList.toArray(tmp));
    }

    /**
     * For all-day events, start and end are the same instant: the selected day at 02:00:00. This
     * also overwrites the time of day held in calendar. Timed events have their seconds zeroed
     * before formatting.
     */
    private String getEventEnd() {
        if (isAllDayEvent.isChecked()) {
            calendar.set(Calendar.HOUR_OF_DAY, 2);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);

            return finalEventDateFormat.format(calendar.getTime());
        }

        calendarTimeEnd.set(Calendar.SECOND, 0);
        return finalEventDateFormat.format(calendarTimeEnd.getTime());
    }

    /**
     * Mirrors getEventEnd. An all-day start is the selected day at 02:00:00, and a timed start has
     * its seconds set to 0.
     */
    private String getEventStart() {
        if (isAllDayEvent.isChecked()) {
            calendar.set(Calendar.HOUR_OF_DAY, 2);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);

            return finalEventDateFormat.format(calendar.getTime());
        }

        calendarTimeStart.set(Calendar.SECOND, 0);
        return finalEventDateFormat.format(calendarTimeStart.getTime());
    }

    private void showToast(int stringResId) {
        Toast.makeText(getContext(), stringResId, Toast.LENGTH_SHORT).show();
    }

    /**
     * On success, shows a toast and asks the host to open the calendar. On failure, shows only a
     * toast and leaves the form filled in.
     */
    @Subscribe
    public void onCreateEventResult(RenvevikService.CreateNewEventResultEvent createNewEventResultEvent) {
        if (createNewEventResultEvent.isSuccess()) {
            showToast(R.string.event_creation_success);
            activityCallback.onOpenCalendar();
        } else {
            showToast(R.string.event_creation_failure);
        }
    }

    /**
     * The date text always mirrors calendar, so the pickers call this after changing it.
     */
    private void updateSelectedDate() {
        selectedDate.setText(dateFormat.format(calendar.getTime()));
    }

    private void showView(View v) {
        v.setVisibility(View.VISIBLE);
    }

    private void hideView(View v) {
        v.setVisibility(View.GONE);
    }
}
