/*
 * Shows one message's details to the signed-in user and lets them act on it. On view creation,
 * initData reads the arguments, the user's roles and the stored message, and initViews fills what
 * is already known; after a short delay, fresh details are requested. Each successful
 * MessageDetailsReceivedEvent rereads the message from the DB and runs the setup methods,
 * initListeners and resetView, which lay out the views by role and by whether the message came in
 * or went out. Paired fields hold state between steps: short and full texts for the recipients, CC
 * and seen toggles, attachmentsForSaving between a save tap and the folder picker, and
 * submittedFeedback between sendFeedback and the response event. Actions go out through the host's
 * Listener or MainActivity.doDataSyncTask, and results come back through Otto subscriptions that
 * are live only between onResume and onPause.
 */
package at.renvevik.mvp.ui.message.details

import android.app.AlertDialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Html
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.documentfile.provider.DocumentFile
import androidx.lifecycle.lifecycleScope
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import at.renvevik.MainActivity
import at.renvevik.MessageDeletionListener
import at.renvevik.R
import at.renvevik.RenvevikApplication
import at.renvevik.core.AppConfiguration
import at.renvevik.db.DB
import at.renvevik.extensions.toastSh
import at.renvevik.model.FeedbackItem
import at.renvevik.mvp.ui.message.details.adapter.MessageFeedbackAdapter
import at.renvevik.presentation.core.BaseFragment
import at.renvevik.services.RenvevikService
import at.renvevik.ui.messages.adapters.AttachmentsReceivedAdapter
import at.renvevik.ui.messages.interfaces.AttachmentReceivedOnItemClickListener
import at.renvevik.util.Utils
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.squareup.otto.Subscribe
import fi.iki.kuitsi.listtest.MyTagHandler
import java.io.File
import java.io.IOException
import java.text.DateFormat
import java.util.ArrayList
import java.util.Collections
import java.util.Date
import java.util.LinkedList
import java.util.Locale
import java.util.concurrent.Executors
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.apache.commons.io.IOUtils
import org.apache.commons.lang3.StringUtils
import timber.log.Timber

/**
 * Also takes deletion-error callbacks from outside (MessageDeletionListener) and translated
 * feedback lists (FeedbackTranslationListener). Click handlers stay unattached until the first
 * successful details event calls initListeners.
 */
