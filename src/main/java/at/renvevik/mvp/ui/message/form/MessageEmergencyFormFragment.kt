/*
 * A form for sending an emergency message about one child, with a reason and free-text details;
 * the host activity does the work through the Listener it must implement. Picking the child opens
 * the host's recipients list, and the choice comes back through onStudentsSelected. When exactly
 * one child is picked, a background lookup of the relatives' languages runs, and its result
 * decides whether a translate button appears. Sending disables the button, and a bus event
 * received between onResume and onPause re-enables it if the send failed.
 */
package at.renvevik.mvp.ui.message.form

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.RadioGroup
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast

import at.renvevik.MainActivity
import at.renvevik.R
import at.renvevik.RecipientsListFragment
import at.renvevik.RenvevikApplication
import at.renvevik.db.DB
import at.renvevik.model.Adult
import at.renvevik.model.CommunicationGroup
import at.renvevik.model.Institution
import at.renvevik.model.Language
import at.renvevik.model.Person
import at.renvevik.model.Student
import at.renvevik.presentation.core.BaseFragment
import at.renvevik.util.Utils

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.joanzapata.iconify.IconDrawable
import com.joanzapata.iconify.fonts.FontAwesomeIcons
import com.squareup.otto.Subscribe

import java.text.DateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.Executors

class MessageEmergencyFormFragment : BaseFragment(R.layout.fragment_message_form_emergency), RecipientsListFragment.RecipientsSelectedListener {

    private val crashlytics = FirebaseCrashlytics.getInstance()

    /**
     * Implemented by the host and checked in onAttach. The language lookup and the translation are
     * called from a worker thread and return their result directly.
     */
    interface Listener {
        fun onOpenRecipientsList(listener: RecipientsListFragment.RecipientsSelectedListener, selectedGroups: ArrayList<CommunicationGroup>?,
                                 selectedStudents: ArrayList<Student>?, selectedInstitutions: ArrayList<Institution>?, startMode: Int
                                 , selectMultiple: Boolean, showTabs: Boolean)

        fun onLoadLanguagesOfStudentRelatives(students: List<Student>): List<Language>?
        fun onSendEmergencyMessage(students: ArrayList<Long>, reason: String, details: String)
        fun translateString(source: String?): String
    }

    companion object {
        private const val TAG = "MessageEmergencyFormFragment"
    }

