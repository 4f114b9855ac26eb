/*
 * Shows the homework list and lets the user open or save homework attachments. onAttach stores the
 * hosting activity as the listener, and onCreate loads the database, role, user id and date
 * format. After that, onViewReady builds the views and adapter and asks MainActivity to run the
 * homework sync. Results arrive as Otto bus events, one kind for parents and one for teachers, and
 * are handled only while the fragment is registered between onResume and onPause. Each handler
 * groups homework into named sections and hands them to the adapter. Saving an attachment queues
 * it in a shared list and opens a folder picker, whose result copies the files on a background
 * thread.
 */
package at.renvevik.mvp.ui.homework

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Html
import android.view.View
import android.widget.TextView

import androidx.activity.result.contract.ActivityResultContracts
import androidx.documentfile.provider.DocumentFile
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import at.renvevik.MainActivity
import at.renvevik.R
import at.renvevik.RenvevikApplication
import at.renvevik.core.AppConfiguration
import at.renvevik.db.DB
import at.renvevik.extensions.toastSh
import at.renvevik.model.Person
import at.renvevik.mvp.ui.homework.adapter.HomeworkItemsAdapter
import at.renvevik.mvp.ui.message.details.MessageDetailsFragment
import at.renvevik.presentation.core.BaseFragment
import at.renvevik.services.RenvevikService
import at.renvevik.ui.messages.interfaces.AttachmentReceivedOnItemClickListener
import at.renvevik.util.Utils

import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.squareup.otto.Subscribe

import fi.iki.kuitsi.listtest.MyTagHandler

import java.io.File
import java.io.IOException
import java.text.DateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

import org.apache.commons.io.IOUtils

class HomeworkListFragment: BaseFragment(R.layout.fragment_homework_list, true)  {
    private lateinit var db: DB

    /**
     * Read once in onCreate. When true, sections built by getHomeworkListByName are stored with an
     * empty name, so their headers stay blank.
     */
    private var isStudent = false
    /**
     * The signed-in user's id. The parent handler compares it with each responder id to decide
     * whether this user still has to answer.
     */
    private var selfId = 0L

    private lateinit var dateFormat: DateFormat
    private lateinit var listener: MessageDetailsFragment.Listener
    private lateinit var listEmptyView: TextView

    private lateinit var recyclerView: RecyclerView
    private lateinit var adapter: HomeworkItemsAdapter

