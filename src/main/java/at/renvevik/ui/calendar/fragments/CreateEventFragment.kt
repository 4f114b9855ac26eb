/*
 * Collects the fields of a new calendar event on a form, checks them, and hands them off as a
 * Bundle to the activity's data sync task. Start and end days are stored as millisecond
 * timestamps, while times are kept as separate hour and minute fields. Each picker updates both
 * the stored value and the visible text. Pressing create runs isDataValid, and only if it passes
 * does createEvent run, turning the stored values into "yyyy-MM-dd HH:mm:00" strings. The result
 * arrives later on the application bus, which this fragment listens to only while resumed; on
 * success the activity opens the calendar.
 */
package at.renvevik.ui.calendar.fragments

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.text.format.DateFormat
import android.view.View
import android.widget.Button
import android.widget.TextView
import at.renvevik.MainActivity
import at.renvevik.R
import at.renvevik.RenvevikApplication
import at.renvevik.extensions.toastSh
import at.renvevik.presentation.core.BaseFragment
import at.renvevik.services.RenvevikService
import at.renvevik.ui.calendar.AffectedClassItem
import at.renvevik.ui.calendar.dialogs.SelectClassesBottomSheetDialog
import com.google.android.material.datepicker.MaterialDatePicker
import com.google.android.material.switchmaterial.SwitchMaterial
import com.google.android.material.textfield.TextInputLayout
import com.google.android.material.timepicker.MaterialTimePicker
import com.google.android.material.timepicker.TimeFormat
import com.squareup.otto.Subscribe
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

class CreateEventFragment : BaseFragment(R.layout.fragment_create_event) {

    // region Views
    private lateinit var eventTitleInputLayout: TextInputLayout
    private lateinit var allDayEventSwitch: SwitchMaterial

    private lateinit var startDateInputField: TextView
    /**
     * Day the event starts. It starts as now plus one day, keeping the current time of day, and
     * becomes local midnight of the chosen day after a pick. Only its calendar day is used; the
     * time of day comes from startHour and startMinute.
     */
    var startDateTimestamp: Long = 0L
        private set

    private lateinit var startTimeInputField: TextView
    lateinit var endDateInputField: TextView
        private set
    /**
     * End-day counterpart of startDateTimestamp, with the same initial value and the same update
     * rules.
     */
    var endDateTimestamp: Long = 0L
        private set
    private lateinit var endTimeInputField: TextView

    private lateinit var dayOffEventSwitchMaterial: SwitchMaterial

    private lateinit var assignToSchoolSwitch: SwitchMaterial
    private lateinit var assignClassesLabel: TextView
    private lateinit var assignedClassesText: TextView

    private lateinit var sendNotificationSwitch: SwitchMaterial
    private lateinit var createButton: Button
    // endregion

    private val selectedClasses = mutableListOf<AffectedClassItem>()

    /**
     * Default event hours are 08:00 to 16:00. These values are kept, validated and sent even when
     * the all-day switch hides the time fields.
     */
    private var startHour = 8
    private var startMinute = 0
    private var endHour = 16
    private var endMinute = 0

    /**
     * Order matters: every view is lateinit, so views must be bound before the pickers write their
     * initial text and before listeners are attached.
     */
    override fun onViewReady(inflatedView: View, args: Bundle?) {
        initViews(inflatedView)
        initDateTimePickers()
        initListeners()
    }

    override fun onResume() {
        super.onResume()
        // Registering here and unregistering in onPause means a result event posted while the
        // fragment is paused is not delivered to this fragment.
        RenvevikApplication.bus.register(this)
    }

    override fun onPause() {
        super.onPause()
        RenvevikApplication.bus.unregister(this)
    }

    private fun initViews(view: View) {
        eventTitleInputLayout = view.findViewById(R.id.tilCreateEventTitleInputLayout)
        allDayEventSwitch = view.findViewById(R.id.sCreateEventAllDaySwitch)

        startDateInputField = view.findViewById(R.id.tvCreateEventStartDate)
        startTimeInputField = view.findViewById(R.id.tvCreateEventStartTime)
        endDateInputField = view.findViewById(R.id.tvCreateEventEndDate)
        endTimeInputField = view.findViewById(R.id.tvCreateEventEndTime)

        dayOffEventSwitchMaterial = view.findViewById(R.id.sCreateEventDayOffSwitch)

        assignToSchoolSwitch = view.findViewById(R.id.sCreateEventSchoolSwitch)
        assignClassesLabel = view.findViewById(R.id.tvCreateEventClassesLabel)
        assignedClassesText = view.findViewById(R.id.tvCreateEventClassesText)

        sendNotificationSwitch = view.findViewById(R.id.sCreateEventEmailSwitch)
        createButton = view.findViewById(R.id.btnCreateEventCreateButton)
    }

    private fun initDateTimePickers() {
        val calendar = Calendar.getInstance()
        // Both dates default to tomorrow.
        calendar.add(Calendar.DAY_OF_MONTH, 1)
        val timestamp = calendar.timeInMillis

        startDateInputField.text = formatDate(timestamp)
        endDateInputField.text = formatDate(timestamp)

        startDateTimestamp = timestamp
        endDateTimestamp = timestamp

        startTimeInputField.text = formatTime(startHour, startMinute)
        endTimeInputField.text = formatTime(endHour, endMinute)
    }