class MessageDetailsFragment : BaseFragment(R.layout.fragment_message),
        MessageDeletionListener, FeedbackTranslationListener {

    companion object {
        private const val TAG = "MessageFragment"

        /**
         * Three count/label pairs. For example, 2 yes, 1 no and 3 open give "2 <yes> / 1 <no> / 3
         * <open>", with the labels taken from string resources.
         */
        private const val YES_NO_SUMMARY_STRING_FORMAT = "%d %s / %d %s / %d %s"
        /**
         * Two count/label pairs, used both for the seen/unseen summary and the acknowledged/not
         * acknowledged summary.
         */
        private const val SEEN_SHORT_STRING_FORMAT = "%d %s / %d %s"
        /**
         * Compared against the stored feedbackGiven value in checkIfFeedbackGiven. Any other value
         * for a yes/no message shows no given-feedback line.
         */
        const val FEEDBACK_GIVEN_YES = "yes"
        const val FEEDBACK_GIVEN_NO = "no"
        /**
         * Direction value that isUserRecipient treats as "the user received this message"; every
         * other value, null included, takes the sender-side branch of resetView.
         */
        private const val DIRECTION_INCOMING = "incoming"
        /**
         * Starting value for maxReadTries, so at most three read-sync requests are sent per
         * fragment instance.
         */
        private const val MAX_READ_TRIES = 3
    }
    
    /**
     * The order is required: initViews reads messageById, a lateinit that initData assigns, and
     * the delayed details load should start only once the views exist.
     */
    override fun onViewReady(inflatedView: View, args: Bundle?) {
        initData();
        initViews(inflatedView)
        loadMessageDetails()
    }

    /**
     * Also used for every retry after a failed details event. The bundle carries only messageId,
     * which must already be set by initData.
     */
    private fun loadMessageDetails() {
        val bundle = Bundle()
        bundle.putLong("messageId", messageId)


        // Waits 500 ms off the main thread and then hops back to Main to start the update. Because
        // the coroutine belongs to lifecycleScope, it is cancelled if the fragment's lifecycle is
        // destroyed during the wait.
        lifecycleScope.launch(Dispatchers.IO) {
            delay(500)
            launch(Dispatchers.Main) {
                updateMessageDetails(this@MessageDetailsFragment, bundle);
            }
        }
    }

    /**
     * Shared DB instance, assigned in initData before any view code touches it.
     */
    private lateinit var db: DB
    /**
     * Assigned in initData and replaced on each successful details event. After initData it is
     * never uninitialised, because a missing message is replaced by an empty DB.MessageFields.
     */
    private lateinit var messageById: DB.MessageFields
    private lateinit var appConfiguration: AppConfiguration
    /**
     * Set in onAttach from the host context; the private setter keeps outside code from swapping
     * it.
     */
    var listener: Listener? = null
        private set
    private lateinit var titleTextView: TextView
    private lateinit var senderTextView: TextView
    private lateinit var regardsTextView: TextView
    private lateinit var recipientTextView: TextView
    private lateinit var messageTextView: TextView
    private lateinit var acknowledgedTextView: TextView
    private lateinit var answerTextView: TextView
    private lateinit var acknowledgementButton: Button
    private lateinit var closeAbsenceButton: Button
    private lateinit var attachmentsRecyclerView: RecyclerView
    /**
     * Created only when the message has at least one attachment, in checkForAttachments.
     */
    private var attachmentsAdapter: AttachmentsReceivedAdapter? = null
    private lateinit var labelRegardsTextView: TextView
    private lateinit var labelRecipientTextView: TextView
    private lateinit var labelAnswerTextView: TextView
    private lateinit var labelFinalBisTextView: TextView
    private lateinit var labelExcusedTextView: TextView
    private lateinit var labelAcknowledgedTextView: TextView
    private lateinit var labelAttachmentTextView: TextView
    private lateinit var labelSeenTextView: TextView
    private lateinit var ccTextView: TextView
    private lateinit var labelCCTextView: TextView
    private lateinit var readingConfirmationTextView: TextView
    private lateinit var seenByRecipientTextView: TextView
    private lateinit var reminderSentTextView: TextView
    private lateinit var sickLeaveFromTextView: TextView
    private lateinit var labelSickLeaveFromTextView: TextView
    private lateinit var sickLeaveToTextView: TextView
    private lateinit var labelSickLeaveToTextView: TextView
    private lateinit var sickLeaveReasonTextView: TextView
    private lateinit var labelSickLeaveReasonTextView: TextView
    private lateinit var finalBisTextView: TextView
    private lateinit var excusedTextView: TextView
    private lateinit var seenTextView: TextView
    private lateinit var translateButton: Button
    private lateinit var trashButton: Button
    private lateinit var feedbackButton: Button
    private lateinit var saveAllFilesButton: TextView
    private lateinit var reminderButton: Button
    /**
     * Shared by several paths: setData replaces the whole list (counters, given feedback,
     * translations), and addItem appends a freshly submitted answer.
     */
    private val feedbackAdapter = MessageFeedbackAdapter()
    private val crashlytics: FirebaseCrashlytics = FirebaseCrashlytics.getInstance()
    /**
     * True for the "teacher", "administration" or "pto" roles. It controls the reminder button,
     * the CC list, the close-absence button's visibility and whether child names are coloured.
     */
    private var isTeacherOrAdmin // is the user a teacher or administrator?
            = false
    /**
     * Read from the "isReminder" argument. While true, every resetView on an incoming message
     * sends the reminder-read sync.
     */
    private var isReminder = false
    /**
     * Short and full texts are toggled by the click listeners. Each flag below is reset to false
     * whenever a new short text is written, so the next click always expands.
     */
    private var recipientsShortText = ""
    private var recipientsFullText = ""
    private var seenShortText = ""
    private var seenPersonListText = ""
    private var isRecipientsShowingFull = false
    private var isSeenShowingFull = false
    private var shortCCText = ""
    private var fullCCText = ""
    private var isCCShowingFull = false
    private var isStudent = false
    /**
     * Filled right before the folder picker opens, with one item from a row's save button or all
     * attachments from "save all". saveFilesToDirectory copies and clears it.
     */
    private val attachmentsForSaving: MutableList<DB.AttachmentFields> = ArrayList()
    /**
     * Counts failed details events and is only ever incremented. The first two failures retry
     * automatically, and the third and later ones show the retry dialog.
     */
    private var failedDownloadAttempts = 0
    /**
     * Set only the first time initViews runs with it still null. After that the body text is not
     * refilled from later details events.
     */
    private var messageText: String? = null
    /**
     * Read from the "user_id" configuration entry. It is compared with senderId, CC person ids and
     * recipient ids.
     */
    private var selfId: Long = 0
    var messageId: Long = 0
    private var isRelative = false
    /**
     * Decremented in both direction branches of resetView, so incoming and outgoing read syncs
     * share the same budget of three.
     */
    private var maxReadTries = MAX_READ_TRIES

    /**
     * Registered as a property initializer, so registration happens while the fragment is
     * constructed, as the Activity Result API requires (before the fragment is created). A null
     * Uri means the picker was dismissed without a choice.
     */
    private val openDocumentTreeLauncher =
            registerForActivityResult(ActivityResultContracts.OpenDocumentTree())
            { uri: Uri? -> // Handle the returned Uri
                if(uri != null) {
                    saveFilesToDirectory(uri);
                } else {
                    toastSh(getString(R.string.cancelled_by_user));
                }
            }

    /**
     * Missing arguments leave messageId at 0 and isReminder at false. The three role flags are
     * independent, so a user can be both teacher-like and relative.
     */
    private fun initData() {
        val arguments = arguments
        if (arguments != null) {
            messageId = arguments.getLong("messageId")
            isReminder = arguments.getBoolean("isReminder", false)
        }
        appConfiguration = AppConfiguration(activity)
        db = DB.getInstance(activity)
        val roles = db.userRoles
        isTeacherOrAdmin = roles.contains("teacher") || roles.contains("administration") || roles.contains("pto")
        isStudent = roles.contains("student")
        isRelative = roles.contains("relative")
        selfId = appConfiguration.getLong("user_id")
        db.getPerson(selfId)
        messageById = db.getMessageById(messageId)
        // For a null message the helper logs diagnostics, and an empty MessageFields is used so
        // the lateinit is set and the view code can still read its fields.
        if (checkMessageFieldsForNull(messageById)) {
            messageById = db.MessageFields()
        }
    }

    /**
     * Returns true only for null. Before returning it logs the requested id and selfId, then every
     * id and subject from both the message list cursor and the absence list cursor, so the crash
     * report shows what the DB held. Non-null input returns false with no side effects.
     */
    private fun checkMessageFieldsForNull(mf: DB.MessageFields?): Boolean {
        if (mf == null) {
            val s = "Can't display message with id $messageId: db.getMessage returned null! selfId = $selfId"
            crashlytics.log("MessageFragment: $s")
            Timber.tag(TAG).e(s)
            var mi: Long
            var c = db.messagesAllListCursor
            var s2: String

            // Each cursor must expose "_id" and "subject" columns. It is read to the end and
            // closed before the next one is opened.
            while (c.moveToNext()) {
                mi = c.getLong(c.getColumnIndex("_id"))
                s2 = c.getString(c.getColumnIndex("subject"))
                crashlytics.log("MessageFragment: message: $mi: $s2")
            }
            c.close()
            c = db.absenceAllListCursor
            while (c.moveToNext()) {
                mi = c.getLong(c.getColumnIndex("_id"))
                s2 = c.getString(c.getColumnIndex("subject"))
                crashlytics.log("MessageFragment: message (sick leave): $mi: $s2")
            }
            c.close()
            return true
        }
        return false
    }

    /**
     * Binds every view, sets the initial hidden or disabled states and fills what the locally
     * stored message already provides. Role- and direction-dependent layout waits for resetView.
     */
    private fun initViews(view: View) {
        titleTextView = view.findViewById(R.id.txtTitle)
        senderTextView = view.findViewById(R.id.txtSender)
        regardsTextView = view.findViewById(R.id.txtRegards)
        labelRecipientTextView = view.findViewById(R.id.labelRecipient)
        recipientTextView = view.findViewById(R.id.txtRecipient)
        ccTextView = view.findViewById(R.id.txtCC)
        labelCCTextView = view.findViewById(R.id.labelCC)
        messageTextView = view.findViewById(R.id.txtMessage)
        // LinkMovementMethod makes links inside the rendered HTML body tappable.
        messageTextView.movementMethod = LinkMovementMethod.getInstance()
        readingConfirmationTextView = view.findViewById(R.id.txtReadingConfirmation)
        seenByRecipientTextView = view.findViewById(R.id.txtSeenByRecipient)
        reminderSentTextView = view.findViewById(R.id.txtReminderSent)
        labelSickLeaveFromTextView = view.findViewById(R.id.labelSickLeaveFrom)
        sickLeaveFromTextView = view.findViewById(R.id.txtSickLeaveFrom)
        labelSickLeaveToTextView = view.findViewById(R.id.labelSickLeaveTo)
        sickLeaveToTextView = view.findViewById(R.id.txtSickLeaveTo)
        labelSickLeaveReasonTextView = view.findViewById(R.id.labelSickLeaveReason)
        sickLeaveReasonTextView = view.findViewById(R.id.txtSickLeaveReason)
        labelFinalBisTextView = view.findViewById(R.id.labelFinalBis)
        finalBisTextView = view.findViewById(R.id.txtFinalBis)
        labelExcusedTextView = view.findViewById(R.id.labelExcused)
        excusedTextView = view.findViewById(R.id.txtExcused)
        labelSeenTextView = view.findViewById(R.id.labelSeen)
        seenTextView = view.findViewById(R.id.txtSeen)
        labelAnswerTextView = view.findViewById(R.id.labelAnswer)
        answerTextView = view.findViewById(R.id.txtAnswer)
        labelAcknowledgedTextView = view.findViewById(R.id.labelAcknowledged)
        acknowledgedTextView = view.findViewById(R.id.txtAcknowledged)
        acknowledgementButton = view.findViewById(R.id.btnAcknowledgement)
        // Stays disabled unless checkIfAcknowledged later finds an open acknowledgement request.
        acknowledgementButton.setEnabled(false)
        // feedbackRecyclerView is declared near the end of the class but must be assigned here,
        // before any feedback method sets its data or visibility.
        feedbackRecyclerView = view.findViewById(R.id.feedbackRecycler)
        feedbackRecyclerView.setVisibility(View.GONE)
        feedbackRecyclerView.setAdapter(feedbackAdapter)
        feedbackRecyclerView.setLayoutManager(LinearLayoutManager(getContext()))
        closeAbsenceButton = view.findViewById(R.id.btnCloseAbsence)
        attachmentsRecyclerView = view.findViewById(R.id.imgAttachment)
        attachmentsRecyclerView.setVisibility(View.GONE)
        saveAllFilesButton = view.findViewById(R.id.btnSaveFile)
        saveAllFilesButton.setVisibility(View.GONE)
        labelAttachmentTextView = view.findViewById(R.id.labelAttachment)
        labelAttachmentTextView.setVisibility(View.GONE)
        regardsTextView.setTextColor(resources.getColor(R.color.text_color))
        labelRegardsTextView = view.findViewById(R.id.labelRegards)
        feedbackButton = view.findViewById(R.id.btnFeedback)
        reminderButton = view.findViewById(R.id.btnReminder)
        reminderButton.setVisibility(View.GONE)

        // fill data from db
        if (messageById.sender != null) {
            senderTextView.setText(messageById.sender)
        }
        // Runs only while messageText is still null. A null or empty body leaves the message view
        // with its layout defaults.
        if (messageText == null) {
            messageText = messageById.message;
            if (!StringUtils.isEmpty(messageText)) {
                // HTML that Utils detects as having inline styles is shown as raw text with the
                // tags stripped. Otherwise it is parsed with MyTagHandler for extra tags and
                // trimmed by Utils.trim.
                messageText = checkMessageForInlineStyle(messageText);
                messageTextView.setText(Utils.trim(Html.fromHtml(messageText,
                        null,
                        MyTagHandler())))
                messageTextView.setVisibility(View.VISIBLE)
            }
        }
        // A null date hides both the date label and the value and logs the event. Otherwise the
        // date is shown as a medium date plus a short time in the default locale.
        if (messageById.date == null) {
            view.findViewById<View>(R.id.labelDate).visibility = View.GONE
            view.findViewById<View>(R.id.txtDate).visibility = View.GONE
            crashlytics.log("MessageFragment: User receive a null date. Date display is hidden.")
        } else {
            view.findViewById<TextView>(R.id.txtDate).setText(DateFormat.getDateTimeInstance(
                    DateFormat.MEDIUM, DateFormat.SHORT).format(
                    messageById.date))
        }
        // A null type or "M" shows the subject, and "E" shows the fixed emergency subject in the
        // emergency colour. Any other type leaves the title from the layout, and
        // setupMessageTypeViews later applies the same rule again.
        if (messageById.type == null || messageById.type == "M") {
            titleTextView.setText(messageById.subject)
        } else if (messageById.type == "E") {
            titleTextView.setText(R.string.emergency_message_subject)
            titleTextView.setTextColor(resources.getColor(R.color.emergency_message))
        }
        translateButton = view.findViewById(R.id.btnTranslate)
        trashButton = view.findViewById(R.id.btnTrash)
        // deleted is a nullable Boolean: only an explicit true disables the trash button, while
        // null and false leave it enabled.
        if (messageById.deleted != null) {
            if (messageById.deleted!!) trashButton.setEnabled(false)
        }
    }

    /**
     * The caller passes only non-empty text, so the non-null assertion in the plain branch holds.
     */
    private fun checkMessageForInlineStyle(messageText: String?): String {
        return if (Utils.isHtmlContainsInlineStyle(messageText)) {
            Utils.getRawTextWithoutTags(messageText)
        } else {
            messageText!!
        }
    }

    /**
     * Called on every successful details event. Each setter replaces the previous handler instead
     * of adding one, so repeated calls do not stack handlers.
     */
    private fun initListeners() {
        // Copies the displayed text, which may already be translated, not the stored HTML.
        // Returning true consumes the long press.
        messageTextView.setOnLongClickListener {
            // copy message to clipboard
            val cm = requireActivity().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            val clip = ClipData.newPlainText("SchoolUpdate Message", messageTextView.text.toString())
            cm.setPrimaryClip(clip)
            Toast.makeText(activity, R.string.copied_to_clipboard, Toast.LENGTH_SHORT).show()
            true
        }
        recipientTextView.setOnClickListener {
            if (!isRecipientsShowingFull) {
                recipientTextView.text = recipientsFullText
            } else {
                recipientTextView.text = recipientsShortText
            }
            isRecipientsShowingFull = !isRecipientsShowingFull
        }
        ccTextView.setOnClickListener {
            if (!isCCShowingFull) {
                ccTextView.text = fullCCText
            } else {
                ccTextView.text = shortCCText
            }
            isCCShowingFull = !isCCShowingFull
        }
        // Expanding shows the count line followed by seenPersonListText, which starts with the
        // "not seen by" header.
        seenTextView.setOnClickListener {
            if (!isSeenShowingFull) {
                seenTextView.text = """
                $seenShortText
                $seenPersonListText
                """.trimIndent()
            } else {
                seenTextView.text = seenShortText
            }
            isSeenShowingFull = !isSeenShowingFull
        }
        // An open-ended absence (to == null) is passed on with the current time as its end date.
        closeAbsenceButton.setOnClickListener {
            if (listener != null) {
                val from = messageById.from
                val to = if (messageById.to == null) Date() else messageById.to
                listener!!.openCloseAbsence(messageId, from, to)
            }
        }
        // Runs three translations: the body as HTML, the seen-by line as plain text and the
        // feedback list through FeedbackTranslator. The first two disable the button while they
        // run and re-enable it when their result arrives.
        translateButton.setOnClickListener {
            crashlytics.log("MessageFragment: User clicked 'Translate' button")
            val messageText = messageTextView.text.toString()
            translateText(messageText, messageTextView, translateButton, true)
            val readText = seenByRecipientTextView.text.toString()
            translateText(readText, seenByRecipientTextView, translateButton, false)
            translateFeedback()
        }
        // The confirm dialog disables trash before asking the listener to delete, which blocks a
        // second request. onMessageDeletionError turns the button back on.
        trashButton.setOnClickListener {
            AlertDialog.Builder(activity)
                    .setMessage(R.string.delete_message_title)
                    .setTitle(R.string.really_delete_message)
                    .setNegativeButton(R.string.cancel, null)
                    .setPositiveButton(R.string.ok) { _: DialogInterface?, _: Int ->
                        trashButton.setEnabled(false)
                        listener?.deleteMessage(messageById.id)
                    }
                    .create()
                    .show()
        }
    }

    /**
     * The host activity must be MainActivity, or the cast throws. The code and bundle are
     * forwarded unchanged.
     */
    internal fun doDataSync(code: Int, args: Bundle?) {
        (requireActivity() as MainActivity).doDataSyncTask(code, args)
    }

    /**
     * Sends an in-process broadcast with menu category and update action. The "menuItem" extra is
     * 2 for type "S" messages and 1 for every other type, null included.
     */
    private fun sendBroadcastViewRestored() {
        val messageUpdateIntent = Intent()
        messageUpdateIntent.addCategory("at.renvevik.menu")
        messageUpdateIntent.action = "at.renvevik.menu.update"
        if (messageById.type == "S") {
            messageUpdateIntent.putExtra("menuItem", 2)
        } else {
            messageUpdateIntent.putExtra("menuItem", 1)
        }
        LocalBroadcastManager.getInstance(requireContext()).sendBroadcast(messageUpdateIntent)
    }

    /**
     * Does nothing for a null or empty attachment list, so the list, label and save-all button
     * keep the GONE state set in initViews.
     */
    private fun checkForAttachments() {
        if (messageById.attachments != null) {
            if (messageById.attachments.size > 0) {
                attachmentsRecyclerView.setVisibility(View.VISIBLE)
                attachmentsRecyclerView.setLayoutManager(LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false))
                // Both the per-row save and the save-all button fill attachmentsForSaving first
                // and then open the tree picker with no starting location.
                attachmentsAdapter = AttachmentsReceivedAdapter(messageById.attachments, object : AttachmentReceivedOnItemClickListener<DB.AttachmentFields> {
                    override fun onSaveClick(item: DB.AttachmentFields, position: Int) {
                        attachmentsForSaving.clear()
                        attachmentsForSaving.add(item)
                        openDocumentTreeLauncher.launch(null)
                    }

                    // The local path is the private storage root plus
                    // Utils.getUniqueFilename(filename, id), the same path saveFilesToDirectory
                    // reads from. Image, PDF and the four Word/Excel MIME types each go to their
                    // own viewer, and other types do nothing on tap.
                    override fun onItemClick(item: DB.AttachmentFields, position: Int) {
                        val absoluteFileName = (Utils.getStorageRoot(activity, Utils.STORAGE_PRIVATE)
                                + File.separator + Utils.getUniqueFilename(item.filename, item.id))
                        if (item.mimeType.startsWith("image/")) {
                            listener!!.openImageInImageViewer(absoluteFileName)
                        } else if (item.mimeType == "application/pdf") {
                            listener!!.openPDFinPDFViewer(absoluteFileName)
                        } else if (item.mimeType == "application/msword"
                                || item.mimeType == "application/vnd.openxmlformats-officedocument.wordprocessingml.document"
                                || item.mimeType == "application/vnd.ms-excel"
                                || item.mimeType == "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet") {
                            listener!!.openDocument(absoluteFileName, item.mimeType)
                        }
                    }
                })
                attachmentsRecyclerView.setAdapter(attachmentsAdapter)
                saveAllFilesButton.setVisibility(View.VISIBLE)
                saveAllFilesButton.setOnClickListener {
                    attachmentsForSaving.clear()
                    attachmentsForSaving.addAll(messageById.attachments)
                    openDocumentTreeLauncher.launch(null)
                }
                labelAttachmentTextView.setVisibility(View.VISIBLE)
            }
        }
    }

    /**
     * Copies the pending list and clears it right away, so a new selection cannot change a copy
     * that is already running. The copy runs on a plain background thread, and toasts are posted
     * back through the activity and skipped if it is gone.
     */
    private fun saveFilesToDirectory(directoryUri: Uri) {
        val context = requireContext()
        val itemsToSave = ArrayList(attachmentsForSaving)
        attachmentsForSaving.clear();
        Thread {
            val resolver = context.contentResolver
            var success = true
            var savedCount = 0;
            for (item in itemsToSave) {
                // A null DocumentFile skips that attachment silently: it is neither counted nor
                // marked as failed.
                val externalDocument = DocumentFile.fromTreeUri(context, directoryUri)
                val documentFile = externalDocument?.createFile(item.mimeType, item.filename)
                val absoluteFileName = Utils.getStorageRoot(context, Utils.STORAGE_PRIVATE) +
                        File.separator + Utils.getUniqueFilename(item.filename, item.id);
                if (documentFile != null) {
                    try {
                        // A null output stream shows error code MDF-002, marks the run as failed
                        // and moves on to the next item. An IOException (a missing local file
                        // included) shows MDF-003 and also continues.
                        resolver.openOutputStream(documentFile.uri).use { out ->
                            if (out == null) {
                                success = false;
                                activity?.runOnUiThread{
                                    toastSh(getString(R.string.error_with_code, "MDF-002"));
                                }
                                return@use
                            }
                            // открываем исходный файл для чтения
                            resolver.openInputStream(Uri.fromFile(File(absoluteFileName)))
                                .use { inputStream ->
                                    // пишем в файл, который создали выше
                                    out.write(IOUtils.toByteArray(inputStream))
                                    savedCount++;
                                }
                        }
                    } catch (ex: IOException) {
                        ex.printStackTrace();
                        activity?.runOnUiThread{
                            toastSh(getString(R.string.error_with_code, "MDF-003"));
                        }
                        success = false;
                    }
                }
            }
            // The summary toast appears only when no item failed. For example, three items where
            // one target could not be created give a success toast for 2 files.
            activity?.runOnUiThread{
                if(success) toastSh(getString(R.string.x_files_saved, savedCount));
            }
        }.start();

    }

    /**
     * Priority order: non-empty students, then non-null communication groups, then non-null
     * institutions; otherwise both views are hidden. Only the students case changes its text by
     * role.
     */
    private fun setupRegardingStudentViews() {
        if (!StringUtils.isEmpty(messageById.regardsStudents)) {
            // personalize child names colors only for adults
            if (!isTeacherOrAdmin) {
                val students = StringBuilder()
                // Splits on ", ", wraps each name in a font tag coloured by
                // Utils.generateChildColorHTML and appends ", ". For "A, B" this gives two
                // coloured spans, each followed by ", ".
                val names = StringUtils.splitByWholeSeparator(messageById.regardsStudents, ", ")
                for (name in names) {
                    students.append("<font color=\"#" + Utils.generateChildColorHTML(name) + "\">" + name + "</font>, ")
                }
                // Removes the trailing ", " after the last name. Any appended name makes the
                // builder longer than two characters.
                if (students.length > 2) {
                    students.deleteCharAt(students.length - 1)
                    students.deleteCharAt(students.length - 1)
                }
                regardsTextView.setText(Html.fromHtml(students.toString()))
            } else {
                regardsTextView.setText(messageById.regardsStudents)
            }
            regardsTextView.setVisibility(View.VISIBLE)
            labelRegardsTextView.setVisibility(View.VISIBLE)
        } else if (messageById.regardsCommGroups != null) {
            regardsTextView.setText(messageById.regardsCommGroups)
            regardsTextView.setVisibility(View.VISIBLE)
            labelRegardsTextView.setVisibility(View.VISIBLE)
        } else if (messageById.regardsInstitutions != null) {
            regardsTextView.setText(messageById.regardsInstitutions)
            regardsTextView.setVisibility(View.VISIBLE)
            labelRegardsTextView.setVisibility(View.VISIBLE)
        } else {
            regardsTextView.setVisibility(View.GONE)
            labelRegardsTextView.setVisibility(View.GONE)
        }
    }

    /**
     * Each entry is the recipient label plus their children from the DB, for example "R (C1 D1, C2
     * D2)". With three recipients the short text is the first entry plus recipients_show_more with
     * count 2, and the full text is all three on separate lines.
     */
    private fun setupRecipientsList(messageById: DB.MessageFields) {
        val recipients = ArrayList<String>()
        for (curRecipient in messageById.recipients) {
            recipients.add(curRecipient.recipient + buildChildrenString(curRecipient.recipient_id))
        }
        val recipientCount = recipients.size
        if (recipientCount > 0) {
            recipientsFullText = StringUtils.join(recipients, "\n")
            recipientsShortText = (if (recipients.size == 1) recipients[0] else recipients[0] + " " + getString(R.string.recipients_show_more, recipients.size - 1))
            recipientTextView.text = recipientsShortText
            isRecipientsShowingFull = false
            recipientTextView.visibility = View.VISIBLE
            labelRecipientTextView.visibility = View.VISIBLE
        } else {
            recipientTextView.visibility = View.GONE
            labelRecipientTextView.visibility = View.GONE
        }
    }

    /**
     * For type "S" the subject is shown as the sick-leave reason and each of from/to is shown as a
     * medium date or hidden when null. Every other type hides all sick-leave views and reapplies
     * the title rule from initViews.
     */
    private fun setupMessageTypeViews() {
        if (messageById.type == "S") {
            sickLeaveReasonTextView.text = messageById.subject
            sickLeaveReasonTextView.visibility = View.VISIBLE
            labelSickLeaveReasonTextView.visibility = View.VISIBLE
            val dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM)
            if (messageById.from != null) {
                sickLeaveFromTextView.text = dateFormat.format(messageById.from)
                sickLeaveFromTextView.visibility = View.VISIBLE
                labelSickLeaveFromTextView.visibility = View.VISIBLE
            } else {
                hideSickLeaveFrom()
            }
            if (messageById.to != null) {
                sickLeaveToTextView.text = dateFormat.format(messageById.to)
                sickLeaveToTextView.visibility = View.VISIBLE
                labelSickLeaveToTextView.visibility = View.VISIBLE
            } else {
                hideSickLeaveTo()
            }
        } else {
            hideSickLeaveExclusive()
            if (messageById.type == null || messageById.type == "M") titleTextView.text = messageById.subject else if (messageById.type == "E") {
                titleTextView.setText(R.string.emergency_message_subject)
                titleTextView.setTextColor(resources.getColor(R.color.emergency_message))
            }
        }
    }

    /**
     * Returns "" when the person has no children, otherwise " (First Last, First Last)". The
     * pre-increment test puts the separator only between names, never after the last one.
     */
    private fun buildChildrenString(curRecipientId: Long): String {
        val recipientString = StringBuilder()
        val recipientChildren = db.getChildrenList(curRecipientId)
        if (recipientChildren.size > 0) {
            recipientString.append(" (")
            var i = 0
            val size = recipientChildren.size
            while (i < size) {
                val curChild = recipientChildren[i]
                recipientString.append(curChild.firstName + " " + curChild.lastName)
                if (++i < recipientChildren.size) {
                    recipientString.append(", ")
                }
            }
            recipientString.append(")")
        }
        return recipientString.toString()
    }

    /**
     * Skipped entirely unless the mode is non-empty, the fragment is added (getString needs it)
     * and there are recipients; in that case the list is left untouched.
     */
    private fun createFeedbackList(mode: String?, recipients: ArrayList<DB.RecipientFields>) {
        // create a list of recipients feedback
        if (mode != null && mode.isNotEmpty() && isAdded && recipients.isNotEmpty()) {
            val feedbackItems = LinkedList<FeedbackItem>()
            var yesCounter = 0
            var noCounter = 0
            for (curRecipient in recipients) {
                // Recipients without feedback are left out of the list but still count as open in
                // the summary.
                if (curRecipient.feedback == null) continue
                val feedback = curRecipient.feedback
                val feedbackItem = FeedbackItem()
                feedbackItem.author = curRecipient.recipient
                // In "yesno" mode a value other than "yes" or "no" still adds an item with only an
                // author and is not counted. In an unknown mode every item carries only its
                // author.
                if (mode == "yesno") {
                    if (feedback == "yes") {
                        feedbackItem.message = getString(R.string.form_content_answer_yes)
                        yesCounter++
                    } else if (feedback == "no") {
                        feedbackItem.message = getString(R.string.form_content_answer_no)
                        noCounter++
                    }
                } else if (mode == "freetext") {
                    feedbackItem.message = feedback
                }
                feedbackItems.add(feedbackItem)
            }
            if (mode == "yesno") {
                // Open = recipients − yes − no. For example, 5 recipients with 2 yes and 1 no give
                // "2 / 1 / 2", with the unknown values counted as open.
                val feedbackSummary = String.format(Locale.getDefault(), YES_NO_SUMMARY_STRING_FORMAT,
                        yesCounter, getString(R.string.yes),
                        noCounter, getString(R.string.no),
                        recipients.size - yesCounter - noCounter, getString(R.string.yesno_open))
                answerTextView.visibility = View.VISIBLE
                labelAnswerTextView.visibility = View.VISIBLE
                answerTextView.text = feedbackSummary
            }
            feedbackRecyclerView.visibility = if (feedbackItems.isEmpty()) View.GONE else View.VISIBLE
            feedbackAdapter.setData(feedbackItems)
        }
    }

    /**
     * Builds an HTML block: an underlined bold header, then one "<b>name</b>: acknowledged" line
     * per acknowledged recipient, joined by <br/>. If nobody has acknowledged, the whole block,
     * header included, is hidden.
     */
    private fun createAcknowledgedRecipientsList(recipientsList: ArrayList<DB.RecipientFields>) {
        val studentsAcknowledgedConfirmationString = StringBuilder()
        studentsAcknowledgedConfirmationString.append("<u><b>")
        studentsAcknowledgedConfirmationString.append(getString(R.string.reading_confirmation))
        studentsAcknowledgedConfirmationString.append("</b></u><br/>")
        val acknowledgementList = ArrayList<String>()
        for (adult in recipientsList) {
            if (adult.acknowledged) {
                acknowledgementList.add("<b>" + adult.recipient + "</b>:&nbsp;" + getString(R.string.acknowledged))
            }
        }
        val size = acknowledgementList.size
        if (size > 0) {
            studentsAcknowledgedConfirmationString.append(StringUtils.join(acknowledgementList, "<br/>"))
            readingConfirmationTextView.text = Html.fromHtml(studentsAcknowledgedConfirmationString.toString())
            readingConfirmationTextView.visibility = View.VISIBLE
        } else readingConfirmationTextView.visibility = View.GONE
    }

    /**
     * Only an open request enables the button. In every other case it stays in its current state,
     * which initViews set to disabled.
     */
    private fun checkIfAcknowledged(acknowledgementRequested: Boolean, acknowledged: Boolean) {
        if (acknowledgementRequested) {
            if (!acknowledged) {
                acknowledgementButton.setEnabled(true)
                // Disabling after sending blocks a second acknowledgement request. The local
                // acknowledged flag is not changed here.
                acknowledgementButton.setOnClickListener { v: View? ->
                    val bundle = Bundle()
                    bundle.putLong("messageId", messageId)
                    doDataSync(RenvevikService.BACKGROUND_TASK_MARK_MESSAGE_ACKNOWLEDGE, bundle)
                    acknowledgementButton.setEnabled(false)
                }
            }
        }
    }

    /**
     * Holds the text of a feedback submission that is waiting for its response event; null means
     * nothing is pending.
     */
    private var submittedFeedback: String? = null

    /**
     * Three outcomes. With feedback already given, the answer is shown and the button is locked.
     * With none given, the list is hidden and the button opens the dialog for the mode, and the
     * button is disabled when isCCs is true. With no mode, everything is hidden and the button is
     * disabled.
     */
    private fun checkIfFeedbackGiven(feedbackMode: String?, feedbackGiven: String?, isCCs: Boolean) {
        if (feedbackMode != null && feedbackMode.isNotEmpty()) {
            if (feedbackGiven != null) {
                feedbackRecyclerView.visibility = View.VISIBLE
                // For "yesno" only the exact "yes"/"no" values produce a line. Any other value
                // leaves the adapter with whatever it already held.
                if (feedbackMode == "yesno") {
                    if (feedbackGiven == FEEDBACK_GIVEN_YES) {
                        displayFeedbackFromString(java.lang.String.format(Locale.getDefault(), getString(R.string.form_yesno_feedback_given), getString(R.string.form_content_answer_yes)))
                    } else if (feedbackGiven == FEEDBACK_GIVEN_NO) {
                        displayFeedbackFromString(java.lang.String.format(Locale.getDefault(), getString(R.string.form_yesno_feedback_given), getString(R.string.form_content_answer_no)))
                    }
                } else if (feedbackMode == "freetext") {
                    // if mode is freetext then we have a list of feedback. Display it
                    val feedbacks: MutableList<FeedbackItem> = LinkedList()
                    for (recipient in messageById.recipients) {
                        if (recipient.feedback == null) continue
                        val feedback = FeedbackItem()
                        feedback.author = recipient.recipient
                        feedback.message = recipient.feedback
                        feedbacks.add(feedback)
                    }
                    // possibly for CCs
                    if (feedbacks.isEmpty()) {
                        val feedback = FeedbackItem()
                        feedback.message = feedbackGiven
                        feedbacks.add(feedback)
                    }
                    feedbackAdapter.setData(feedbacks)
                }
                feedbackButton.setEnabled(false)
                feedbackButton.setOnClickListener(null)
            } else {
                feedbackRecyclerView.visibility = View.GONE
                // resetView passes isCCs || !adultCanAnswer here, so the button stays disabled for
                // users who may not answer.
                feedbackButton.setEnabled(!isCCs)
                feedbackButton.setOnClickListener { v: View? ->
                    if (feedbackMode == "yesno") {
                        val yesNoFragment = FeedbackYesNoDialog()
                        yesNoFragment.listener = FeedbackYesNoListener(this)
                        yesNoFragment.show(requireFragmentManager(), "FeedbackYesNoDialog")
                    } else if (feedbackMode == "freetext") {
                        val freeTextFeedbackDialog = FeedbackFreeTextDialog()
                        freeTextFeedbackDialog.listener = FeedbackFreeTextListener(this, freeTextFeedbackDialog)
                        freeTextFeedbackDialog.show(requireFragmentManager(), "FeedbackFreeTextDialog")
                    }
                }
            }
        } else {
            feedbackRecyclerView.visibility = View.GONE
            feedbackButton.isEnabled = false
            feedbackButton.setOnClickListener(null)
        }
    }


    /**
     * Takes the given message, falls back to the DB and returns without changing any view if both
     * are null. The local messageById shadows the field, but the date block reads the field
     * through this.
     */
    private fun resetView(messageFields: DB.MessageFields?) {
        val messageById: DB.MessageFields = messageFields
                ?: DB.getInstance(activity).getMessageById(messageId)
                ?: run {
                    Timber.tag("MessageFragment").e("resetView called but message with messageId $messageId can't be retrieved from DB!")
                    return
                }

        val bundle = Bundle()
        bundle.putLong("messageId", messageId)

        // For a message the user sent to exactly one recipient with id 1, the roles are swapped on
        // the object itself: the sender shows that recipient's name, the recipient id becomes
        // selfId and senderId becomes 1. Example: selfId 42 gives recipient_id 42 and senderId 1.
        // In the event handler this object is the field, so the change persists.
        if (messageById.senderId == selfId && messageById.recipients != null && messageById.recipients.size == 1 && messageById.recipients[0].recipient_id == 1L) {
            messageById.recipients[0].let { messageById.sender = it.recipient
                it.recipient_id = selfId
                messageById.senderId = 1 }
        }
        senderTextView.text = messageById.sender
        if (this.messageById.date == null) {
            getView()?.findViewById<View>(R.id.labelDate)?.visibility = View.GONE
            getView()?.findViewById<View>(R.id.txtDate)?.visibility = View.GONE
            crashlytics.log("MessageFragment: User receive a null date. Date display is hidden.")
        } else {
            (getView()?.findViewById<View>(R.id.txtDate) as TextView).setText(DateFormat.getDateTimeInstance(
                    DateFormat.MEDIUM, DateFormat.SHORT).format(
                    this.messageById.date))
        }
        // Incoming branch. It sends the read syncs, hides the sender-side statistics and sets up
        // acknowledgement and feedback for the receiving user.
        if (isUserRecipient(messageById)) {
            if (isReminder) doDataSync(RenvevikService.BACKGROUND_TASK_MARK_REMINDER_READ, bundle)
            // Read-sync requests are capped at maxReadTries per fragment instance. resetView runs
            // again on every successful details event, and without the cap each event would resend
            // BACKGROUND_TASK_MARK_MESSAGE_READ while the message is still stored as unread.
            if (!messageById.read && maxReadTries > 0) {
                doDataSync(RenvevikService.BACKGROUND_TASK_MARK_MESSAGE_READ, bundle)
                --maxReadTries
            }
            // Hide recipients
            if (!isRelative && !isStudent) {
                recipientTextView.visibility = View.GONE
                labelRecipientTextView.visibility = View.GONE
            }
            readingConfirmationTextView.visibility = View.GONE
            seenByRecipientTextView.visibility = View.GONE
            labelExcusedTextView.visibility = View.GONE
            excusedTextView.visibility = View.GONE
            labelFinalBisTextView.visibility = View.GONE
            finalBisTextView.visibility = View.GONE
            checkIfAcknowledged(messageById.acknowledgementRequested, messageById.acknowledged)
            // Students get no answer summary. Other receivers get the counters, which
            // checkIfFeedbackGiven below may replace with their own answer.
            if (isStudent) {
                // Hide feedback view for student role
                hideFeedbackViews()
            } else {
                showCountersOfFeedbackMessagesIfExists(messageById)
            }
            // A user listed as a CC never gets checkIfFeedbackGiven, so the feedback button stays
            // disabled and the list keeps what the counters set.
            val isCCs = messageById.ccs.any { cc -> cc.person_id == selfId }
            if (isCCs) {
                // User is receive message in CCs
                feedbackButton.isEnabled = false
            } else {
                // User is just a user
                feedbackButton.isEnabled = messageById.adultCanAnswer
                // The button is first enabled by adultCanAnswer. checkIfFeedbackGiven then
                // disables it if feedback was already given, or if adultCanAnswer is false.
                checkIfFeedbackGiven(messageById.feedbackMode, messageById.feedbackGiven, isCCs || !messageById.adultCanAnswer)
            }
        } else {
            // Outgoing branch: the same read-sync budget, then the statistics a sender sees
            // (reminder, confirmations, feedback, seen counts, absence state).
            if (!messageById.read && maxReadTries > 0) {
                doDataSync(RenvevikService.BACKGROUND_TASK_MARK_MESSAGE_READ, bundle)
                --maxReadTries
            }
            if (isTeacherOrAdmin) {
                // When a reminder can be sent, its button replaces the feedback and
                // acknowledgement buttons. Otherwise those two are shown, but both are disabled a
                // few lines below.
                if (checkReminderButtonVisibility(messageById)) {
                    reminderButton.visibility = View.VISIBLE
                    reminderButton.setOnClickListener { v: View? ->
                        val messageReminderDialog = MessageReminderDialog { sendReminder() }
                        messageReminderDialog.show(requireFragmentManager(), "MessageReminderDialog")
                    }
                    feedbackButton.visibility = View.GONE
                    acknowledgementButton.visibility = View.GONE
                } else {
                    feedbackButton.visibility = View.VISIBLE
                    acknowledgementButton.visibility = View.VISIBLE
                    reminderButton.visibility = View.GONE
                    reminderButton.isEnabled = false
                }
            }

            /* create recipients reading confirmation list */
            if (messageById.acknowledgementRequested) {
                createAcknowledgedRecipientsList(messageById.recipients)
            } else readingConfirmationTextView.visibility = View.GONE
            /* Create feedback list */
            if (isAnyFeedback(messageById)) {
                createFeedbackList(messageById.feedbackMode, messageById.recipients)
            }
            acknowledgementButton.isEnabled = false
            feedbackButton.isEnabled = false
            labelExcusedTextView.visibility = View.GONE
            excusedTextView.visibility = View.GONE
            labelFinalBisTextView.visibility = View.GONE
            finalBisTextView.visibility = View.GONE
            seenTextView.visibility = View.VISIBLE
            labelSeenTextView.visibility = View.VISIBLE
            // The header string followed by one line break, so the names appended below start on
            // their own line.
            seenPersonListText = ("""
                ${getString(R.string.not_seen_by)}
                
                """.trimIndent())
            val seenPersons: MutableList<String> = LinkedList()
            var seenCounter = 0
            var unseenCounter = 0
            // create seen person list
            for (personFields in messageById.recipients) {
                var seen = false
                for (adultFields in messageById.readBy) {
                    if (adultFields.person_id == personFields.recipient_id) {
                        seen = true
                        break
                    }
                }
                if (seen) {
                    seenCounter++
                } else {
                    unseenCounter++
                    var name = personFields.format_name
                    if (name == null) name = ""
                    seenPersons.add(name)
                }
            }
            // Sorts by the text after the first space (the whole name when there is no space or it
            // is at index 0), with a trailing space added, ignoring case. For example, "x Beta"
            // and "y Alpha" compare as "Beta " and "Alpha ", so "y Alpha" comes first.
            Collections.sort(seenPersons) { s1: String, s2: String ->
                var d1: String? = s1
                val pI = s1.indexOf(" ")
                if (pI > 0) {
                    d1 = s1.substring(pI + 1)
                }
                d1 += " "
                var d2: String? = s2
                val pJ = s2.indexOf(" ")
                if (pJ > 0) {
                    d2 = s2.substring(pJ + 1)
                }
                d2 += " "
                d1.compareTo(d2, ignoreCase = true)
            }
            seenPersonListText += StringUtils.join(seenPersons, '\n')
            // For example, 4 recipients with 3 found in readBy give "3 <yes> / 1 <no>".
            seenShortText = String.format(Locale.getDefault(), SEEN_SHORT_STRING_FORMAT,
                    seenCounter, getString(R.string.yes),
                    unseenCounter, getString(R.string.no))
            seenTextView.text = seenShortText
            isSeenShowingFull = false
            if (messageById.acknowledgementRequested) {
                acknowledgedTextView.visibility = View.VISIBLE
                labelAcknowledgedTextView.visibility = View.VISIBLE
                // For example, 5 recipients with 2 acknowledged give "2 <yes> / 3 <no>".
                var acknowledgments = 0
                for (rf in messageById.recipients) {
                    if (rf.acknowledged) acknowledgments++
                }
                acknowledgedTextView.text = String.format(Locale.getDefault(), SEEN_SHORT_STRING_FORMAT,
                        acknowledgments, getString(R.string.yes),
                        messageById.recipients.size - acknowledgments, getString(R.string.no))
            }
            seenByRecipientTextView.visibility = View.GONE
            var seenString = StringBuilder()
            // Only types "S" and "M" build the seen-by text from the first recipient and the CCs,
            // and only they show the excused fields here.
            if (messageById.type == "S" || messageById.type == "M") {
                // check if message was seen by teacher as recipient
                if (messageById.recipients.size > 0) {
                    // Only the first recipient is checked. The "paedagoge_hack" config key only
                    // chooses which of two seen-by strings is used.
                    val teacherId = messageById.recipients[0].recipient_id
                    for (adultFields in messageById.readBy) {
                        if (adultFields.person_id == teacherId) {
                            seenString = if (db.config.containsKey("paedagoge_hack")) StringBuilder(getString(R.string.message_seen_by_paedagogue)) else StringBuilder(getString(R.string.message_seen_by_teacher))
                        }
                    }
                }
                // check if message was seen by admin as CC
                if (messageById.ccs.size > 0) {
                    // Runs only when at least one CC is flagged as admin. The read check then uses
                    // the first CC's person id.
                    var isAdmin = false
                    for (ccsFields in messageById.ccs) {
                        if (ccsFields.isAdmin) {
                            isAdmin = true
                            break
                        }
                    }
                    if (isAdmin) {
                        val ccId = messageById.ccs[0].person_id
                        for (adultFields in messageById.readBy) {
                            if (adultFields.person_id == ccId) {
                                if (seenString.length > 0) {
                                    seenString.append("\n")
                                }
                                seenString.append(getString(R.string.message_seen_by_admin))
                            }
                        }
                    }
                }
                // The same excused and finalBis fields are also filled by
                // checkAbsenceButtonVisibility for type "S".
                if (messageById.excused != null) {
                    // add person who closed this absence
                    labelExcusedTextView.visibility = View.VISIBLE
                    excusedTextView.visibility = View.VISIBLE
                    labelFinalBisTextView.visibility = View.VISIBLE
                    finalBisTextView.visibility = View.VISIBLE
                    val dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM)
                    finalBisTextView.text = dateFormat.format(messageById.finalBis)
                    excusedTextView.text = if (messageById.excused) getString(R.string.yes) else getString(R.string.no)
                }
                if (seenString.isNotEmpty()) {
                    seenByRecipientTextView.visibility = View.VISIBLE
                    seenByRecipientTextView.text = seenString.toString()
                }
            }
            // redefined message seen by person messages
            if (messageById.type == "E") {
                for (recipient in messageById.recipients) {
                    for (adult in messageById.readBy) {
                        if (adult.person_id == recipient.recipient_id) {
                            seenByRecipientTextView.visibility = View.VISIBLE
                            seenByRecipientTextView.setText(R.string.message_seen_by_parent)
                            break
                        }
                    }
                }
            }
        }

        // Reminder sent
        if (messageById.isReminder) reminderSentTextView.visibility = View.VISIBLE

        // Check the absence closing button visibility
        checkAbsenceButtonVisibility(messageById)

        // Show CCs to administration
        if (isTeacherOrAdmin) {
            // With no CCs the CC views keep their layout state. Otherwise the short and full texts
            // follow the same rule as the recipients: the first name plus a "show more" count.
            if (messageById.ccs.size > 0) {
                labelCCTextView.visibility = View.VISIBLE
                ccTextView.visibility = View.VISIBLE
                val ccs = ArrayList<String>()
                for (ccsFields in messageById.ccs) {
                    ccs.add(ccsFields.person)
                }
                fullCCText = StringUtils.join(ccs, "\n")
                shortCCText = (if (ccs.size == 1) ccs[0] else ccs[0] + " " + getString(R.string.recipients_show_more, ccs.size - 1))
                ccTextView.text = shortCCText
                isCCShowingFull = false
            }
        }
    }

    /**
     * Only a "M" message that has not been reminded qualifies. With acknowledgement requested, any
     * recipient without an acknowledgement qualifies it; otherwise any recipient missing from
     * readBy does. An empty recipient list always gives false.
     */
    private fun checkReminderButtonVisibility(messageById: DB.MessageFields): Boolean {
        val buttonCheckResult: Boolean
        buttonCheckResult = if (!messageById.reminded && messageById.type == "M") {
            if (messageById.acknowledgementRequested) {
                messageById.recipients.any { rf -> !rf.acknowledged }
            } else {
                messageById.recipients.any { rf ->
                    messageById.readBy.none { af ->
                        af.person_id == rf.recipient_id
                    }
                }
            }
        } else {
            false
        }
        return buttonCheckResult
    }

    private fun hideFeedbackViews() {
        answerTextView.visibility = View.GONE
        labelAnswerTextView.visibility = View.GONE
    }

    /**
     * The constant is on the left, so a null direction gives false.
     */
    private fun isUserRecipient(messageById: DB.MessageFields): Boolean {
        return DIRECTION_INCOMING == messageById.direction
    }


    /**
     * Hidden by default. For type "S" only teacher-like users see it, but its enabled state and
     * label are set for everyone. A null excused means the absence is still open; any value marks
     * it closed and shows excused yes/no and finalBis.
     */
    private fun checkAbsenceButtonVisibility(messageById: DB.MessageFields) {
        closeAbsenceButton.visibility = View.GONE
        if (messageById.type == "S") {
            if (isTeacherOrAdmin) closeAbsenceButton.visibility = View.VISIBLE
            if (messageById.excused == null) {
                closeAbsenceButton.setEnabled(true)
                closeAbsenceButton.setText(R.string.button_close_absence)
            } else {
                closeAbsenceButton.setEnabled(false)
                closeAbsenceButton.setText(R.string.button_absence_closed)
                labelExcusedTextView.visibility = View.VISIBLE
                excusedTextView.visibility = View.VISIBLE
                labelFinalBisTextView.visibility = View.VISIBLE
                finalBisTextView.visibility = View.VISIBLE
                val dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM)
                finalBisTextView.text = dateFormat.format(messageById.finalBis)
                excusedTextView.text = if (messageById.excused) getString(R.string.yes) else getString(R.string.no)
            }
        }
    }

    /**
     * Counts like createFeedbackList but always resets the adapter: when the guard fails it sets
     * an empty list, and the list view is hidden whenever no items were built.
     */
    private fun showCountersOfFeedbackMessagesIfExists(messageById: DB.MessageFields) {
        // create a list of recipients feedback
        val mode = messageById.feedbackMode
        val recipients = messageById.recipients
        val feedbackItems = LinkedList<FeedbackItem>()
        var yesCounter = 0
        var noCounter = 0
        if (mode != null && mode.isNotEmpty() && isAdded && recipients.isNotEmpty()) {
            for (curRecipient in recipients) {
                if (curRecipient.feedback == null) continue
                val feedbackItem = FeedbackItem()
                feedbackItem.author = curRecipient.recipient
                val feedback = curRecipient.feedback
                if (mode == "yesno") {
                    if (feedback == "yes") {
                        feedbackItem.message = getString(R.string.form_content_answer_yes)
                        yesCounter++
                    } else if (feedback == "no") {
                        feedbackItem.message = getString(R.string.form_content_answer_no)
                        noCounter++
                    }
                } else if (mode == "freetext") {
                    feedbackItem.message = feedback
                }
                feedbackItems.add(feedbackItem)
            }
            if (mode == "yesno") {
                val feedbackSummary = String.format(Locale.getDefault(), YES_NO_SUMMARY_STRING_FORMAT,
                        yesCounter, getString(R.string.yes),
                        noCounter, getString(R.string.no),
                        recipients.size - yesCounter - noCounter, getString(R.string.yesno_open))
                answerTextView.visibility = View.VISIBLE
                labelAnswerTextView.visibility = View.VISIBLE
                answerTextView.text = feedbackSummary
            }
        }
        feedbackAdapter.setData(feedbackItems)
        feedbackRecyclerView.visibility = if (feedbackItems.isEmpty()) View.GONE else View.VISIBLE
    }

    /**
     * True as soon as one recipient has non-null feedback; an empty recipient list gives false.
     */
    private fun isAnyFeedback(messageById: DB.MessageFields): Boolean {
        for (curRecipient in messageById.recipients) if (curRecipient.feedback != null) return true
        return false
    }

    /**
     * Disabling first blocks a second send. The outcome arrives later as MessageReminderSentEvent
     * and is shown as a toast.
     */
    internal fun sendReminder() {
        reminderButton.isEnabled = false
        if (listener != null) listener!!.sendReminder(messageId)
    }

    interface Listener {
        // Template method for translation to be implemented for Main Activity
        fun translateString(text: String?): String?
        fun deleteMessage(messageId: Long)
        fun openDocument(filePath: String, mimeType: String)
        fun openImageInImageViewer(filePath: String)
        fun openPDFinPDFViewer(filePath: String)
        /**
         * Receives the absence's from date and its to date, or the current time when there is
         * none, in that order.
         */
        fun openCloseAbsence(messageId: Long, minimumDate: Date, vonDate: Date)
        fun sendReminder(messageId: Long)
        fun onCreateNewHomework()
    }

    // Callback that receives the translated text on the main thread
    abstract inner class TranslationListener {
        /**
         * Called on the main thread; the text is null when there is no host listener or the
         * translation returned null.
         */
        abstract fun onTranslationReceived(translatedText: String?)
    }

    /**
     * The host context must implement Listener. The cast failure is rethrown as a
     * ClassCastException that names the context.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            listener = context as Listener
        } catch (e: ClassCastException) {
            throw ClassCastException("$context must implement MessageFragment.Listener")
        }
    }

    /**
     * Otto delivers events only to registered objects, so the subscriptions below receive nothing
     * while the fragment is paused.
     */
    override fun onResume() {
        super.onResume()
        // register Otto bus on resume again
        RenvevikApplication.bus.register(this)
        val filter = IntentFilter()
        filter.addAction("at.renvevik.update")
        filter.addCategory("at.renvevik.db")
    }

    /**
     * Balances the register call in onResume.
     */
    override fun onPause() {
        super.onPause()
        // unregister Otto bus on pause again
        RenvevikApplication.bus.unregister(this)
    }

    /**
     * Any details event is handled; only its success flag is read. On success the message is
     * reread by messageId, and the setup steps run before resetView, which may hide the recipient
     * views that setupRecipientsList has just filled.
     */
    @Subscribe
    fun onMessageDetailsReceivedEvent(event: RenvevikService.MessageDetailsReceivedEvent) {
        if (event.isSuccess) {
            messageById = db.getMessageById(messageId)
            setupRegardingStudentViews()
            setupMessageTypeViews()
            setupRecipientsList(messageById)
            checkForAttachments()
            initListeners()
            resetView(messageById)
            sendBroadcastViewRestored()
        } else {
            // The post-increment compares the old value: the 1st and 2nd failures (0 and 1) retry
            // with a toast, and the 3rd and later (2, 3, ...) show the dialog.
            if (failedDownloadAttempts++ < 2) {
                toastSh("Error. Retrying...")
                loadMessageDetails()
            } else {
                MaterialAlertDialogBuilder(requireContext())
                        .setTitle("Connection error")
                        .setMessage("Application is temporary unable to get message details from our server. Please try again")
                        .setPositiveButton("Retry") { dialog, which ->
                            loadMessageDetails();
                            dialog.dismiss()
                        }
                        .setNegativeButton("Cancel") { dialog, which ->
                            dialog.dismiss()
                        }
                        .create()
                        .show()
            }
        }
    }

    /**
     * A success with a pending answer appends it without an author and shows the list. A failure
     * with a pending answer re-enables the button but keeps submittedFeedback. With nothing
     * pending the event is ignored.
     */
    @Subscribe
    fun onRespondedToSendFeedbackEvent(event: MainActivity.RespondedToSendFeedbackEvent) {
        val isSuccess = event.isSuccess
        if (isSuccess && submittedFeedback != null) {
            val feedback = FeedbackItem()
            feedback.message = submittedFeedback
            feedbackAdapter.addItem(feedback)
            feedbackRecyclerView.visibility = View.VISIBLE
            submittedFeedback = null
        } else if (submittedFeedback != null) {
            feedbackButton.isEnabled = true
            // todo: make a toast with an error
        }
    }

    /**
     * Shows a toast for the result of sendReminder.
     */
    @Subscribe
    fun onMessageReminderSentEvent(event: MainActivity.MessageReminderSentEvent) {
        val result = event.result
        val text = if (result) getString(R.string.reminder_sending_success) else getString(R.string.reminder_sending_error)
        Toast.makeText(requireContext(), text, Toast.LENGTH_SHORT).show()
    }

    /**
     * Assigned in initViews. Every feedback method depends on that having run first.
     */
    private lateinit var feedbackRecyclerView: RecyclerView

    // Simple translation function to be called from the TranslateButton listener
    private fun translateText(text: String, txt: TextView?, view: View?, isHtml: Boolean) {
        view?.isEnabled = false // disable the translate Button while fetching data
        val executor = Executors.newSingleThreadExecutor()
        executor.execute {
            val translated = listener?.translateString(text)
            Handler(Looper.getMainLooper()).post { // Check if fragment is attached
                if (isAdded) { // Only update UI if fragment is attached
                    if (translated != null) {
                        if (!isHtml) {
                            txt?.text = translated
                        } else {
                            txt?.text = Html.fromHtml(translated, null, MyTagHandler())
                        }
                    }
                    view?.isEnabled = true
                }
            }
        }
        // shutdown lets the already submitted task finish, then ends the executor's thread.
        executor.shutdown()
    }

    /**
     * this.listener is the host's Listener, while the parameter receives the result. Unlike the
     * private overload, it does not check isAdded and always calls back, even with null.
     */
    fun translateText(text: String?, listener: TranslationListener) {
        val executor = Executors.newSingleThreadExecutor()
        executor.execute {
            val translated = this.listener?.translateString(text)
            Handler(Looper.getMainLooper()).post { // Communicate the result back to the caller via the listener
                listener.onTranslationReceived(translated)
            }
        }
        executor.shutdown()
    }

    private fun hideSickLeaveTo() {
        sickLeaveToTextView.visibility = View.GONE
        labelSickLeaveToTextView.visibility = View.GONE
    }

    private fun hideSickLeaveFrom() {
        sickLeaveFromTextView.visibility = View.GONE
        labelSickLeaveFromTextView.visibility = View.GONE
    }

    /**
     * Hides the reason together with both dates, for every type other than "S".
     */
    private fun hideSickLeaveExclusive() {
        labelSickLeaveReasonTextView.visibility = View.GONE
        sickLeaveReasonTextView.visibility = View.GONE
        hideSickLeaveFrom()
        hideSickLeaveTo()
    }

    /**
     * Re-enables the trash button that the delete confirmation disabled.
     */
    override fun onMessageDeletionError() {
        trashButton.isEnabled = true
    }

    /**
     * Replaces the whole feedback list with one item that has no author.
     */
    private fun displayFeedbackFromString(feedbackTerm: CharSequence) {
        val feedback = FeedbackItem()
        feedback.message = feedbackTerm

        feedbackAdapter.setData(listOf(feedback))
    }

    /**
     * Translates whatever the adapter currently shows. This fragment is both the translator
     * (through translateString) and the receiver of the result list.
     */
    private fun translateFeedback() {
        val translator = FeedbackTranslator()
        translator.setData(feedbackAdapter.feedback)
        translator.listener = this
        translator.translator = this
        translator.translate()
    }

    /**
     * The translated list replaces the adapter's content in full.
     */
    override fun onTranslationReceived(translatedData: List<FeedbackItem>) {
        feedbackAdapter.setData(translatedData)
    }


    /**
     * Stores the text for onRespondedToSendFeedbackEvent and disables the button until the
     * response arrives. The parameter messageId, not the field, goes into the request.
     */
    internal fun sendFeedback(messageId: Long, feedback: String) {
        submittedFeedback = feedback
        val bundle = Bundle()
        bundle.putLong("messageId", messageId)
        bundle.putString("feedback", submittedFeedback)
        feedbackButton.isEnabled = false
        doDataSync(RenvevikService.BACKGROUND_TASK_GIVE_MESSAGE_FEEDBACK, bundle)
    }
}
