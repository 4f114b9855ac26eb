/*
 * Builds the absence-report form. It loads the current user's profile, children and roles from DB,
 * then shapes the layout by role: teachers, administration and pto pick student recipients through
 * a RecipientsListFragment, relatives pick a child from a spinner, and students report for
 * themselves. The date fields, reason radio group, details text and attachments all feed
 * validateInputAndSendMessage, which hands the absence to the host's Listener. Language lookups
 * and translation run on one-off background threads through the Listener and post their results
 * back to the main thread. There, setLanguages decides whether a translate button is offered.
 */
package at.renvevik.mvp.ui.message.form

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.AdapterView
import android.widget.Button
import android.widget.EditText
import android.widget.RadioGroup
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import at.renvevik.ChildrenSpinnerAdapter
import at.renvevik.MainActivity
import at.renvevik.OnItemClickListener
import at.renvevik.R
import at.renvevik.RecipientsListFragment
import at.renvevik.db.DB
import at.renvevik.dialogs.DatePickerDialogFragment
import at.renvevik.model.Adult
import at.renvevik.model.CommunicationGroup
import at.renvevik.model.Institution
import at.renvevik.model.Language
import at.renvevik.model.Person
import at.renvevik.model.Student
import at.renvevik.ui.messages.AttachmentsItem
import at.renvevik.ui.messages.adapters.AttachmentsAdapter
import at.renvevik.util.Utils

import com.squareup.otto.Subscribe

import java.io.File
import java.text.DateFormat
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar
import java.util.Locale
import java.util.concurrent.Executors