    private fun initListeners() {
        // Checking all-day hides both time fields, and unchecking shows them again; the stored
        // hours are left unchanged.
        allDayEventSwitch.setOnCheckedChangeListener { _, isChecked ->
            startTimeInputField.visibility = if(isChecked) View.GONE else View.VISIBLE
            endTimeInputField.visibility = if(!isChecked) View.VISIBLE else View.GONE
        }

        // Assigning the event to the whole school hides the class label and picker text, because
        // isDataValid then no longer requires classes.
        assignToSchoolSwitch.setOnCheckedChangeListener { _, isChecked ->
            assignClassesLabel.visibility = if(isChecked) View.GONE else View.VISIBLE
            assignedClassesText.visibility = if(!isChecked) View.VISIBLE else View.GONE
        }

        eventTitleInputLayout.editText?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {}

            // Clears the empty-name error set by isDataValid as soon as the user edits the title.
            override fun afterTextChanged(s: Editable?) {
                eventTitleInputLayout.isErrorEnabled = false
            }
        })

        startDateInputField.setOnClickListener {
            // The picker works with UTC midnight, so the local offset is added to show the stored
            // local day. For example, at UTC+2 local midnight is 22:00 UTC on the previous day,
            // and adding two hours lands on 00:00 UTC of the same day.
            MaterialDatePicker.Builder
                .datePicker()
                .setSelection(startDateTimestamp + TimeZone.getDefault().getOffset(startDateTimestamp))
                .build().apply {
                    addOnPositiveButtonClickListener { selection ->
                        startDateTimestamp = utcSelectionToLocal(selection)
                        startDateInputField.text = formatDate(startDateTimestamp)
                    }
                }
                .show(parentFragmentManager, null)
        }

        startTimeInputField.setOnClickListener {
            MaterialTimePicker.Builder()
                .setTimeFormat(TimeFormat.CLOCK_24H)
                .setHour(startHour)
                .setMinute(startMinute)
                .setTitleText("Select start time")
                .build().apply {
                    addOnPositiveButtonClickListener {
                        // hour and minute are the picker's own properties, reachable inside apply.
                        startHour = hour
                        startMinute = minute
                        startTimeInputField.text = formatTime(hour, minute)
                    }
                }
                .show(parentFragmentManager, null)
        }

        endDateInputField.setOnClickListener {
            MaterialDatePicker.Builder
                .datePicker()
                .setSelection(endDateTimestamp + TimeZone.getDefault().getOffset(endDateTimestamp))
                .build().apply {
                    addOnPositiveButtonClickListener { selection ->
                        endDateTimestamp = utcSelectionToLocal(selection)
                        endDateInputField.text = formatDate(endDateTimestamp)
                    }
                }
                .show(parentFragmentManager, null)
        }

        endTimeInputField.setOnClickListener {
            MaterialTimePicker.Builder()
                .setTimeFormat(TimeFormat.CLOCK_24H)
                .setHour(endHour)
                .setMinute(endMinute)
                .setTitleText("Select end time")
                .build().apply {
                    addOnPositiveButtonClickListener {
                        endHour = hour
                        endMinute = minute
                        endTimeInputField.text = formatTime(hour, minute)
                    }
                }
                .show(parentFragmentManager, null)
        }

        assignedClassesText.setOnClickListener { showSelectClassesDialog() }

        // Nothing is sent unless every check in isDataValid passes.
        createButton.setOnClickListener {
            if (isDataValid()) {
                createEvent()
            }
        }
    }

    // The date picker takes and reports a day as UTC midnight; keep that calendar day in local time.
    private fun utcSelectionToLocal(selection: Long): Long {
        // Reading the fields in a UTC calendar recovers the picked day, and clear() zeroes the
        // time fields so the result is local midnight. A selection at UTC midnight of day D gives
        // 00:00 local on day D, whether the zone is east or west of UTC.
        val utc = Calendar.getInstance(TimeZone.getTimeZone("UTC")).apply { timeInMillis = selection }
        return Calendar.getInstance().apply {
            clear()
            set(utc[Calendar.YEAR], utc[Calendar.MONTH], utc[Calendar.DAY_OF_MONTH])
        }.timeInMillis
    }

    /**
     * Renders the day as two-digit day, abbreviated month name and four-digit year.
     */
    fun formatDate(timestamp: Long): String {
        val calendar = Calendar.getInstance(Locale.ENGLISH)
        calendar.timeInMillis = timestamp
        return DateFormat.format("dd MMM yyyy", calendar).toString()
    }

    // Zero-padded "HH:mm", or "HH:mm:00" when extended
    private fun formatTime(hours: Int, minutes: Int, extended: Boolean = false): String {
        // For example, (8, 5) gives "08:05", and (14, 30, true) gives "14:30:00".
        val h = if (hours < 10) "0$hours" else hours.toString()
        val m = if (minutes < 10) "0$minutes" else minutes.toString()
        return if (extended) "$h:$m:00" else "$h:$m"
    }

    private fun showSelectClassesDialog() {
        // The dialog always opens with an empty preselection. On confirm, the previous selection
        // is replaced entirely and shown as a comma-separated list of names.
        SelectClassesBottomSheetDialog.newInstance(
            { selectedItems ->
                selectedClasses.clear()
                selectedClasses.addAll(selectedItems!!)
                val builder = StringBuilder()

                for(item in selectedItems) {
                    // A separator is added only between names, so three items give "A, B, C" with
                    // no trailing comma.
                    if(builder.isNotEmpty()) {
                        builder.append(", ")
                    }
                    builder.append(item.name)
                }

                assignedClassesText.text = builder.toString()
            },
            listOf()
        ).show(parentFragmentManager, null)
    }

    /**
     * Checks run in order and stop at the first failure: start day after end day, then same day
     * with start time not before end time, then blank title, then no classes while not assigned to
     * the whole school. Only the title failure shows an inline error; the others use toasts.
     */
    private fun isDataValid(): Boolean {
        val startDate = Calendar.getInstance(Locale.ENGLISH).apply { timeInMillis = startDateTimestamp }
        val endDate = Calendar.getInstance(Locale.ENGLISH).apply { timeInMillis = endDateTimestamp }

        // Compares year, then month, then day, so the time of day inside the timestamps is
        // ignored. A start on day 12 and an end on day 11 of the same month fails.
        if (startDate[Calendar.YEAR] > endDate[Calendar.YEAR]
            || startDate[Calendar.YEAR] == endDate[Calendar.YEAR]
            && (startDate[Calendar.MONTH] > endDate[Calendar.MONTH]
                    || startDate[Calendar.MONTH] == endDate[Calendar.MONTH]
                    && startDate[Calendar.DAY_OF_MONTH] > endDate[Calendar.DAY_OF_MONTH]))
        {
            toastSh(R.string.event_wrong_time_interval)
            return false
        }
        else if (startDate[Calendar.YEAR] == endDate[Calendar.YEAR]
            && startDate[Calendar.MONTH] == endDate[Calendar.MONTH]
            && startDate[Calendar.DAY_OF_MONTH] == endDate[Calendar.DAY_OF_MONTH]
            && (startHour > endHour
                    || startHour == endHour && startMinute >= endMinute)
        ) {
            toastSh(R.string.event_wrong_time_interval)
            return false
        }
        else if(eventTitleInputLayout.editText?.text?.isBlank() == true) {
            eventTitleInputLayout.error = getString(R.string.event_empty_name)
            return false
        }
        else if(!assignToSchoolSwitch.isChecked && selectedClasses.isEmpty() ) {
            toastSh(R.string.event_empty_classes)
            return false
        }

        return true
    }

    private fun createEvent() {
        val data = Bundle().apply {
            putString("event_title", eventTitleInputLayout.editText?.text.toString())
            putString("event_start", formatStartDateTime())
            putString("event_end", formatEndDateTime())
            putBoolean("is_all_day_event", allDayEventSwitch.isChecked)
            putBoolean("is_day_off_event", dayOffEventSwitchMaterial.isChecked)
            putBoolean("is_notifications_needed", sendNotificationSwitch.isChecked)
            // Ids of the current selection are sent even when the whole-school switch is on.
            putLongArray(
                "classes_ids",
                selectedClasses.map { it.id }.toLongArray()
            )
        }

        // The activity performs the sync, and its outcome arrives later through
        // onCreateEventResult.
        with(requireActivity() as MainActivity) {
            doDataSyncTask(RenvevikService.CREATE_NEW_CALENDAR_EVENT, data)
        }
    }

    /**
     * Combines the stored day with the separately kept hour and minute; with default times this
     * gives "yyyy-MM-dd 08:00:00".
     */
    private fun formatStartDateTime(): String {
        val calendar = Calendar.getInstance(Locale.ENGLISH)
        calendar.timeInMillis = startDateTimestamp
        val dateStr: CharSequence? = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(calendar.time)
        val timeStr = formatTime(startHour, startMinute, true)
        return "$dateStr $timeStr"
    }

    /**
     * Same format as formatStartDateTime, built from the end values.
     */
    private fun formatEndDateTime(): String {
        val calendar = Calendar.getInstance(Locale.ENGLISH)
        calendar.timeInMillis = endDateTimestamp
        val dateStr: CharSequence? = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(calendar.time)
        val timeStr = formatTime(endHour, endMinute, true)
        return "$dateStr $timeStr"
    }

    /**
     * Delivered only while the fragment is resumed. On success it shows a toast and navigates to
     * the calendar; on failure it only shows a toast, so the form keeps its values for another
     * attempt.
     */
    @Subscribe
    fun onCreateEventResult(event: RenvevikService.CreateNewEventResultEvent) {
        if(event.isSuccess) {
            toastSh(getString(R.string.event_creation_success))
            (requireActivity() as MainActivity).onOpenCalendar()
        }
        else {
            toastSh(getString(R.string.event_creation_failure))
        }
    }
}
