/*
 * Runs a message composition screen: the user picks recipients, writes a subject and body,
 * attaches files, sets acknowledgement and feedback options, and the host activity does the
 * sending. onAttach binds the host as Listener, and onViewReady then builds state, views,
 * listeners and adapters in a fixed order. Each recipient callback replaces the stored selection
 * and then refreshes the recipients text, the audience radio buttons, the language hint and the
 * per-audience counts. Blocking host calls run on single-thread executors and post results back to
 * the main looper, checking isAdded first. checkInputAndSendMessage validates and hands off, and
 * the button stays disabled until onMessageSendEvent arrives.
 */
package at.renvevik.mvp.ui.message.form

import android.app.AlertDialog
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RadioButton
import android.widget.ScrollView
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import at.renvevik.MainActivity
import at.renvevik.R
import at.renvevik.RecipientsListFragment
import at.renvevik.RecipientsListFragment.RecipientsSelectedListener
import at.renvevik.db.DB
import at.renvevik.model.Adult
import at.renvevik.model.CommGroupParticipantNumberResponse
import at.renvevik.model.CommunicationGroup
import at.renvevik.model.Institution
import at.renvevik.model.Language
import at.renvevik.model.MessageTemplate
import at.renvevik.model.Person
import at.renvevik.model.Student
import at.renvevik.ui.MessageTemplateAdapter
import at.renvevik.ui.messages.AttachmentsItem
import at.renvevik.ui.messages.adapters.AttachmentsAdapter
import at.renvevik.util.Utils

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.joanzapata.iconify.IconDrawable
import com.joanzapata.iconify.fonts.FontAwesomeIcons
import com.squareup.otto.Subscribe

import java.io.File
import java.util.Locale
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicLong

/**
 * Acts as its own recipients-selection callback and as both the click and change handler of the
 * template list. The layout is passed to the base fragment, which calls onViewReady once it is
 * inflated.
 */