    /**
     * Holds the batch of attachments for the next folder pick. Both save callbacks clear it before
     * filling it, so a new click replaces any earlier, unsaved batch rather than adding to it.
     */
    private val attachmentsForSaving: MutableList<DB.AttachmentFields> = mutableListOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // initViews and the event handlers read db, selfId and dateFormat, and onCreate runs
        // before onViewReady, so these fields are set before they are used.
        db = DB.getInstance(activity)
        isStudent = db.userRoles.contains("student")
        val preferences = AppConfiguration(requireContext())
        selfId = preferences.getLong("user_id")
        dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM)
        // Due dates are formatted in UTC rather than the device zone, so the displayed day is the
        // UTC calendar day of the due instant.
        dateFormat.timeZone = TimeZone.getTimeZone("UTC")
    }

    override fun onViewReady(inflatedView: View, savedInstanceState: Bundle?) {
        // initViews must come first because setupAdapters assigns the adapter to recyclerView,
        // which initViews looks up.
        initViews(inflatedView)
        setupAdapters()
        sendBroadcastViewRestored()
        getHomeworkData()
    }

    private fun initViews(parent: View) {
        val roles = db.userRoles
        // && binds tighter than ||, so a teacher always gets the add button. Administration gets
        // it only when headed_comm_groups_size is above 0, for example 2 shows it and 0 hides it.
        if (roles.contains("teacher") || roles.contains("administration") && AppConfiguration(parent.context).getInt("headed_comm_groups_size", 0) > 0) {
            val fab = parent.findViewById<FloatingActionButton>(R.id.btnAddHomework)
            fab.visibility = View.VISIBLE
            fab.setOnClickListener {
                // listener was set in onAttach, which runs before any view exists, so it is
                // available when the button is clicked.
                listener.onCreateNewHomework()
            }
        }

        recyclerView = parent.findViewById(R.id.recyclerView)
        listEmptyView = parent.findViewById(R.id.txtListEmpty)
        recyclerView.layoutManager = LinearLayoutManager(parent.context)

    }

    private fun setupAdapters() {
        adapter = HomeworkItemsAdapter(
            { homeworkListItem: HomeworkListItem, _ ->
                respondToHomework(homeworkListItem)
            },
            object : AttachmentReceivedOnItemClickListener<DB.AttachmentFields> {
                // Saves a single attachment: the batch is reset to this one item before the picker
                // opens.
                override fun onSaveClick(attachment: DB.AttachmentFields, position: Int) {
                    attachmentsForSaving.clear()
                    attachmentsForSaving.add(attachment)
                    // null gives the picker no starting folder. The chosen tree URI comes back
                    // through openDocumentTreeLauncher's callback.
                    openDocumentTreeLauncher.launch(null)
                }
                override fun onItemClick(attachment: DB.AttachmentFields, position: Int) {
                    // This private-storage path is built the same way as in saveFilesToDirectory.
                    // Both places must agree so that opening and saving read the same local copy.
                    val filename = Utils.getStorageRoot(activity, Utils.STORAGE_PRIVATE) + File.separator + Utils.getUniqueFilename(attachment.filename, attachment.id)
                    // The when has no else branch, so any MIME type outside images, PDF and the
                    // four Word/Excel types does nothing on tap.
                    when {
                        attachment.mimeType.startsWith("image/") -> {
                            listener.openImageInImageViewer(filename)
                        }
                        attachment.mimeType == "application/pdf" -> {
                            listener.openPDFinPDFViewer(filename)
                        }
                        attachment.mimeType == "application/msword" ||
                                attachment.mimeType == "application/vnd.openxmlformats-officedocument.wordprocessingml.document" ||
                                attachment.mimeType == "application/vnd.ms-excel" ||
                                attachment.mimeType == "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet" -> {
                            listener.openDocument(filename, attachment.mimeType)
                        }
                    }
                }
            },
            { attachmentList: ArrayList<DB.AttachmentFields>, _ ->
                attachmentsForSaving.clear()
                // Saves a whole attachment list at once: the batch is replaced by every attachment
                // passed in, then the same picker is launched.
                attachmentsForSaving.addAll(attachmentList as Collection<DB.AttachmentFields>)
                openDocumentTreeLauncher.launch(null)
            }
        )
        recyclerView.adapter = adapter
    }

    private fun respondToHomework(homeworkListItem: HomeworkListItem) {
        val bundle = Bundle()
        // The sync task receives only the homework id. respondToHomework does not change the list
        // itself.
        bundle.putLong("homeworkId", homeworkListItem.homeworkId)
        (requireActivity() as MainActivity).doDataSyncTask(RenvevikService.BACKGROUND_TASK_RESPOND_TO_HOMEWORK, bundle)
    }


    /**
     * This is registered as a property initializer, so the registration exists before the fragment
     * is created. A null URI means the picker was dismissed, which only shows a toast.
     */
    private val openDocumentTreeLauncher = registerForActivityResult(ActivityResultContracts.OpenDocumentTree()) { uri: Uri? ->
        if (uri != null) {
            saveFilesToDirectory(uri)
        } else {
            toastSh(getString(R.string.cancelled_by_user))
        }
    }

    private fun saveFilesToDirectory(directoryUri: Uri) {
        // Copied and cleared here on the UI thread, so a later picker result saves only what the
        // next click queues.
        val attachments = attachmentsForSaving.toList()
        attachmentsForSaving.clear()
        // The copy runs off the UI thread. Every toast is posted back with
        // activity?.runOnUiThread, so it is dropped when no activity is attached.
        Thread {
            val contentResolver = requireContext().contentResolver

            var fileCount = 0
            // fileCount counts completed copies, and any failure clears success. For example, if
            // three attachments are queued and one fails, the user sees only the error toast, not
            // "2 files saved".
            var success = true

            attachments.forEach {
                val directory = DocumentFile.fromTreeUri(requireContext(), directoryUri)
                // If the tree or the new file cannot be created, documentFile is null. That
                // attachment is then skipped without changing fileCount or success.
                val documentFile = directory?.createFile(it.mimeType, it.filename)
                val filename = Utils.getStorageRoot(requireContext(), Utils.STORAGE_PRIVATE) + File.separator + Utils.getUniqueFilename(it.filename, it.id)
                if (documentFile != null) {
                    try {

                        val uri = documentFile.uri
                        val outputStream = contentResolver.openOutputStream(uri)

                        // A null stream from the resolver is reported with code HLF-002 and marks
                        // the whole batch as failed.
                        if (outputStream == null) {
                            success = false
                            activity?.runOnUiThread {
                                toastSh(getString(R.string.error_with_code, "HLF-002"))
                            }
                            // Skips to the next attachment. Because this never falls through,
                            // outputStream is treated as non-null in the use block below.
                            return@forEach
                        }

                        // use closes both streams even when the copy throws. IOUtils.toByteArray
                        // reads the whole local file into memory before it is written out.
                        outputStream.use { outputStreamResolved ->
                            contentResolver.openInputStream(Uri.fromFile(File(filename))).use { inputStreamResolved ->
                                outputStreamResolved.write(IOUtils.toByteArray(inputStreamResolved))
                                // The count rises only after the write returns, so a file whose
                                // write throws is not counted.
                                fileCount++
                            }
                        }
                    } catch (ex: IOException) {
                        // Any IOException from opening, reading or writing lands here and is shown
                        // with code HLF-003. The loop then continues with the next attachment.
                        ex.printStackTrace()
                        activity?.runOnUiThread {
                            toastSh(getString(R.string.error_with_code, "HLF-003"))
                        }
                        success = false
                    }
                }
            }
            // The summary toast appears only when no attachment failed. It is also shown when
            // fileCount is 0, for example when every createFile returned null.
            activity?.runOnUiThread {
                if (success) {
                    toastSh(getString(R.string.x_files_saved, fileCount))
                }
            }
        }.start()

    }

    private fun sendBroadcastViewRestored() {
        //sending the view restored broadcast
        val intent = Intent()
        intent.addCategory("at.renvevik.menu")
        intent.action = "at.renvevik.menu.update"
        intent.putExtra("menuItem", 4)
        // Only local receivers whose filter matches this action and category get the intent,
        // together with the menuItem extra.
        LocalBroadcastManager.getInstance(requireContext()).sendBroadcast(intent)
    }

    private fun getHomeworkData() {
        (requireActivity() as MainActivity).doDataSyncTask(RenvevikService.BACKGROUND_TASK_SYNC_HOMEWORK, null)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        try {
            // A host that does not implement MessageDetailsFragment.Listener fails here at attach
            // time instead of at the first click.
            listener = context as MessageDetailsFragment.Listener
        } catch (e: ClassCastException) {
            throw ClassCastException("$context must implement HomeworkListFragment.Listener")
        }
    }

    override fun onResume() {
        super.onResume()
        // Registration is paired with onPause, so bus events posted while the fragment is paused
        // or stopped are not delivered to it.
        RenvevikApplication.bus.register(this)
    }

    override fun onPause() {
        super.onPause()
        RenvevikApplication.bus.unregister(this)
    }

    override fun onStop() {
        super.onStop()

        // Highlights are removed and the closed event is posted each time the fragment stops,
        // including when the user only leaves the screen for a while.
        db.removeHomeworkHighlights()
        RenvevikApplication.bus.post(HomeworkClosedEvent())
    }

    /**
     * Has no members and is used only as the event type posted on the bus in onStop.
     */
    inner class HomeworkClosedEvent

    @Subscribe
    fun onParentHomeworkListReceived(event: RenvevikService.ParentHomeworkEvent) {
        val homeWorkItemList = arrayListOf<HomeworkItem>()
        val data = event.data

        for ((performerId, value) in data) {
            for (homeWork in value.sorted()) {
                // The section key is the performer's first name, so two children with the same
                // first name end up in one section.
                val firstName = db.getPerson(performerId).firstName
                val answerNeeded = homeWork.isResponseRequested
                // Starts as true and becomes false if any response was made by selfId. For
                // example, responses from ids 7 and 12 with selfId 12 give false. No responses at
                // all leave it true.
                var answerRequested = true

                homeWork.responses?.let {
                    for(homeworkResponse in it) {
                        if (homeworkResponse.responder.id == selfId)
                            answerRequested = false
                    }
                }


                val setDateTime = Date(homeWork.due.time)

                // Looks up or creates the section for this name inside homeWorkItemList, and the
                // item is appended to that section's list.
                val homeworkListItems = getHomeworkListByName(firstName, homeWorkItemList)
                homeworkListItems.add(HomeworkListItem(
                        homeWork.id, false,firstName,
                        answerNeeded, answerRequested, false,
                        Utils.formatPersonName(homeWork.owner as Person),
                        Html.fromHtml(getString(R.string.homework_due) + " " + dateFormat.format(setDateTime)).toString(),
                        null, null, Utils.trim(Html.fromHtml(homeWork.text, null, MyTagHandler())).toString(),
                        homeWork.attachmentList
                ))
            }
        }

        // The empty view shows only when this batch and the adapter are both empty. If the adapter
        // already holds items, the batch, even an empty one, is passed to addData.
        if (homeWorkItemList.isEmpty() && adapter.itemCount == 0) {
            listEmptyView.visibility = View.VISIBLE
            recyclerView.visibility = View.GONE
        } else {
            listEmptyView.visibility = View.GONE
            recyclerView.visibility = View.VISIBLE
            adapter.addData(homeWorkItemList)
        }
    }


    @Subscribe
    fun onTeacherHomeworkListReceived(event: RenvevikService.TeacherHomeworkEvent) {
        val homeWorkItemList = arrayListOf<HomeworkItem>()

        for (homeWorksResult in event.data) {
            // Each result carries its homework plus responders and nonResponders maps keyed by
            // homework id.
            for (homeWork in homeWorksResult.homework.sorted()) {
                val setDateTime = Date(homeWork.due.time)
                var sbResponded = StringBuilder()
                var sbNotResponded = StringBuilder()
                var answerState: String? = null

                // Responders are sorted by first name, ignoring case, and rendered as an HTML
                // list. Two responders give, for example, <ul><li>Ana Li (Parents: Bo Li, Cy
                // Li)</li><li>Ben Ox</li></ul>. A missing map entry leaves sbResponded empty.
                homeWorksResult.responders[homeWork.id]?.sortedWith { t1, t2 -> t1.student.firstname.lowercase().compareTo(t2.student.firstname.lowercase()) }?.let {
                    sbResponded = StringBuilder(when {
                        it.isNotEmpty() -> "<ul>"
                        else -> ""
                    })
                    for (homeworkResponse in it) {
                        sbResponded.append("<li>").append(homeworkResponse.student.firstname).append(" ").append(homeworkResponse.student.lastname)
                        if (homeworkResponse.student.relatives.size > 0) {
                            sbResponded.append(" (").append(getString(R.string.parents)).append(": ")
                            for (a in homeworkResponse.student.relatives)
                                sbResponded.append(a.firstname).append(" ").append(a.lastname).append(", ")
                            if (homeworkResponse.student.relatives.size > 0)
                                // Drops the trailing ", " after the last parent. For example, "Bo
                                // Li, Cy Li, " becomes "Bo Li, Cy Li" before the closing
                                // parenthesis is added.
                                sbResponded = StringBuilder(sbResponded.substring(0, sbResponded.length - 2)) //remove last ", "
                            sbResponded.append(")")
                        }
                        sbResponded.append("</li>")
                    }
                    sbResponded.append(when {
                        it.isNotEmpty() -> "</ul>"
                        else -> ""
                    })
                }
                // Builds the same list markup for students who have not responded, sorted by first
                // name without regard to case.
                homeWorksResult.nonResponders[homeWork.id]?.sortedWith { t1, t2 ->
                    t1.firstname.lowercase().compareTo(t2.firstname.lowercase()) }?.let {
                    sbNotResponded = StringBuilder(when {
                        it.isNotEmpty() -> "<ul>"
                        else -> ""
                    })
                    for (student in it) {
                        sbNotResponded.append("<li>").append(student.firstname).append(" ").append(student.lastname)
                        if (student.relatives.size > 0) {
                            sbNotResponded.append(" (").append(getString(R.string.parents)).append(": ")
                            for (a in student.relatives)
                                sbNotResponded.append(a.firstname).append(" ").append(a.lastname).append(", ")
                            if (student.relatives.size > 0)
                                sbNotResponded = StringBuilder(sbNotResponded.substring(0, sbNotResponded.length - 2)) //remove last ", "
                            sbNotResponded.append(")")
                        }
                        sbNotResponded.append("</li>")
                    }
                    sbNotResponded.append(when {
                        it.isNotEmpty() -> "</ul>"
                        else -> ""
                    })
                }

                // The count text is produced only when both maps have an entry for this homework.
                // For example, 3 responders and 5 non-responders give "3/5". If either entry is
                // missing, answerState stays null.
                if (homeWorksResult.responders[homeWork.id] != null && homeWorksResult.nonResponders[homeWork.id] != null) {
                    answerState = String.format(Locale.getDefault(), "%d/%d",
                            homeWorksResult.responders[homeWork.id]?.size,
                            homeWorksResult.nonResponders[homeWork.id]?.size)
                }


                // Each group adds its underlined heading only when its list is non-empty. An empty
                // list adds nothing, because its builder starts as "" rather than "<ul>".
                var answerText: String = ""
                if (sbResponded.isNotEmpty()) {
                    answerText = "<u>" + getString(R.string.homework_responded) + "</u>:"
                    answerText += sbResponded
                }
                if (sbNotResponded.isNotEmpty()) {
                    answerText += "<u>" + getString(R.string.homework_not_responded) + "</u>:"
                    answerText += sbNotResponded
                }


                val returnedQuery = homeWork.communicationGroup
                // Homework without a communication group is skipped and never shown. The group
                // name becomes the section key.
                if (returnedQuery != null) {
                    val groupName = returnedQuery.name
                    val homeworkListItems = getHomeworkListByName(groupName, homeWorkItemList)
                    // Unlike parent items, this passes homework.isResponseRequested in the sixth
                    // argument, not false. It also fills the two slots that parent items leave
                    // null with the rendered response text and answerState.
                    homeworkListItems.add(HomeworkListItem(
                            homeWork.id, false, groupName,
                            false, false, homeWork.isResponseRequested,
                            Utils.formatPersonName(homeWork.owner as Person),
                            Html.fromHtml(getString(R.string.homework_due) + " " + dateFormat.format(setDateTime)).toString(),
                            Utils.trim(Html.fromHtml(answerText, null, MyTagHandler())).toString(),
                            answerState, Utils.trim(Html.fromHtml(homeWork.text, null, MyTagHandler())).toString(),
                            homeWork.attachmentList
                    ))
                }
            }
        }

        if (homeWorkItemList.isEmpty() && adapter.itemCount == 0) {
            listEmptyView.visibility = View.VISIBLE
            recyclerView.visibility = View.GONE
        } else {
            listEmptyView.visibility = View.GONE
            recyclerView.visibility = View.VISIBLE
            adapter.addData(homeWorkItemList)
        }
    }

    /**
     * Does a linear search on the stored section name and returns the existing list object, so the
     * caller's add goes into that section. If no section matches, a new one is appended to
     * homeWorkItemList and its list is returned.
     */
    private fun getHomeworkListByName(name: String, homeWorkItemList: MutableList<HomeworkItem>): MutableList<HomeworkListItem> {
        if (homeWorkItemList.isNotEmpty()) {
            for (homeworkItem in homeWorkItemList) {
                if (homeworkItem.name == name)
                    return homeworkItem.itemList as MutableList
            }
        }

        val items = mutableListOf<HomeworkListItem>()
        // For students the section is stored with an empty name, so no header text is shown.
        homeWorkItemList.add(HomeworkItem(if (isStudent) "" else name, items, false))
        return items
    }

    companion object {
        const val TAG = "HomeworkListFragment"
        private const val REQUEST_CODE_WRITE_EXTERNAL_STORAGE = 5
    }
}