class MessageAbsenceFormFragment : MessageFormBaseFragment(R.layout.fragment_create_absence),
        RecipientsListFragment.RecipientsSelectedListener {

    /**
     * Short date format in the device locale, used only to print student birthdays in the
     * recipients summary.
     */
    private val dateFormat = DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault())

    private var listener: Listener? = null
    /**
     * Both dates start as the moment the fragment is created; onDateSet replaces them with
     * midnight of the picked day, and tapping an already chosen end date sets dateTo back to null.
     */
    private var dateFrom: Date? = Date()
    private var dateTo: Date? = Date()
    /**
     * Replaced wholesale by onGroupsSelected and onStudentsSelected, and each of those clears the
     * other list, so at most one of the two is non-empty after a pick.
     */
    private var selectedGroups = ArrayList<CommunicationGroup>()
    private var selectedStudents = ArrayList<Student>()

    private lateinit var childrenList: List<DB.PersonFields>
    private lateinit var self: DB.PersonFields
    private lateinit var personRoles: HashSet<String>
    private lateinit var reasonsRadioGroup: RadioGroup
    private lateinit var childrenSpinner: Spinner
    private lateinit var childrenSpinnerAdapter: ChildrenSpinnerAdapter
    private lateinit var dateFromEditText: EditText
    private lateinit var dateToEditText: EditText
    private lateinit var languagesTextView: TextView
    private lateinit var sendButton: Button
    private lateinit var detailsEditText: EditText
    private lateinit var recipientsTextView: TextView
    /**
     * First language of the most recently loaded list, used as the translate button's label; reset
     * to null at the start of each setLanguages call.
     */
    private var targetLanguage: Language? = null
    private lateinit var attachmentsRecyclerView: RecyclerView
    private lateinit var attachmentsAdapter: AttachmentsAdapter
    private lateinit var attachmentsSize: TextView
    private lateinit var addAttachment: TextView
    private lateinit var addRecipientButton: Button
    private lateinit var translateButton: Button

    /**
     * Computed once in initData; it decides both the layout branch in initViews and how the child
     * id is chosen when sending.
     */
    private var isTeacherOrAdmin: Boolean = false

    /**
     * Must run before initViews and initListeners, because both read self and personRoles, which
     * are lateinit and would throw if accessed earlier.
     */
    private fun initData() {
        DB.getInstance(activity).apply {
            this@MessageAbsenceFormFragment.self = getSelf()
            childrenList = getUsersChildrenList()
            personRoles = getUserRoles()
        }

        // Any one of the three roles is enough, so a user who is both relative and teacher takes
        // the recipients-button path.
        isTeacherOrAdmin = personRoles.contains("teacher")
                || personRoles.contains("administration")
                || personRoles.contains("pto")
    }

    /**
     * The order matters: initViews needs the data from initData, initListeners needs the bound
     * views, and updateAttachmentsSize reads the adapter that initAdapters creates.
     */
    override fun onViewReady(inflatedView: View, args: Bundle?) {
        initData()
        initViews(inflatedView)
        initListeners()
        initAdapters(inflatedView.context)
        updateAttachmentsSize()
    }

    private fun initViews(rootView: View) {
        translateButton = rootView.findViewById(R.id.btnTranslate)
        translateButton.visibility = View.GONE

        val senderName = rootView.findViewById<TextView>(R.id.txtSenderName)
        senderName.text = self.name

        childrenSpinner = rootView.findViewById(R.id.spnChildren)
        val scrollView = rootView.findViewById<NestedScrollView>(R.id.createAbsenceScroll)

        detailsEditText = rootView.findViewById(R.id.txtMessageContent)
        // Stops the outer NestedScrollView from taking the gesture so the multi-line details field
        // can scroll its own text; returning false lets the EditText still handle the touch
        // normally.
        detailsEditText.setOnTouchListener(
                View.OnTouchListener { _, event ->
                    scrollView.requestDisallowInterceptTouchEvent(true)
                    false
                })

        languagesTextView = rootView.findViewById(R.id.txtLanguages)
        sendButton = rootView.findViewById(R.id.btnSendMessage)
        dateFromEditText = rootView.findViewById(R.id.txtDateFrom)
        dateToEditText = rootView.findViewById(R.id.txtDateTo)
        reasonsRadioGroup = rootView.findViewById(R.id.rdReason)
        recipientsTextView = rootView.findViewById(R.id.txtRecipients)
        attachmentsRecyclerView = rootView.findViewById(R.id.attachmentsRecyclerView)
        addAttachment = rootView.findViewById(R.id.addAttachment)
        attachmentsSize = rootView.findViewById(R.id.attachmentsSize)
        addRecipientButton = rootView.findViewById(R.id.btnAddRecipient)

        // Teachers and admins get a select recipients button
        // Everyone else gets a children Spinner
        if (isTeacherOrAdmin) {
            rootView.findViewById<View>(R.id.parentChildLabel).visibility = View.GONE
            childrenSpinner.visibility = View.GONE
        } else {
            rootView.findViewById<View>(R.id.txtRegardsLabel).visibility = View.GONE
            addRecipientButton.visibility = View.GONE
        }

        // Students get neither the children Spinner nor the recipients button
        if (personRoles.contains("student")) {
            rootView.findViewById<View>(R.id.parentChildLabel).visibility = View.GONE
            childrenSpinner.visibility = View.GONE
            rootView.findViewById<View>(R.id.txtRegardsLabel).visibility = View.GONE
            addRecipientButton.visibility = View.GONE
        }
    }

    private fun initListeners() {
        translateButton.setOnClickListener { getTranslation() }
        sendButton.setOnClickListener { validateInputAndSendMessage() }
        addAttachment.setOnClickListener(addAttachmentClickListener)
        // Opens the picker on the current start date, or on today if dateFrom is null.
        dateFromEditText.setOnClickListener {
            val c = Calendar.getInstance()
            dateFrom?.let { c.time = it }
            showDatePickerDialog(dateFromEditText, c)
        }
        dateToEditText.setOnClickListener {
            // The hint acts as a toggle: while it shows the not-selected text, a tap opens the
            // picker; once a date is shown, a tap clears the end date instead.
            if (dateToEditText.hint == getString(R.string.date_not_selected)) {
                val c = Calendar.getInstance()
                dateTo?.let { c.time = it }
                showDatePickerDialog(dateToEditText, c)
            } else {
                dateToEditText.setHint(R.string.date_not_selected)
                dateTo = null
            }
        }

        if (isTeacherOrAdmin) {
            addRecipientButton.setOnClickListener {
                if (personRoles.contains("teacher")
                        || personRoles.contains("administration")
                        || personRoles.contains("pto")) {

                    // Passes the current selections so the list opens with them pre-checked; the
                    // result comes back through onStudentsSelected or onGroupsSelected on this
                    // fragment.
                    listener!!.onOpenRecipientsList(this,
                            selectedGroups,
                            selectedStudents,
                            null,
                            RecipientsListFragment.MODE_STUDENT_RECIPIENTS,
                            false,
                            false)
                }
            }
        }
    }

    /**
     * Seeds the picker with the calendar's year, zero-based month and day, and routes the chosen
     * date to onDateSet with the EditText that should show it.
     */
    private fun showDatePickerDialog(setTextTo: EditText, calendar: Calendar) {
        DatePickerDialogFragment.newInstance(
                DatePickerDialogFragment.ArgsBuilder()
                        .putYear(calendar.get(Calendar.YEAR))
                        .putMonth(calendar.get(Calendar.MONTH))
                        .putDay(calendar.get(Calendar.DAY_OF_MONTH))).apply {

            setListener { _, year, month, dayOfMonth ->
                this@MessageAbsenceFormFragment.onDateSet(setTextTo, year, month, dayOfMonth)
            }

            show(this@MessageAbsenceFormFragment.fragmentManager!!, DatePickerDialogFragment.TAG)
        }
    }

    /**
     * On OK the item at the tapped position is removed and the size label is recalculated; Cancel
     * leaves the list unchanged.
     */
    private fun showDialogRemoveAttachment(position: Int) {
        AlertDialog.Builder(activity)
                .setTitle(R.string.remove_attachment)
                .setMessage(R.string.remove_attachment_confirm)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.ok) { _, _ ->
                    attachmentsAdapter.removeAttachment(position)
                    updateAttachmentsSize()
                }
                .create().show()
    }

    /**
     * Each call creates its own single-thread executor; shutdown still lets the already submitted
     * task finish. The result is applied only if the fragment is still attached when the
     * main-thread post runs.
     */
    private fun getTranslation() {
        val executor = Executors.newSingleThreadExecutor()
        executor.execute {
            // The current details text is read inside the background task, and the translated text
            // then replaces the whole field.
            val translated = listener!!.translateString(detailsEditText.text.toString())
            Handler(Looper.getMainLooper()).post {
                if (isAdded) detailsEditText.setText(translated)
            }
        }
        executor.shutdown()
    }

    private fun initAdapters(context: Context) {
        // Initializing spinner adapter
        childrenSpinnerAdapter = ChildrenSpinnerAdapter(activity, android.R.layout.simple_spinner_item, childrenList)
        // A selection change, including the initial selection the spinner reports after its
        // adapter is set, triggers a class-head language lookup for that child.
        childrenSpinner.adapter = childrenSpinnerAdapter
        childrenSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(adapterView: AdapterView<*>?, view: View, i: Int, l: Long) {
                val student = childrenSpinnerAdapter.getStudent(i)
                loadLanguagesOfStudentClassHeadsInBackground(student.id)
            }

            override fun onNothingSelected(adapterView: AdapterView<*>?) {}
        }

        // Initializing attachments adapter
        attachmentsRecyclerView.layoutManager = LinearLayoutManager(context,
                LinearLayoutManager.VERTICAL,
                false)

        val items = ArrayList<AttachmentsItem>()
        // Tapping any attachment row asks whether to remove that attachment, by its position.
        val listener = OnItemClickListener<AttachmentsItem> { _, position ->
            showDialogRemoveAttachment(position)
        }
        attachmentsAdapter = AttachmentsAdapter(items, listener)
        attachmentsRecyclerView.adapter = attachmentsAdapter
    }

    private fun updateAttachmentsSize() {
        val total = Utils.formatFileSize(attachmentsAdapter.totalFilesSize)
        // Produces "<current total> / <limit>" using the "%s / %s" pattern, with the limit text
        // taken from maxAttachmentsSizeText.
        @SuppressLint("LocalSuppress") val totalText = String.format(Locale.getDefault(), ATTACHMENTS_SIZE_STRING_FORMAT, total, maxAttachmentsSizeText)
        attachmentsSize.text = totalText
    }

    /**
     * Restores both dates and replays them through onDateSet. This rewrites the hints, which later
     * checks use as the "end date selected" marker, and normalises the times to midnight.
     */
    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        if (savedInstanceState != null) {
            dateFrom = savedInstanceState.getSerializable(KEY_DATE_FROM) as Date?
            dateTo = savedInstanceState.getSerializable(KEY_DATE_TO) as Date?
            dateFrom?.let {
                // Date.year counts from 1900 and Date.month is zero-based, which matches what
                // GregorianCalendar in onDateSet expects once 1900 is added back; for example,
                // year 124 becomes 2024.
                onDateSet(dateFromEditText, it.year + 1900, it.month, it.date)
            }
            dateTo?.let {
                onDateSet(dateToEditText, it.year + 1900, it.month, it.date)
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putSerializable(KEY_DATE_FROM, dateFrom)
        outState.putSerializable(KEY_DATE_TO, dateTo)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host context must implement Listener; any other context fails fast with a message
        // naming it.
        listener = try {
            context as Listener
        } catch (e: ClassCastException) {
            throw ClassCastException("$context must implement MessageAbsenceFormFragment.Listener")
        }
    }

    /**
     * An attachment is added only if the existing total plus the new file's length stays within
     * the limit checked by isMaxAttachmentSizeExceeded; otherwise it is dropped.
     */
    override fun onAttachmentSelected(attachmentFile: File?, mimeType: String?) {
        val totalFiles = attachmentsAdapter.totalFilesSize
        val attachmentSize = attachmentFile!!.length()

        if (!isMaxAttachmentSizeExceeded(totalFiles + attachmentSize)) {
            attachmentsAdapter.addAttachment(AttachmentsItem(attachmentFile, mimeType))
            updateAttachmentsSize()
        }
    }

    private fun validateInputAndSendMessage() {
        // Newlines are converted to <br> so the line breaks survive in the sent text.
        val details = detailsEditText.text.toString()
                .replace("\n", "<br>")

        // This is -1 when the spinner has nothing selected, for example when the user has no
        // children listed.
        val selectedChild = childrenSpinner.selectedItemPosition
        var any_problem = false

        // If selecting recipients is required, check if at least one recipient is selected
        if (isTeacherOrAdmin && selectedStudents.size == 0) {
            Toast.makeText(activity, R.string.no_child_selected, Toast.LENGTH_LONG).show()
            any_problem = true
        }

        if (dateFrom == null) dateFrom = Date()

        // Last day of absence, unless none was selected
        val lastDay = if (dateToEditText.hint.toString() != getString(R.string.date_not_selected))
            dateTo
        else null

        // Comparing the start at midnight lets a one-day absence pass. For example, a start of
        // today 14:30 becomes today 00:00, which is not after an end date of today 00:00 from
        // onDateSet.
        if (lastDay != null && startOfDay(dateFrom!!).after(lastDay)) {
            Toast.makeText(activity, R.string.von_bis_check, Toast.LENGTH_LONG).show()
            any_problem = true
        }

        // Relatives must have a spinner selection; students are exempt because their own id is
        // used.
        if (!isTeacherOrAdmin) {
            if (!personRoles.contains("student") && selectedChild == -1) {
                Toast.makeText(activity, R.string.no_children_selected, Toast.LENGTH_LONG).show()
                any_problem = true
            }
        }

        // Every failed check shows its toast before this point, so several problems can be
        // reported at once. The button stays disabled until onMessageSendEvent reports a failure.
        if (!isMaxAttachmentSizeExceeded(attachmentsAdapter.totalFilesSize) && !any_problem) {
            sendButton.isEnabled = false

            val childId: Long
            when {
                // Only the first selected student is used as the absence subject.
                isTeacherOrAdmin -> childId = selectedStudents[0].id!!
                personRoles.contains("student") -> childId = self.id
                else -> childId = childrenSpinnerAdapter.getStudents()[selectedChild].id
            }

            // Stays empty when no reason button is checked; the other values are the fixed keys
            // passed to the Listener.
            var reason = ""
            when (reasonsRadioGroup.checkedRadioButtonId) {
                R.id.rdVacation -> reason = "vacation"
                R.id.rdSick -> reason = "sickness"
                R.id.rdConsultation -> reason = "consultation"
                R.id.rdOther -> reason = "other"
            }

            // Staff absences count as self-created unless the chosen child is also one of the
            // sender's own children in a relative role; non-staff absences are never self-created.
            var selfCreatedAbsence = isTeacherOrAdmin
            if (personRoles.contains("relative") && childrenList.any { it.id == childId }) {
                selfCreatedAbsence = false
            }

            // The number of attachments picks the call: none sends null, exactly one sends the
            // single file, and two or more use the multiple-attachments method.
            when (attachmentsAdapter.itemCount) {
                0 -> listener!!.onSendAbsenceMessage(childId, reason, dateFrom, lastDay, details, null, selfCreatedAbsence)
                1 -> listener!!.onSendAbsenceMessage(childId, reason, dateFrom, lastDay, details, attachmentsAdapter.singleFileToSend, selfCreatedAbsence)
                else -> listener!!.onSendAbsenceMessageMultipleAttachments(childId, reason, dateFrom, lastDay, details, attachmentsAdapter.filesToSend, selfCreatedAbsence)
            }
        }
    }

    /**
     * Sets the time to 00:00:00.000 in the default time zone, keeping the calendar day.
     */
    private fun startOfDay(date: Date): Date {
        val c = Calendar.getInstance()
        c.time = date
        c.set(Calendar.HOUR_OF_DAY, 0)
        c.set(Calendar.MINUTE, 0)
        c.set(Calendar.SECOND, 0)
        c.set(Calendar.MILLISECOND, 0)
        return c.time
    }

    /**
     * Builds midnight of the given day and stores it in dateFrom or dateTo depending on which
     * field was passed. The formatted date goes into the hint, not the text; any other EditText is
     * ignored.
     */
    fun onDateSet(editText: EditText, year: Int, month: Int, day: Int) {
        val calendar = GregorianCalendar(year, month, day, 0, 0, 0)
        val setDate: CharSequence

        val df = android.text.format.DateFormat.getDateFormat(activity)
        when (editText) {
            dateFromEditText -> {
                dateFrom = calendar.time
                setDate = df.format(calendar.time)
                editText.hint = setDate
            }
            dateToEditText -> {
                dateTo = calendar.time
                setDate = df.format(calendar.time)
                editText.hint = setDate
            }
        }
    }

    /**
     * Runs the Listener lookup off the main thread. If the listener is null, the result is null,
     * which makes setLanguages hide the languages text.
     */
    fun loadLanguagesOfStudentClassHeadsInBackground(studentId: Long) {
        val executor = Executors.newSingleThreadExecutor()
        executor.execute {
            val languages = listener?.onLoadLanguagesOfStudentClassHeads(studentId)

            Handler(Looper.getMainLooper()).post {
                if (isAdded) setLanguages(languages)
            }
        }
        executor.shutdown()
    }

    /**
     * Handles three cases: a non-empty list shows the names and may offer translation; an empty
     * list shows the "unknown" text; null hides the view entirely. The translate button and target
     * are reset first.
     */
    private fun setLanguages(languages: List<Language>?) {
        languagesTextView.visibility = View.VISIBLE
        translateButton.visibility = View.GONE
        targetLanguage = null
        // For example, with languages [A, B] where the sender understands B, the text lists "A, B"
        // and the translate button stays hidden, although targetLanguage is A.
        if (languages != null && languages.isNotEmpty()) {
            val languagesNames = StringBuilder()
            val languagesSize = languages.size
            var teacherUnderstandsAnyLanguage = false

            // names of the recipients' languages
            for (i in 0 until languagesSize) {
                languagesNames.append(languages[i].name)
                if (i < languages.size - 1)
                    languagesNames.append(", ")

                // checking if the sender understands any of these languages
                if (self.languagesUnderstood.contains(languages[i].id))
                    teacherUnderstandsAnyLanguage = true

                // the first language is the translation target
                if (i == 0)
                    targetLanguage = languages[i]
            }

            if (teacherUnderstandsAnyLanguage)
                translateButton.visibility = View.GONE
            else {
                // targetLanguage is non-null here because the loop always sets it at index 0 of a
                // non-empty list.
                translateButton.text = getString(R.string.translate_to_language, targetLanguage!!.name)
                translateButton.visibility = View.VISIBLE
            }

            @SuppressLint("LocalSuppress") val privateLanguagesText = String.format(Locale.getDefault(),
                    getString(R.string.class_head_understand_these_languages),
                    languagesNames.toString())
            languagesTextView.text = privateLanguagesText
        } else if (languages != null)
            languagesTextView.setText(R.string.class_head_understood_languages_unknown)
        else {
            languagesTextView.setText(R.string.class_head_understood_languages_could_not_be_determined)
            languagesTextView.visibility = View.GONE
        }
    }

    /**
     * An empty summary hides the recipients line instead of showing blank text.
     */
    private fun updateRecipients(recipients: StringBuffer) {
        if (recipients.isNotEmpty()) {
            recipientsTextView.text = recipients
            recipientsTextView.visibility = View.VISIBLE
        } else
            recipientsTextView.visibility = View.GONE
    }

    /**
     * Groups become a formatted "all students of class" text, and persons use
     * Utils.formatPersonName. Students with a birthday get it in brackets, for example "Name
     * (short date), ", and every entry ends with ", ".
     */
    private fun createRecipientsString(recipientsArray: Array<out Any>): StringBuffer {
        val recipients = StringBuffer()
        for (recipient in recipientsArray) {
            if (recipient is CommunicationGroup) {
                @SuppressLint("LocalSuppress") val allStudentsOfClassText = String.format(Locale.getDefault(),
                        getString(R.string.recipient_all_students_of_class_x),
                        recipient.name)

                recipients.append(allStudentsOfClassText)
                        .append(", ")
            } else if (recipient is Person) {
                recipients.append(Utils.formatPersonName(recipient))

                if (recipient is Student) {
                    val dateOfBirth = recipient.birthday
                    dateOfBirth?.let {
                        recipients.append(" (").append(dateFormat.format(it)).append("), ")
                    } ?: recipients.append(", ")
                } else
                    recipients.append(", ")
            }
        }

        // drop the trailing separator
        if (recipients.length >= 2)
            // Deletes the second-to-last character, the comma of the final ", ", so the text keeps
            // one trailing space.
            recipients.deleteCharAt(recipients.length - 2)

        return recipients
    }

    /**
     * Same background pattern as the class-head lookup, but it asks for the languages of the
     * selected students' relatives.
     */
    private fun loadLanguagesOfStudentRelativesInBackground(selectedStudents: List<Student>) {
        val executor = Executors.newSingleThreadExecutor()
        executor.execute {
            val languages = listener?.onLoadLanguagesOfStudentRelatives(selectedStudents)

            Handler(Looper.getMainLooper()).post {
                if (isAdded) setLanguages(languages)
            }
        }
        executor.shutdown()
    }

    /**
     * Contract the host context must fulfil, checked in onAttach. The load and translate methods
     * are called from background threads; the send and recipients methods are called on the main
     * thread.
     */
    interface Listener {
        fun onLoadLanguagesOfStudentClassHeads(studentId: Long): List<Language>
        fun onLoadLanguagesOfStudentRelatives(students: List<Student>): List<Language>
        fun onOpenRecipientsList(listener: RecipientsListFragment.RecipientsSelectedListener,
                                 selectedGroups: ArrayList<CommunicationGroup>,
                                 selectedStudents: ArrayList<Student>,
                                 selectedInstitutions: ArrayList<Institution>?,
                                 startMode: Int,
                                 selectMultiple: Boolean,
                                 showTabs: Boolean)
        fun onSendAbsenceMessage(childId: Long?,
                                 reason: String,
                                 date_from: Date?,
                                 date_to: Date?,
                                 details: String,
                                 attachment: File?,
                                 selfCreatedAbsence: Boolean)

        fun onSendAbsenceMessageMultipleAttachments(childId: Long?,
                                                            reason: String,
                                                            date_from: Date?,
                                                            date_to: Date?,
                                                            details: String,
                                                            attachments: ArrayList<File>,
                                                            selfCreatedAbsence: Boolean)

        fun translateString(source: String): String
    }

    override fun onInstitutionsSelected(mSelectedInstitutions: ArrayList<Institution>) {/* unused */
    }

    override fun onTeachersSelected(mSelectedAdults: ArrayList<Adult>) {/* unused */
    }

    override fun onCCsSelected(selectedCCs: ArrayList<Adult>) {/* unused */
    }

    override fun onUploadProgress(progress: Int) {/* unused */
    }

    /**
     * Choosing groups discards any chosen students and hides the languages text, since
     * setLanguages(null) takes the hidden branch.
     */
    override fun onGroupsSelected(selectedGroups: ArrayList<CommunicationGroup>) {
        this.selectedGroups = selectedGroups
        selectedStudents = ArrayList()
        updateRecipients(createRecipientsString(this.selectedGroups.toTypedArray()))
        setLanguages(null)
    }

    override fun onStudentsSelected(selectedStudents: ArrayList<Student>) {
        this.selectedStudents = selectedStudents
        selectedGroups = ArrayList()
        updateRecipients(createRecipientsString(this.selectedStudents.toTypedArray()))

        // Relatives' languages are looked up only for exactly one student; any other count hides
        // the languages text.
        if (selectedStudents.size == 1)
            loadLanguagesOfStudentRelativesInBackground(selectedStudents)
        else setLanguages(null)
    }

    /**
     * Event-bus handler: after a successful send the button stays disabled, and after a failure it
     * is enabled again for a retry.
     */
    @Suppress("unused")
    @Subscribe
    fun onMessageSendEvent(event: MainActivity.MessageSendEvent) {
        sendButton.isEnabled = !event.isSuccess
    }

    /**
     * The two keys name the Bundle entries used to save and restore the dates across recreation.
     */
    companion object {
        private const val TAG = "MessageAbsenceFormFragment"
        private const val KEY_DATE_FROM = "date_from"
        private const val KEY_DATE_TO = "date_to"
        private const val ATTACHMENTS_SIZE_STRING_FORMAT = "%s / %s"
    }
}