class MessageFormFragment : MessageFormBaseFragment(R.layout.fragment_message_form),
    RecipientsSelectedListener,
    MessageTemplateAdapter.MessageTemplateAdapterOnClickHandler,
    MessageTemplateAdapter.MessageTemplateAdapterOnChangeHandler {
    /**
     * Set in onAttach. Most calls use !!, so they assume the fragment is attached.
     */
    private var listener: Listener? = null
    /**
     * Loaded from DB in initData. It supplies the sender name and the languages the user
     * understands, which decide whether translation is offered.
     */
    private lateinit var self: DB.PersonFields
    private lateinit var recipientsTextView: TextView
    private lateinit var ccsTextView: TextView
    private lateinit var subjectEditText: EditText
    private lateinit var detailsEditText: EditText
    private lateinit var sendMessageButton: Button
    private lateinit var saveTemplateButton: Button
    private lateinit var addRecipientButton: Button
    private lateinit var addCCsButton: Button
    private lateinit var addAttachment: TextView
    private lateinit var openTemplateButton: Button
    private lateinit var translateButton: Button
    private lateinit var languagesTextView: TextView
    private lateinit var requestAcknowledgementCheckBox: CheckBox
    private lateinit var requestAcknowledgementLabel: TextView
    private lateinit var allowFeedbackSpinner: Spinner
    private lateinit var allowFeedbackLabel: TextView
    private lateinit var progressBar: ProgressBar
    private lateinit var attachmentsSize: TextView
    private lateinit var attachmentsRecyclerView: RecyclerView
    private lateinit var attachmentsAdapter: AttachmentsAdapter
    private lateinit var messageTemplateAdapter: MessageTemplateAdapter
    /**
     * The group, student and institution selections exclude each other: each of their callbacks
     * clears the other two. Callbacks assign new lists instead of mutating these, and
     * getRecipientsCounter relies on that for its identity check.
     */
    private var selectedGroups: ArrayList<CommunicationGroup> = arrayListOf()
    private var selectedStudents: ArrayList<Student> = arrayListOf()
    private var selectedInstitutions: ArrayList<Institution> = arrayListOf()
    /**
     * Kept independent of the group, student and institution lists; no other selection callback
     * clears it.
     */
    private var selectedTeachers: ArrayList<Adult> = arrayListOf()
    /**
     * Read at send time only when the user has the "pto" role.
     */
    private var selectedCCs: ArrayList<Adult> = arrayListOf()
    /**
     * Set by setLanguages to the first listed language. Calls with null or an empty list leave it
     * unchanged.
     */
    private var targetLanguage: Language? = null
    private lateinit var messageForStudents: RadioButton
    private lateinit var messageForParents: RadioButton
    private lateinit var messageForDoubleRole : RadioButton
    private lateinit var messageForAll: RadioButton
    private lateinit var layoutChooseStudentParent: LinearLayout
    /**
     * Assigned only in fetchTemplate. onClick dereferences it with !!, so a template click assumes
     * the open-template dialog was shown first.
     */
    private var openTemplateDialog: AlertDialog? = null

    /**
     * Role strings checked across the form: "pto", "teacher", "administration", "relative" and
     * "student". A user can hold several roles at once.
     */
    private lateinit var personRoles : HashSet<String>

    private val crashlytics: FirebaseCrashlytics = FirebaseCrashlytics.getInstance()

    /**
     * Replaces whatever the user has typed in both fields with the template's subject and text,
     * then closes the picker dialog.
     */
    override fun onClick(template: MessageTemplate) {
        subjectEditText.setText(template.subject)
        detailsEditText.setText(template.text)
        openTemplateDialog!!.dismiss()
    }

    /**
     * Requires a template with a non-null id; the delete itself runs in the background in
     * deleteTemplate.
     */
    override fun onDeleteTemplate(template: MessageTemplate) {
        val id = template.id
        deleteTemplate(id!!)
    }

    /**
     * Shows an edit dialog prefilled with the template's name, subject and text. The Long id is
     * turned into a String here and parsed back with toLong inside updateTemplate.
     */
    override fun onUpdateTemplate(template: MessageTemplate) {
        val builder = AlertDialog.Builder(activity)
        val inflater = LayoutInflater.from(activity)
        val dialogView = inflater.inflate(R.layout.dialog_update_template, null)
        dialogView.findViewById<EditText>(R.id.editTextNewTemplateName).setText(template.name)
        dialogView.findViewById<EditText>(R.id.editTextNewTemplateSubject).setText(
            template.subject
        )
        dialogView.findViewById<EditText>(R.id.editTextNewTemplateText).setText(
            template.text
        )
        builder.setView(dialogView)
            .setPositiveButton(R.string.save_template) { _, _ ->
                val id = template.id
                val name = dialogView.findViewById<EditText>(R.id.editTextNewTemplateName).text.toString()
                val subject = dialogView.findViewById<EditText>(R.id.editTextNewTemplateSubject).text.toString()
                val text = dialogView.findViewById<EditText>(R.id.editTextNewTemplateText).text.toString()
                updateTemplate(id.toString(), name, subject, text)
            }
            .setNegativeButton(R.string.cancel, null)
            .create().show()
    }

    /**
     * The order matters. initData must run first because initViews reads self and personRoles.
     * setAdapters must run before updateAttachmentsSize, which reads attachmentsAdapter.
     */
    override fun onViewReady(inflatedView: View, args: Bundle?) {
        initData()
        initViews(inflatedView)
        initListeners()
        setAdapters()
        updateAttachmentsSize()
    }

    private fun initData(){
        val db = DB.getInstance(activity)
        self = db.self
        personRoles = db.userRoles
    }

    /**
     * Binds every lateinit view and applies role-based visibility. Any listener registered later
     * assumes these views are already bound.
     */
    private fun initViews(v : View){
        progressBar = v.findViewById<ProgressBar>(R.id.pbUpload)
        // With a maximum of 100, the values passed to onUploadProgress act as percentages.
        progressBar.max = 100
        progressBar.visibility = View.GONE
        v.findViewById<TextView>(R.id.txtSenderName).text = self.name
        addRecipientButton = v.findViewById<Button>(R.id.btnAddRecipient)
        addCCsButton = v.findViewById<Button>(R.id.btnAddCCs)
        layoutChooseStudentParent = v.findViewById<LinearLayout>(R.id.layoutChooseStudentParent)
        messageForStudents = v.findViewById<RadioButton>(R.id.messageForStudents)
        messageForParents = v.findViewById<RadioButton>(R.id.messageForParents)
        messageForDoubleRole = v.findViewById<RadioButton>(R.id.messageForDoubleRole)
        messageForAll = v.findViewById<RadioButton>(R.id.messageForAll)
        val layoutCC = v.findViewById<View>(R.id.layoutCC)
        // The CC section appears only for users with the "pto" role, which matches the send path
        // only including CCs for that role.
        layoutCC.visibility = if (personRoles.contains("pto")) View.VISIBLE else View.GONE
        recipientsTextView = v.findViewById<TextView>(R.id.txtRecipients)
        ccsTextView = v.findViewById<TextView>(R.id.txtCCs)
        subjectEditText = v.findViewById<EditText>(R.id.txtSubject)
        val scrollView = v.findViewById<ScrollView>(R.id.scrollView)
        detailsEditText = v.findViewById<EditText>(R.id.txtMessageContent)
        // Stops the surrounding ScrollView from taking touch events while the finger is on the
        // body field, so a long body scrolls inside the field. Returning false lets the EditText
        // handle the touch normally.
        detailsEditText.setOnTouchListener { _, _ ->
            scrollView.requestDisallowInterceptTouchEvent(true)
            false
        }
        languagesTextView = v.findViewById<TextView>(R.id.txtLanguages)
        // Hidden until a recipient selection produces language information through setLanguages.
        languagesTextView.visibility = View.GONE
        requestAcknowledgementCheckBox =
            v.findViewById<CheckBox>(R.id.chkRequestAcknowledgement)
        allowFeedbackSpinner = v.findViewById<Spinner>(R.id.spnAllowFeedback)
        sendMessageButton = v.findViewById<Button>(R.id.btnSendMessage)
        translateButton = v.findViewById<Button>(R.id.btnTranslate)
        translateButton.visibility = View.GONE
        translateButton.setCompoundDrawables(
            IconDrawable(activity, FontAwesomeIcons.fa_language)
                .sizeDp(20)
                .colorRes(android.R.color.white),
            null, null, null
        )
        saveTemplateButton = v.findViewById<Button>(R.id.btnSaveTemplate)
        openTemplateButton = v.findViewById<Button>(R.id.btnOpenTemplate)
        attachmentsRecyclerView = v.findViewById<RecyclerView>(R.id.attachmentsRecyclerView)
        requestAcknowledgementLabel = v.findViewById<TextView>(R.id.labelRequestAcknowledgement)
        allowFeedbackLabel = v.findViewById<TextView>(R.id.labelAllowFeedback)

        // Relatives and students lose the acknowledgement and feedback controls. If they also hold
        // the teacher or administration role, the controls come back along with the double-role
        // option. For example, roles {relative, teacher} keep the controls and show the
        // double-role radio, while {student} alone also hides the audience chooser and the regards
        // label.
        if (personRoles.contains("relative") || personRoles.contains("student")) {
            changeRespondTypeAndConfirmationVisibility(View.GONE)
            if (!isTeacherOrAdmin()) {
                layoutChooseStudentParent.visibility = View.GONE
                v.findViewById<View>(R.id.txtRegardsLabel).visibility = View.GONE
            } else {
                changeRespondTypeAndConfirmationVisibility(View.VISIBLE)
                messageForDoubleRole.visibility = View.VISIBLE
            }
        }

        addAttachment = v.findViewById<TextView>(R.id.addAttachment)
        attachmentsSize = v.findViewById<TextView>(R.id.attachmentsSize)
    }

    /**
     * Wires button clicks and the audience radio buttons. It must run after initViews because it
     * uses the bound views.
     */
    private fun initListeners(){
        addRecipientButton.setOnClickListener {
            crashlytics.log("MessageFormFragment: User clicked 'Select recipient...' button.")

            // Teachers, administrators and "pto" users pick from class recipients, passing the
            // current selections and the audience filter. Relatives and students pick teachers
            // instead. A user with none of these roles gets only the log entry.
            if (personRoles.contains("teacher") ||
                personRoles.contains("administration") ||
                personRoles.contains("pto")) {
                listener!!.onOpenRecipientsList(
                    this,
                    selectedGroups,
                    selectedStudents,
                    selectedInstitutions,
                    RecipientsListFragment.MODE_CLASS_RECIPIENTS,
                    true,
                    true,
                    selectedFilter
                )
            } else if (personRoles.contains("relative") || personRoles.contains("student")) {
                listener!!.onOpenRelativeRecipientsList(this, selectedTeachers)
            }
        }

        addCCsButton.setOnClickListener {
            crashlytics.log("MessageFormFragment: User clicked 'Select recipient...'(CCs) button.")
            listener!!.onOpenCCsList(this, selectedCCs)
        }

        sendMessageButton.setOnClickListener { checkInputAndSendMessage() }

        translateButton.setOnClickListener {
            crashlytics.log("MessageFormFragment: User clicked 'Translate' button.")
            getTranslation()
        }

        saveTemplateButton.setOnClickListener { onSaveTemplate() }

        openTemplateButton.setOnClickListener { onOpenTemplate() }

        addAttachment.setOnClickListener(addAttachmentClickListener)

        // Each audience radio button unchecks the other three when it becomes checked, so at most
        // one stays selected. Unchecking a button fires its own listener with isChecked false,
        // which does nothing except for messageForDoubleRole.
        messageForStudents.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                messageForParents.isChecked = false
                messageForAll.isChecked = false
                messageForDoubleRole.isChecked = false
            }
        }

        messageForParents.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                messageForStudents.isChecked = false
                messageForAll.isChecked = false
                messageForDoubleRole.isChecked = false
            }
        }

        messageForAll.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                messageForParents.isChecked = false
                messageForStudents.isChecked = false
                messageForDoubleRole.isChecked = false
            }
        }

        // The double-role audience hides the acknowledgement and feedback controls. Unchecking it
        // restores them, and this also happens when another audience button takes over the
        // selection.
        messageForDoubleRole.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                messageForParents.isChecked = false
                messageForStudents.isChecked = false
                messageForAll.isChecked = false
                changeRespondTypeAndConfirmationVisibility(View.GONE)
            } else {
                changeRespondTypeAndConfirmationVisibility(View.VISIBLE)
            }
        }
    }

    /**
     * Checked in a fixed priority order: students, relatives, double role. When nothing is checked
     * the filter is FILTER_ALL. The result is passed to the recipient picker.
     */
    private val selectedFilter : String
        get() = if (messageForStudents.isChecked)
            FILTER_STUDENTS
        else if (messageForParents.isChecked)
            FILTER_RELATIVES
        else if (messageForDoubleRole.isChecked)
            FILTER_ROLE_RELATIVE_PLUS_TEACHER
        else
            FILTER_ALL

    /**
     * The template adapter receives this fragment as both its click and its change handler.
     */
    private fun setAdapters(){
        //TEMPLATES
        messageTemplateAdapter = MessageTemplateAdapter(this, this)

        //ATTACHMENTS
        attachmentsRecyclerView.layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)
        // The attachment list starts empty. Tapping an item offers to remove the item at that
        // position.
        attachmentsAdapter = AttachmentsAdapter(mutableListOf()) { _: AttachmentsItem?, position: Int -> showDialogRemoveAttachment(position)
        }
        attachmentsRecyclerView.adapter = attachmentsAdapter
    }

    /**
     * Shows the current attachment total against maxAttachmentsSizeText from the base fragment,
     * formatted as "total / maximum". Called after every add and remove.
     */
    private fun updateAttachmentsSize(){
        attachmentsSize.text = String.format(Locale.getDefault(), ATTACHMENTS_SIZE_STRING_FORMAT,
            Utils.formatFileSize(attachmentsAdapter.totalFilesSize),
            maxAttachmentsSizeText)
    }

    /**
     * Disables the button so only one translation runs at a time, then calls the blocking
     * translateString off the main thread. The result replaces the body text only if the fragment
     * is still attached; that is also the only place the button is re-enabled.
     */
    private fun getTranslation() {
        translateButton.isEnabled = false
        val executor = Executors.newSingleThreadExecutor()
        executor.execute {
            val translation = listener!!.translateString(
                detailsEditText.text.toString()
            )
            Handler(Looper.getMainLooper()).post {
                if (isAdded) {
                    translateButton.isEnabled = true
                    detailsEditText.setText(translation)
                }
            }
        }
        // shutdown lets the task already queued finish and then ends the worker thread; it does
        // not cancel the translation.
        executor.shutdown()
    }

    /**
     * The position is captured when the item is tapped and is removed only after the user
     * confirms. The size label is then recalculated.
     */
    private fun showDialogRemoveAttachment(position: Int) {
        crashlytics.log("MessageFormFragment: User clicked to the attachment")

        AlertDialog.Builder(activity)
            .setTitle(R.string.remove_attachment)
            .setMessage(R.string.remove_attachment_confirm)
            .setNegativeButton(R.string.cancel, null)
            .setPositiveButton(R.string.ok) { _, _ ->
                attachmentsAdapter.removeAttachment(position)
                updateAttachmentsSize()

                crashlytics.log("MessageFormFragment: User deleted the attachment")
            }.create().show()
    }

    /**
     * Subject and body are read once, before the name dialog opens, so edits made while the dialog
     * is open are not saved. Both must be non-empty before any dialog appears.
     */
    private fun onSaveTemplate() {
        val inflater = LayoutInflater.from(activity)
        val dialogView = inflater.inflate(R.layout.dialog_save_template, null)
        val subject = subjectEditText.text.toString()
        val text = detailsEditText.text.toString()

        if (subject.isEmpty() || text.isEmpty()) {
            Toast.makeText(activity, "Please specify subject and message content", Toast.LENGTH_SHORT).show()
            return
        }

        // The positive button is given a null listener here and its real click handler is set in
        // the show listener. This keeps the dialog from closing on its own when the name is empty.
        val dialog = AlertDialog.Builder(activity)
            .setView(dialogView)
            .setPositiveButton(R.string.save_template, null)
            .setNegativeButton(R.string.cancel, null)
            .create()
        // getButton returns the button only after the dialog is shown, so the handler is attached
        // in onShow. The dialog stays open until createTemplate dismisses it.
        dialog.setOnShowListener {
            val button = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
            button.setOnClickListener {
                val name = dialogView.findViewById<EditText>(R.id.templateNameEditText).text.toString()
                if (name.isEmpty()) {
                    Toast.makeText(requireContext(), "Please specify name of the template", Toast.LENGTH_SHORT).show()
                } else {
                    createTemplate(dialog, name, subject, text)
                }
            }
        }

        dialog.show()
    }

    private fun onOpenTemplate() {
        // The inflater is taken on the main thread and handed to the background fetch, which uses
        // it to build the picker dialog.
        val layoutInflaterAndroid = LayoutInflater.from(requireActivity())
        fetchTemplate(layoutInflaterAndroid)
    }

    /**
     * The host context must implement Listener. Otherwise attaching fails at once with a
     * ClassCastException naming the context.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        listener = try {
            context as Listener
        } catch (e: ClassCastException) {
            throw ClassCastException("$context must implement MessageFormFragment.Listener")
        }
    }

    /**
     * Formats each element by its type: groups through the "all students of class" string, persons
     * through Utils.formatPersonName, institutions by name. Elements of any other type are
     * skipped. An empty array gives an empty buffer, which the update methods treat as "nothing
     * selected".
     */
    private fun createRecipientsString(recipientsArray: Array<out Any?>): StringBuffer {
        var recipientAndCategoryText: String
        val recipientsText = StringBuffer()
        for (recipient in recipientsArray) {
            if (recipient is CommunicationGroup) {
                recipientAndCategoryText = String.format(
                    Locale.getDefault(),
                    getString(R.string.recipient_all_students_of_class_x),
                    recipient.name
                )
                recipientsText.append(recipientAndCategoryText).append(", ")
            } else if (recipient is Person) {
                recipientsText.append(Utils.formatPersonName(recipient))
                recipientsText.append(", ")
            } else if (recipient is Institution) {
                recipientsText.append(recipient.name).append(", ")
            }
        }
        // Remove the last comma
        if (recipientsText.length >= 2) {
            // Deletes the comma but keeps the trailing space. For example, "A, B, " has length 6,
            // so index 4 is removed and the result is "A, B ".
            recipientsText.deleteCharAt(recipientsText.length - 2)
        }
        return recipientsText
    }

    /**
     * An empty string makes the recipients line INVISIBLE and hides the audience chooser. A
     * non-empty one shows the chooser only to teachers and administrators.
     */
    private fun updateRecipients(recipients: StringBuffer) {
        if (recipients.isNotEmpty()) {
            recipientsTextView.text = recipients
            recipientsTextView.visibility = View.VISIBLE
            if (isTeacherOrAdmin()) {
                layoutChooseStudentParent.visibility = View.VISIBLE
            }
        } else {
            recipientsTextView.visibility = View.INVISIBLE
            layoutChooseStudentParent.visibility = View.GONE
        }

        // Messages to individuals or to institutions cannot pick an audience, so all four radio
        // buttons are locked. Institutions also force "all", and checking it clears the other
        // buttons through its listener.
        if (isIndividualMessage() || isMessageForSchool) {
            messageForStudents.isEnabled = false
            messageForParents.isEnabled = false
            messageForAll.isEnabled = false
            messageForDoubleRole.isEnabled = false
            if (isMessageForSchool) {
                messageForAll.isChecked = true
            }
        } else {
            messageForStudents.isEnabled = true
            messageForParents.isEnabled = true
            messageForAll.isEnabled = true
            messageForDoubleRole.isEnabled = true
        }
    }

    /**
     * Any selected institution makes this a school-wide message.
     */
    private val isMessageForSchool: Boolean
        get() = selectedInstitutions.isNotEmpty()

    /**
     * Returns true if only individual teachers or students are selected, without groups or institutions
     */
    private fun isIndividualMessage(): Boolean {
        return selectedGroups.isEmpty() && selectedInstitutions.isEmpty() && (selectedTeachers.isNotEmpty() || selectedStudents.isNotEmpty())
    }

    /**
     * Unlike the recipients line, an empty CC list removes the line entirely with GONE.
     */
    private fun updateCCs(recipients: StringBuffer) {
        if (recipients.isNotEmpty()) {
            ccsTextView.text = recipients
            ccsTextView.visibility = View.VISIBLE
        } else {
            ccsTextView.visibility = View.GONE
        }
    }

    /**
     * Stores the given list as-is and clears students and institutions; selected teachers are
     * kept. Passing null to setLanguages hides the language hint and the translate button. The
     * counts are then fetched for the new groups.
     */
    override fun onGroupsSelected(selectedGroups: ArrayList<CommunicationGroup>) {
        this.selectedGroups = selectedGroups
        selectedStudents = ArrayList()
        selectedInstitutions = ArrayList()
        val recipients = createRecipientsString(
            this.selectedGroups.toTypedArray()
        )
        updateRecipients(recipients)
        crashlytics.log("MessageFormFragment: User selected ${recipients}as group(s)")
        setLanguages(null)

        getRecipientsCounter(selectedGroups)
    }

    /**
     * Appends "(reached / total)" to each audience label. For example, registeredStudentsNumber 12
     * and studentsNumber 25 give "<students label> (12 / 25)". Passing null restores the bare
     * labels.
     */
    private fun updateRecipientsCounter(recipientsCounter: CommGroupParticipantNumberResponse?){
        var text1 = getString(R.string.message_for_students)
        var text2 = getString(R.string.message_for_parents)
        var text3 = getString(R.string.message_for_all)

        if (recipientsCounter != null) {
            val totalStudents = recipientsCounter.studentsNumber
            text1 += " (" + recipientsCounter.registeredStudentsNumber + " / " + totalStudents + ")"
            text2 += " (" + recipientsCounter.studentsWithRegisteredRelativesNumber + " / " + totalStudents + ")"
            text3 += " (" + recipientsCounter.studentsWithAnyRegistrationsNumber + " / " + totalStudents + ")"
        }

        messageForStudents.text = text1
        messageForParents.text = text2
        messageForAll.text = text3
    }

    /**
     * Builds a comma-separated id list; groups 3 and 7 give "3,7", and an empty list gives "". The
     * === check throws away a result if another group selection replaced this exact list while the
     * request was running.
     */
    private fun getRecipientsCounter(selectedGroups: List<CommunicationGroup>) {
        val builder = java.lang.StringBuilder()
        for (group in selectedGroups) {
            if (builder.isNotEmpty()) builder.append(",")
            builder.append(group.id)
        }
        Executors.newSingleThreadExecutor().execute {
            val counts = this.listener!!.getContactsCounts(builder.toString())
            Handler(Looper.getMainLooper()).post {
                if (isAdded && this.selectedGroups === selectedGroups) {
                    updateRecipientsCounter(counts)
                }
            }
        }
    }

    /**
     * Relatives' languages are loaded only when exactly one student is selected. Otherwise the
     * hint is hidden. The counts are reset to bare labels because they only apply to groups.
     */
    override fun onStudentsSelected(selectedStudents: ArrayList<Student>) {
        this.selectedStudents = selectedStudents
        selectedGroups = ArrayList()
        selectedInstitutions = ArrayList()
        val recipients = createRecipientsString(
            this.selectedStudents.toTypedArray()
        )
        updateRecipients(recipients)
        crashlytics.log("MessageFormFragment: User selected ${recipients}as recipient(s)")
        if (selectedStudents.size == 1) {
            loadLanguagesOfStudentRelativesInBackground(selectedStudents)
        } else {
            setLanguages(null)
        }
        updateRecipientsCounter(null)
    }

    /**
     * Runs every check before reporting, so all failing fields show errors together. Only when
     * every check passes does it build id lists and call the host.
     */
    private fun checkInputAndSendMessage() {
        var isErrorHappened = false
        var focusView: View? = null
        // Reset errors.
        subjectEditText.error = null
        detailsEditText.error = null
        // Store values at the time of the send attempt.
        val subjectStr = subjectEditText.text.toString()
        // Line breaks become <br> before the emptiness check and the send.
        val detailsStr = detailsEditText.text.toString().replace("\n", "<br>")
        if (TextUtils.isEmpty(subjectStr)) {
            subjectEditText.error = getString(R.string.error_field_required)
            focusView = subjectEditText
            isErrorHappened = true
        }
        if (TextUtils.isEmpty(detailsStr)) {
            detailsEditText.error = getString(R.string.error_field_required)
            // When both fields fail, this assignment runs last, so focus goes to the body field.
            focusView = detailsEditText
            isErrorHappened = true
        }
        // CCs are not counted. At least one student, group, teacher or institution is required.
        if (selectedStudents.size == 0
            && selectedGroups.size == 0
            && selectedTeachers.size == 0
            && selectedInstitutions.size == 0
        ) {
            Toast.makeText(activity, R.string.no_recipient_selected, Toast.LENGTH_LONG).show()
            isErrorHappened = true
        }
        if (isMaxAttachmentSizeExceeded(attachmentsAdapter.totalFilesSize)) {
            isErrorHappened = true
        }
        if (isErrorHappened) {
            focusView?.requestFocus()
        } else {
            // Stays disabled until onMessageSendEvent reports the outcome, which prevents a second
            // send while the first is in progress.
            sendMessageButton.isEnabled = false
            val students = ArrayList(selectedStudents.map { it.id })
            val groups = ArrayList(selectedGroups.map { it.id })
            val teachers = ArrayList<Long>()
            val institutions = ArrayList(selectedInstitutions.map { it.id })
            val ccs = ArrayList<Long>()
            // CC ids are sent only for "pto" users; for other roles the list stays empty whatever
            // is stored.
            if (personRoles.contains("pto")) {
                ccs.addAll(selectedCCs.map <Adult, Long> { it.id })
            }
            var feedbackMode: String? = null
            // Any teacher recipient makes free text the default feedback mode. The spinner below
            // overrides this only when its item matches the yes/no or free-text label. For
            // example, a teacher recipient with any other spinner item still gives "freetext",
            // while no teachers and no match give null.
            for (selectedTeacher in selectedTeachers) {
                teachers.add(selectedTeacher.id)
                feedbackMode = FEEDBACK_MODE_FREE_TEXT
            }
            val acknowledgementRequested = requestAcknowledgementCheckBox.isChecked
            crashlytics.log("MessageFormFragment: User set Acknowledgement request to: $acknowledgementRequested")
            // The cast assumes the spinner's items are Strings.
            val selectedItem = allowFeedbackSpinner.selectedItem as String
            if (selectedItem == getString(R.string.form_content_allow_feedback_yesno)) {
                feedbackMode = FEEDBACK_MODE_YES_NO
            } else if (selectedItem == getString(R.string.form_content_allow_feedback_freetext)) {
                feedbackMode = FEEDBACK_MODE_FREE_TEXT
            }
            crashlytics.log("MessageFormFragment: User set Feedback mode to: $feedbackMode")

            // The attachment count picks the host call: 0 sends with a null file, 1 sends
            // singleFileToSend, and more use the multiple-attachments variant.
            val filesCount = attachmentsAdapter.itemCount

            if (filesCount == 0) {
                listener!!.onSendMessage(
                    students,
                    groups,
                    teachers,
                    institutions,
                    ccs,
                    subjectStr,
                    detailsStr,
                    acknowledgementRequested,
                    feedbackMode,
                    null,
                    isMessageForStudents,
                    isMessageForParents
                )
            } else if (filesCount == 1) {
                listener!!.onSendMessage(
                    students,
                    groups,
                    teachers,
                    institutions,
                    ccs,
                    subjectStr,
                    detailsStr,
                    acknowledgementRequested,
                    feedbackMode,
                    attachmentsAdapter.singleFileToSend,
                    isMessageForStudents,
                    isMessageForParents
                )
            } else {
                listener!!.onSendMessageMultipleAttachments(
                    students,
                    groups,
                    teachers,
                    institutions,
                    ccs,
                    subjectStr,
                    detailsStr,
                    acknowledgementRequested,
                    feedbackMode,
                    attachmentsAdapter.filesToSend,
                    isMessageForStudents,
                    isMessageForParents
                )
            }
        }
    }

    /**
     * Always false for users who are not teachers or administrators, whatever the radio buttons
     * show. "All" counts toward both students and parents.
     */
    private val isMessageForStudents: Boolean
        get() = isTeacherOrAdmin() && (messageForStudents.isChecked || messageForAll.isChecked)

    private val isMessageForParents: Boolean
        get() = isTeacherOrAdmin() && (messageForParents.isChecked || messageForAll.isChecked)

    /**
     * A "pto" role alone does not count here.
     */
    private fun isTeacherOrAdmin(): Boolean {
        return personRoles.contains("teacher") || personRoles.contains("administration")
    }

    /**
     * Unlike the other recipient callbacks, this does not clear groups, students or institutions.
     * With exactly one teacher, that teacher's languages are used directly. With several, the
     * language hint keeps its previous state.
     */
    override fun onTeachersSelected(selectedAdults: ArrayList<Adult>) {
        selectedTeachers = selectedAdults
        val recipients = createRecipientsString(
            selectedTeachers.toTypedArray()
        )
        updateRecipients(recipients)
        crashlytics.log("MessageFormFragment: User selected ${recipients}as recipient(s)")
        if (selectedAdults.size == 1) {
            setLanguages(selectedAdults[0].languagesUnderstood)
        }
        updateRecipientsCounter(null)
    }

    /**
     * Clears groups and students, then stores the institutions. updateRecipients will lock the
     * audience choice to "all".
     */
    override fun onInstitutionsSelected(selectedInstitutions: ArrayList<Institution>) {
        selectedGroups = ArrayList()
        selectedStudents = ArrayList()
        this.selectedInstitutions = selectedInstitutions
        val recipients = createRecipientsString(
            this.selectedInstitutions.toTypedArray()
        )
        updateRecipients(recipients)
        crashlytics.log("MessageFormFragment: User selected ${recipients}as recipient(s)")
        setLanguages(null)
        updateRecipientsCounter(null)
    }

    /**
     * Updates only the CC line; the recipients and the audience controls stay as they are.
     */
    override fun onCCsSelected(selectedCCs: ArrayList<Adult>) {
        this.selectedCCs = selectedCCs
        val CCs = createRecipientsString(
            this.selectedCCs.toTypedArray()
        )
        updateCCs(CCs)
        crashlytics.log("MessageFormFragment: User selected ${CCs}as CCs")
    }

    /**
     * The host lookup blocks, so it runs on a worker thread. The result is applied only if the
     * fragment is still attached when the main thread runs it.
     */
    private fun loadLanguagesOfStudentRelativesInBackground(selectedStudents: List<Student>) {
        val executor = Executors.newSingleThreadExecutor()
        executor.execute {
            val languages =
                this.listener!!.onLoadLanguagesOfStudentRelatives(selectedStudents)
            Handler(Looper.getMainLooper()).post {
                if (isAdded) {
                    setLanguages(languages)
                }
            }
        }
        executor.shutdown()
    }

    /**
     * Handles three cases. A non-empty list lists the languages and may offer translation. An
     * empty list shows "unknown". null hides the hint and the translate button. For example, [L1,
     * L2] where the user understands L2 shows "L1, L2" and hides the button; if the user
     * understands neither, the button offers translation into L1.
     */
    private fun setLanguages(languages: List<Language>?) {
        languagesTextView.visibility = View.VISIBLE
        if (languages != null && languages.isNotEmpty()) {
            val sb = StringBuilder()
            var userUnderstandsTargetLanguage = false
            for (i in languages.indices) {
                sb.append(languages[i].name)
                if (i < languages.size - 1) sb.append(", ")
                // Understanding any one listed language is enough to hide the translate button.
                if (self.languagesUnderstood.contains(languages[i].id)) {
                    userUnderstandsTargetLanguage = true
                }
                if (i == 0) {
                    targetLanguage = languages[i]
                }
            }
            if (userUnderstandsTargetLanguage) {
                translateButton.visibility = View.GONE
            } else {
                // show language in Translate button
                translateButton.text = getString(
                    R.string.translate_to_language,
                    targetLanguage!!.name
                )
                translateButton.visibility = View.VISIBLE
            }
            languagesTextView.text = String.format(
                Locale.getDefault(),
                getString(R.string.relatives_understand_these_languages),
                sb.toString()
            )
        } else if (languages != null) {
            languagesTextView.setText(R.string.relatives_understood_languages_unknown)
            translateButton.visibility = View.GONE
        } else {
            // The text is set but the view is hidden right after, so this message is never
            // visible.
            languagesTextView.setText(R.string.relatives_understood_languages_could_not_be_determined)
            languagesTextView.visibility = View.GONE
            translateButton.visibility = View.GONE
        }
    }

    /**
     * Shows or hides the acknowledgement checkbox, the feedback spinner and their labels together.
     */
    private fun changeRespondTypeAndConfirmationVisibility(visibility: Int) {
        requestAcknowledgementLabel.visibility = visibility
        requestAcknowledgementCheckBox.visibility = visibility
        allowFeedbackLabel.visibility = visibility
        allowFeedbackSpinner.visibility = visibility
    }

    /**
     * The host's contract. onOpenRecipientsList, onOpenCCsList, onOpenRelativeRecipientsList,
     * onSendMessage and onSendMessageMultipleAttachments are called from the main thread. All
     * other methods are called from worker threads and may block.
     */
    interface Listener {
        fun onOpenRecipientsList(
            listener: RecipientsSelectedListener?,
            selectedGroups: ArrayList<CommunicationGroup>?,
            selectedStudents: ArrayList<Student>?,
            selectedInstitutions: ArrayList<Institution>?,
            startMode: Int,
            selectMultiple: Boolean,
            showTabs: Boolean,
            selectedFilter: String
        )

        fun onOpenCCsList(
            listener: RecipientsSelectedListener?,
            ccs: ArrayList<Adult>?
        )

        fun onOpenRelativeRecipientsList(
            listener: RecipientsSelectedListener?,
            mSelectedTeachers: ArrayList<Adult>?
        )

        fun onSendMessage(
            students: ArrayList<Long>,
            groups: ArrayList<Long>,
            teachers: ArrayList<Long>,
            institutions: ArrayList<Long>,
            ccs: ArrayList<Long>,
            subject: String,
            details: String,
            acknowledgementRequested: Boolean,
            feedbackMode: String?,
            attachment: File?,
            messageForStudent: Boolean?,
            messageForParent: Boolean?
        )

        fun onSendMessageMultipleAttachments(
            students: ArrayList<Long>,
            groups: ArrayList<Long>,
            teachers: ArrayList<Long>,
            institutions: ArrayList<Long>,
            ccs: ArrayList<Long>,
            subject: String,
            details: String,
            acknowledgementRequested: Boolean,
            feedbackMode: String?,
            attachments: ArrayList<File>,
            messageForStudent: Boolean?,
            messageForParent: Boolean?
        )

        /**
         * Called only for a single selected student.
         */
        fun onLoadLanguagesOfStudentRelatives(students: List<Student>): List<Language>
        /**
         * Its return value replaces the whole message body.
         */
        fun translateString(source: String): String
        /**
         * A null result means no picker dialog is shown.
         */
        fun fetchMessageTemplates(): List<MessageTemplate>?
        fun createMessageTemplate(
            name: String, subject: String, text: String,
            templateId: AtomicLong
        ): Boolean

        /**
         * Returning true makes the caller re-fetch the template list.
         */
        fun deleteMessageTemplate(id: Long?): Boolean
        /**
         * existingId is an out-parameter: a non-zero value after a false return signals a
         * conflicting template and leads to a confirm-and-retry with forceUpdate true.
         */
        fun updateMessageTemplate(
            id: Long?, name: String, subject: String, text: String,
            existingId: AtomicLong, forceUpdate: Boolean?
        ): Boolean

        /**
         * Receives the comma-separated group ids built in getRecipientsCounter.
         */
        fun getContactsCounts(ids: String): CommGroupParticipantNumberResponse
    }

    /**
     * Shows the bar on the first progress callback; onMessageSendEvent hides it again.
     */
    override fun onUploadProgress(progress: Int) {
        progressBar.visibility = View.VISIBLE
        progressBar.progress = progress
    }

    /**
     * The size limit is checked against the total after adding this file, so a file that would
     * exceed it is never added. A null file is not accepted.
     */
    override fun onAttachmentSelected(attachmentFile: File?, mimeType: String?) {
        val currentFileSize = attachmentsAdapter.totalFilesSize
        val newSize = currentFileSize + attachmentFile!!.length()
        if (!isMaxAttachmentSizeExceeded(newSize)) {
            attachmentsAdapter.addAttachment(AttachmentsItem(attachmentFile, mimeType))
            updateAttachmentsSize()
        }
    }

    /**
     * Delivered through an Otto bus. Success leaves the send button disabled, failure re-enables
     * it, and the progress bar is hidden in both cases.
     */
    @Subscribe
    fun onMessageSendEvent(event: MainActivity.MessageSendEvent) {
        sendMessageButton.isEnabled = !event.isSuccess
        progressBar.visibility = View.GONE
    }

    /**
     * Loads templates off the main thread, then fills the shared adapter and shows the picker. The
     * dialog is stored so onClick can close it. If the fragment was detached meanwhile, nothing is
     * shown.
     */
    private fun fetchTemplate(layoutInflaterAndroid: LayoutInflater) {
        Executors.newSingleThreadExecutor().execute {
            val messageTemplates = listener?.fetchMessageTemplates()
            messageTemplates?.let { messageTemplatesList ->
                Handler(Looper.getMainLooper()).post {
                    if (!isAdded) return@post
                    messageTemplateAdapter.setTemplateData(messageTemplatesList)
                    val view = layoutInflaterAndroid.inflate(R.layout.dialog_open_template, null)
                    val recyclerviewTemplatesFragment =
                        view.findViewById<RecyclerView>(R.id.recyclerview_temlates)
                    recyclerviewTemplatesFragment.apply {
                        layoutManager = LinearLayoutManager(requireActivity(), LinearLayoutManager.VERTICAL, false)
                        setHasFixedSize(true)
                        adapter = messageTemplateAdapter
                    }
                    val alertDialog = AlertDialog.Builder(requireContext())
                        .setView(view)
                        .setNegativeButton(R.string.cancel, null)
                        .create()
                    openTemplateDialog = alertDialog
                    openTemplateDialog?.show()
                }
            }
        }
    }

    /**
     * The name is lowercased with Locale.ROOT, so "Weekly Notice" is saved as "weekly notice". On
     * failure, a non-zero id from the host means a template with that name exists; the user may
     * overwrite it through updateTemplate with that id. A zero id shows a generic error, and the
     * name dialog stays open.
     */
    private fun createTemplate(dialog: AlertDialog, name: String, subject: String, text: String) {
        Executors.newSingleThreadExecutor().execute {
            val id = AtomicLong()
            val isTemplateSaved = listener!!.createMessageTemplate(
                name.lowercase(Locale.ROOT), subject, text, id)
            Handler(Looper.getMainLooper()).post {
                if (isTemplateSaved) {
                    if (isAdded) {
                        showMessage(R.string.template_success_save)
                    }
                    // Dismissed even when the fragment is detached, because the dialog belongs to
                    // this fragment's activity.
                    dialog.dismiss()
                } else {
                    if (id.get() != 0L) {
                        if (isAdded) AlertDialog.Builder(requireContext())
                            .setMessage(R.string.template_exists_warning)
                            .setPositiveButton(R.string.ok) { _, _ -> updateTemplate(id.get().toString(), name, subject, text) }
                            .setNegativeButton(R.string.cancel, null).create().show()
                        dialog.dismiss()
                    } else if (isAdded) {
                        showMessage(R.string.error_template_create)
                    }
                }
            }
        }
    }

    /**
     * On success the list is re-fetched in the same background task before the main thread shows
     * it. A non-zero existingTemplateId means the change conflicts with another template;
     * confirming repeats the call with isForceUpdate true. If the update succeeds but the re-fetch
     * returns null, or it fails without a conflict id, nothing is shown.
     */
    private fun updateTemplate(
        id: String, name: String, subject: String, text: String,
        isForceUpdate: Boolean = false
    ) {
        Executors.newSingleThreadExecutor().execute {
            val existingTemplateId = AtomicLong()
            val isTemplateUpdated = listener!!.updateMessageTemplate(
                id.toLong(), name, subject, text,
                existingTemplateId, isForceUpdate
            )
            val templates = if (isTemplateUpdated) listener!!.fetchMessageTemplates() else null
            Handler(Looper.getMainLooper()).post {
                if (isAdded) {
                    if (templates != null) {
                        showMessage(R.string.template_success_save)
                        messageTemplateAdapter.setTemplateData(templates)
                    } else if (existingTemplateId.get() != 0L) {
                        AlertDialog.Builder(requireContext())
                            .setMessage(R.string.template_exists_warning)
                            .setPositiveButton(R.string.ok) { _, _ ->
                                try {
                                    updateTemplate(id, name, subject, text, true)
                                } catch (e: Exception) {
                                    showMessage(R.string.error_template_create)
                                }
                            }
                            .setNegativeButton(R.string.cancel, null).create().show()
                    }
                }
            }
        }
    }

    /**
     * A successful delete is followed by a re-fetch, and the refreshed list replaces the adapter
     * data. A failed delete or a null fetch gives the user no feedback.
     */
    private fun deleteTemplate(id: Long) {
        Executors.newSingleThreadExecutor().execute {
            val messageTemplates = if (listener!!.deleteMessageTemplate(id)) {
                listener?.fetchMessageTemplates()
            } else null
            Handler(Looper.getMainLooper()).post {
                if (isAdded && messageTemplates != null) {
                    showMessage(R.string.template_success_delete)
                    messageTemplateAdapter.setTemplateData(messageTemplates)
                }
            }
        }
    }

    /**
     * The FILTER values are passed to the recipient picker as the audience filter. The
     * FEEDBACK_MODE values are sent to the host as the feedback mode.
     */
    companion object {
        const val FILTER_ALL = "ALL"
        const val FILTER_STUDENTS = "STUDENTS"
        const val FILTER_RELATIVES = "RELATIVES"
        const val FILTER_ROLE_RELATIVE_PLUS_TEACHER = "DOUBLE_ROLE_PARENT_TEACHER"
        const val KEY_SELECTED_FILTER = "selected_filter"
        private const val TAG = "MessageFormFragment"
        const val FEEDBACK_MODE_YES_NO = "yesno"
        const val FEEDBACK_MODE_FREE_TEXT = "freetext"
        /**
         * Takes the formatted current total and the maximum, in that order.
         */
        private const val ATTACHMENTS_SIZE_STRING_FORMAT = "%s / %s"
    }

}