    private val dateFormat = DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault())

    private var self: DB.PersonFields? = null
    private var targetLanguage: Language? = null
    /**
     * Replaced as a whole by onStudentsSelected. It is passed back as the preselection when the
     * list reopens, and its ids are what gets sent.
     */
    private var selectedStudents: ArrayList<Student> = ArrayList()

    private var listener: Listener? = null

    // Views
    private lateinit var regardingChildrenTextView: TextView
    private lateinit var addRegardingChildButton: Button

    private lateinit var reasonsRadioGroup: RadioGroup
    private lateinit var detailsEditText: EditText
    private lateinit var languagesTextView: TextView
    private lateinit var translateButton: Button

    private lateinit var sendMessageButton: Button

    /**
     * The order matters: initViews reads self, and initListeners uses the views that initViews
     * assigns.
     */
    override fun onViewReady(inflatedView: View, args: Bundle?) {
        initData()
        initViews(inflatedView)
        initListeners()
    }

    private fun initData() {
        self = DB.getInstance(activity).self
    }

    private fun initViews(inflatedView: View) {
        translateButton = inflatedView.findViewById(R.id.btnTranslate)
        translateButton.visibility = View.GONE

        translateButton.setCompoundDrawables(IconDrawable(activity, FontAwesomeIcons.fa_language)
                .sizeDp(20)
                .colorRes(android.R.color.white), null, null, null)

        val txtSenderName = inflatedView.findViewById<TextView>(R.id.txtSenderName)
        txtSenderName.text = self!!.name

        addRegardingChildButton = inflatedView.findViewById(R.id.btnAddRegardingChild)
        regardingChildrenTextView = inflatedView.findViewById(R.id.txtRecipients)

        reasonsRadioGroup = inflatedView.findViewById(R.id.rdReason)

        val scrollView = inflatedView.findViewById<ScrollView>(R.id.scrollView)
        detailsEditText = inflatedView.findViewById(R.id.txtMessageContent)
        // Stopping the enclosing ScrollView from intercepting touches lets the details field
        // scroll its own text. Returning false keeps normal touch handling in the EditText.
        detailsEditText.setOnTouchListener { _, _ ->
            scrollView.requestDisallowInterceptTouchEvent(true)

            false
        }

        languagesTextView = inflatedView.findViewById(R.id.txtLanguages)
        languagesTextView.visibility = View.GONE

        sendMessageButton = inflatedView.findViewById(R.id.btnSendEmergencyMessage)
    }

    private fun initListeners() {
        translateButton.setOnClickListener {
            getTranslation()
        }

        addRegardingChildButton.setOnClickListener {
            crashlytics.log("MessageEmergencyFormFragment: User clicked 'Select child...' button")
            // Opens the list in student mode, single choice, without tabs; the chosen child comes
            // back through onStudentsSelected.
            listener!!.onOpenRecipientsList(this@MessageEmergencyFormFragment, null, selectedStudents, null, RecipientsListFragment.MODE_STUDENT_RECIPIENTS, selectMultiple = false, showTabs = false)
        }

        sendMessageButton.setOnClickListener {
            checkInputAndSendMessage()
        }
    }

    private fun getTranslation() {
        // The translation call runs on a new worker thread. The result is posted to the main
        // looper and applied only while the fragment is still added, so views of a detached
        // fragment are left alone.
        val executor = Executors.newSingleThreadExecutor()
        executor.execute {
            val translation: String = listener!!.translateString(detailsEditText.text.toString())

            val handler = Handler(Looper.getMainLooper())
            handler.post {
                if (isAdded) {
                    detailsEditText.setText(translation)
                }
            }
        }
        // shutdown accepts no further tasks but lets the queued one finish, after which the worker
        // thread ends.
        executor.shutdown()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            // A host that does not implement Listener fails here, with a message naming it, rather
            // than at the first listener!! call.
            listener = context as Listener
        } catch (e: ClassCastException) {
            throw ClassCastException(context.toString() + " must implement MessageEmergencyFormFragment.Listener")
        }
    }

    /**
     * Joins the names of every Person in the array with commas, skips other entries, and adds a
     * short local-format birth date for students who have one.
     */
    private fun createRegardingChildrenString(recipientsArray: Array<out Any?>): StringBuffer {
        val buffer = StringBuffer()

        for (o in recipientsArray) {
            if (o !is Person) {
                continue
            }

            buffer.append(Utils.formatPersonName(o))

            if (o is Student) {
                val birthday: Date? = o.birthday

                if (birthday != null) {
                    buffer.append(" (").append(dateFormat.format(birthday)).append("), ")
                } else {
                    buffer.append(", ")
                }
            } else {
                buffer.append(", ")
            }
        }

        // Drop the trailing separator's comma
        if (buffer.length >= 2) {
            // For example, two students give "Ann Lee (3/4/15), Bob Ray, ". Deleting the character
            // at length - 2 removes the last comma and leaves "Ann Lee (3/4/15), Bob Ray ". An
            // empty selection stays empty, and the text view is hidden.
            buffer.deleteCharAt(buffer.length - 2)
        }

        return buffer
    }

    override fun onStudentsSelected(selectedStudents: ArrayList<Student>) {
        this.selectedStudents = selectedStudents

        val regardingChildren = createRegardingChildrenString(selectedStudents.toTypedArray())
        updateRegardingChildren(regardingChildren)
        crashlytics.log("MessageEmergencyFormFragment: User selected ${regardingChildren}as child(s)")

        // Languages are looked up only for a single child. For none or several, setLanguages(null)
        // clears the target language and hides both the languages text and the translate button.
        if (selectedStudents.size == 1) {
            loadLanguagesOfStudentRelativesInBackground(selectedStudents)
        } else {
            setLanguages(null)
        }
    }

    override fun onCCsSelected(selectedCCs: ArrayList<Adult>) {
        // Not implemented
    }

    override fun onInstitutionsSelected(mSelectedInstitutions: ArrayList<Institution>) {
        // Not implemented
    }

    override fun onTeachersSelected(selectedAdults: ArrayList<Adult>) {
        // Not implemented
    }

    override fun onGroupsSelected(selectedGroups: ArrayList<CommunicationGroup>) {
        // Not implemented
    }

    private fun updateRegardingChildren(regardingChildren: StringBuffer) {
        if (regardingChildren.isNotEmpty()) {
            regardingChildrenTextView.text = regardingChildren
            regardingChildrenTextView.visibility = View.VISIBLE
        } else {
            regardingChildrenTextView.visibility = View.GONE
        }
    }

    private fun checkInputAndSendMessage() {
        detailsEditText.error = null

        // Line breaks become <br> tags before the empty check.
        val details = detailsEditText.text.toString().replace("\n", "<br>")

        var cancel = false
        var focusView: View? = null

        @Suppress("KotlinConstantConditions")
        if (TextUtils.isEmpty(details)) {
            detailsEditText.error = getString(R.string.error_field_required)
            focusView = detailsEditText

            cancel = true
        }

        // Both checks run even when the first fails, so the field error and the toast can show
        // together. Focus moves only to the details field.
        if (selectedStudents.size == 0) {
            cancel = true

            Toast.makeText(activity, R.string.no_recipient_selected, Toast.LENGTH_LONG).show()
        }

        if (cancel) {
            focusView?.requestFocus()
        } else {
            // Stays disabled until a MessageSendEvent arrives, which re-enables it only on
            // failure, so repeated taps can't send the message twice.
            sendMessageButton.isEnabled = false

            val ids = selectedStudents.map { it.id }
            val reasonId = reasonsRadioGroup.checkedRadioButtonId

            // checkedRadioButtonId is -1 when no option is checked, which falls through to else
            // and sends an empty reason.
            val reason = when (reasonId) {
                R.id.rdHoliday -> "absent"
                R.id.rdSick -> "sickness_or_accident"
                R.id.rdOther -> "other"
                else -> ""
            }

            crashlytics.log("$TAG: User chose ${reason}as a reason.")

            listener!!.onSendEmergencyMessage(ArrayList(ids), reason, details)
        }
    }

    private fun loadLanguagesOfStudentRelativesInBackground(students: List<Student>) {
        val executor = Executors.newSingleThreadExecutor()
        executor.execute {
            val languages: List<Language>? = listener!!.onLoadLanguagesOfStudentRelatives(students)

            Handler(Looper.getMainLooper()).post {
                if (isAdded) {
                    setLanguages(languages)
                }
            }
        }
        executor.shutdown()
    }

    /**
     * Resets first, so a result for an earlier child leaves no stale target language or translate
     * button behind.
     */
    private fun setLanguages(languages: List<Language>?) {
        languagesTextView.visibility = View.VISIBLE
        translateButton.visibility = View.GONE
        targetLanguage = null

        if (!languages.isNullOrEmpty()) {
            val languagesString = StringBuilder()

            var selfUnderstands = false
            var i = 0

            // For example, German then Turkish, with self understanding neither, gives the text
            // "German, Turkish", makes German the target and shows the translate-to-German button.
            // If self understands either language, the button stays hidden.
            while (i < languages.size) {
                languagesString.append(languages[i].name)

                if (i < languages.size - 1) {
                    languagesString.append(", ")
                }

                if (self!!.languagesUnderstood.contains(languages[i].id)) {
                    selfUnderstands = true
                }

                if (i == 0) {
                    targetLanguage = languages[0]
                }

                i++
            }

            if (selfUnderstands) {
                translateButton.visibility = View.GONE
            } else {
                translateButton.text = getString(R.string.translate_to_language, targetLanguage!!.name)
                translateButton.visibility = View.VISIBLE
            }

            languagesTextView.text = String.format(Locale.getDefault(), getString(R.string.relatives_understand_these_languages), languagesString.toString())
        } else if (languages != null) {
            languagesTextView.setText(R.string.relatives_understood_languages_unknown)
        } else {
            languagesTextView.setText(R.string.relatives_understood_languages_could_not_be_determined)
            languagesTextView.visibility = View.GONE
        }
    }

    // Registered only while resumed, like the other message forms, so a send result reaches the
    // button below.
    override fun onResume() {
        super.onResume()
        RenvevikApplication.bus.register(this)
    }

    override fun onPause() {
        super.onPause()
        RenvevikApplication.bus.unregister(this)
    }

    // --- Otto ------------------------------------------------------------------------------------
    @Subscribe
    fun onMessageSendEvent(event: MainActivity.MessageSendEvent) {
        // On success the button stays disabled; on failure it is enabled again for a retry.
        sendMessageButton.isEnabled = !event.isSuccess
    }
}
