/*
 * Shows the lists screen by asking the hosting MainActivity to sync lists, then turning the parent
 * or teacher list data that arrives on the application's event bus into ListsListItem rows with
 * option tables for ListsListAdapter. Adapter callbacks either open an attachment through the
 * host's viewers, queue attachments and ask the user for a target directory, or start a
 * list-option response as a background task whose completion event updates the matching row.
 * Saving copies the privately stored attachment files into the chosen document tree on a worker
 * thread. Bus events are only received between onResume and onPause, and onStop clears list
 * highlights in DB and posts a ListsClosedEvent.
 */
package at.renvevik.ui.lists

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Html
import android.text.Spanned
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
import at.renvevik.db.DB
import at.renvevik.extensions.toastSh
import at.renvevik.model.List
import at.renvevik.model.ListOption
import at.renvevik.mvp.ui.message.details.MessageDetailsFragment
import at.renvevik.presentation.core.BaseFragment
import at.renvevik.services.RenvevikService
import at.renvevik.ui.lists.adapters.ListsListAdapter
import at.renvevik.ui.lists.adapters.ListsListItem
import at.renvevik.ui.lists.adapters.ListsTableItem
import at.renvevik.ui.lists.interfaces.OnListsParentItemClickListener
import at.renvevik.ui.messages.interfaces.AttachmentReceivedOnItemClickListener
import at.renvevik.util.Utils

import com.squareup.otto.Subscribe

import java.io.File
import java.io.IOException
import java.text.DateFormat
import java.util.TimeZone

import org.apache.commons.io.IOUtils

/**
 * The host must implement MessageDetailsFragment.Listener, which onAttach checks, and must be a
 * MainActivity, because sync and response tasks are started through a cast to it.
 */
class ListsListFragment : BaseFragment(R.layout.fragment_lists_list, true) {

    private lateinit var db: DB
    /**
     * Set once in onCreate from the DB user roles; when true, parent rows get an empty name
     * instead of the person's first name.
     */
    private var isStudent = false

    /**
     * A default-style date formatter fixed to UTC, so a deadline shows its UTC calendar date
     * whatever the device time zone is.
     */
    private lateinit var dateFormat: DateFormat
    private lateinit var recyclerView: RecyclerView
    /**
     * Both views are nullable, but the bus handlers dereference them with !!, so they rely on the
     * view being set up before list events arrive.
     */
    private var listAdapter: ListsListAdapter? = null
    private var listEmptyView: TextView? = null

    /**
     * Holds the attachments waiting for the user to pick a directory; each save request replaces
     * its contents, and saveFilesToDirectory copies it and then empties it.
     */
    private val attachmentsForSaving = mutableListOf<DB.AttachmentFields>()
    /**
     * Registered as a property initializer so registration happens before the fragment is created,
     * as the Activity Result API requires; a null Uri means the picker was dismissed.
     */
    private val openDocumentTreeLauncher = registerForActivityResult(ActivityResultContracts.OpenDocumentTree()) { directoryUri: Uri? ->
        if (directoryUri != null) {
            this.saveFilesToDirectory(directoryUri)
        } else {
            toastSh(getString(R.string.cancelled_by_user))
        }
    }

    /**
     * Set in onAttach from the host context and used only to open attachments in the host's
     * viewers.
     */
    private var listener: MessageDetailsFragment.Listener? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        this.db = DB.getInstance(activity)
        this.isStudent = db.userRoles.contains(RESPONDER_TYPE_STUDENT)

        this.dateFormat = DateFormat.getDateInstance(DateFormat.DEFAULT)
        this.dateFormat.timeZone = TimeZone.getTimeZone("UTC");

        setHasOptionsMenu(true)
        // Sent on every creation of the fragment, before super.onCreate has run.
        this.sendBroadcastViewRestored()

        super.onCreate(savedInstanceState)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            // A host that is not a Listener fails here at once, with TAG in the message, rather
            // than later on a null listener.
            listener = context as MessageDetailsFragment.Listener
        } catch (e: java.lang.ClassCastException) {
            throw ClassCastException("context must implement $TAG.Listener")
        }
    }

    /**
     * The adapter is in place before the sync is requested, so result events always have an
     * adapter to fill.
     */
    override fun onViewReady(inflatedView: View, args: Bundle?) {
        this.initViews(inflatedView)
        this.setupAdapters()
        this.getListsData()
    }

    private fun initViews(parent: View) {
        this.recyclerView = parent.findViewById(R.id.recyclerView)
        this.listEmptyView = parent.findViewById<TextView?>(R.id.txtListEmpty)

        this.recyclerView.layoutManager = LinearLayoutManager(parent.context)
    }

    private fun setupAdapters() {
        // The adapter gets three callbacks: one for single attachments (save or open), a lambda
        // for saving several attachments, and one for clicks on option rows.
        this.listAdapter = ListsListAdapter(object : AttachmentReceivedOnItemClickListener<DB.AttachmentFields> {
            override fun onSaveClick(item: DB.AttachmentFields, position: Int) {
                attachmentsForSaving.clear()
                attachmentsForSaving.add(item)
                openDocumentTreeLauncher.launch(null)
            }
            override fun onItemClick(item: DB.AttachmentFields, position: Int) {
                // This path is built the same way as in saveFilesToDirectory, so the attachment is
                // expected to be stored already in private storage under its unique filename.
                val path = Utils.getStorageRoot(activity, Utils.STORAGE_PRIVATE) + File.separator + Utils.getUniqueFilename(item.filename, item.id)
                // Images, PDFs and Word or Excel files go to matching host viewers; any other MIME
                // type does nothing when tapped.
                if(item.mimeType.startsWith("image/")) {
                    listener!!.openImageInImageViewer(path)
                } else if (item.mimeType == "application/pdf") {
                    listener!!.openPDFinPDFViewer(path)
                } else if (item.mimeType == "application/msword" ||
                    item.mimeType == "application/vnd.openxmlformats-officedocument.wordprocessingml.document" ||
                    item.mimeType == "application/vnd.ms-excel" ||
                    item.mimeType == "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet") {
                    listener!!.openDocument(path, item.mimeType)
                }
            }
        },{items, position ->
            attachmentsForSaving.clear()
            // Every attachment of the item is queued, so one directory choice saves them all.
            attachmentsForSaving.addAll(items)
            openDocumentTreeLauncher.launch(null)
        },
        object: OnListsParentItemClickListener<ListsTableItem> {
            // The click without a row position is ignored; only the row-aware overload responds.
            override fun onItemClick(item: ListsTableItem, position: Int) {
            }

            override fun onItemClick(item: ListsTableItem, itemPosition: Int, rowPosition: Int) {
                respondToListOption(item, itemPosition, rowPosition)
            }
        })
        this.recyclerView.adapter = this.listAdapter
    }


    /**
     * The two positions travel with the background task so that the later
     * RespondedToListOptionEvent can tell the adapter which row to update.
     */
    private fun respondToListOption(item: ListsTableItem, itemPosition: Int, rowPosition: Int) {
        val args = Bundle()
        args.putLong("listId", item.listId)
        args.putLong("optionId", item.optionId)
        args.putLong("studentId", item.studentId)
        args.putInt("list_item_position", itemPosition)
        args.putInt("list_item_row_position", rowPosition)
        (requireActivity() as MainActivity).doDataSyncTask(RenvevikService.BACKGROUND_TASK_RESPOND_TO_LIST_OPTION, args)
    }


    override fun onResume() {
        super.onResume()
        // Registered only while resumed, so list and response events posted while the fragment is
        // paused are not delivered to it.
        RenvevikApplication.bus.register(this)
    }

    override fun onPause() {
        super.onPause()
        RenvevikApplication.bus.unregister(this)
    }

    override fun onStop() {
        super.onStop()
        // Runs on every stop, so list highlights are cleared whenever the screen stops being
        // visible.
        this.db.removeListHighlights()
        RenvevikApplication.bus.post(ListsClosedEvent())
    }


    private fun sendBroadcastViewRestored() {
        val intent = Intent()

        intent.addCategory("at.renvevik.menu")
        intent.action = "at.renvevik.menu.update"
        // The menu item index is sent as given; what it selects depends on the receiver of this
        // local broadcast.
        intent.putExtra("menuItem", 6)

        LocalBroadcastManager.getInstance(requireContext()).sendBroadcast(intent)
    }


    /**
     * The results come back as ParentListsEvent or TeacherListsEvent through the bus handlers
     * below.
     */
    private fun getListsData() {
        (requireActivity() as MainActivity).doDataSyncTask(RenvevikService.BACKGROUND_TASK_SYNC_LISTS, null)
    }


    private fun saveFilesToDirectory(directoryUri: Uri) {
        // Taken on the UI thread so the next save request starts from an empty list.
        val attachments = attachmentsForSaving.toList()
        attachmentsForSaving.clear()
        val context = requireContext().applicationContext
        // runs saving on a separate thread
        Thread {
            // Runs off the UI thread. The context is taken before starting, so copying does not
            // need the fragment to stay attached.
            val resolver = context.contentResolver

            // success turns false only if an output stream is null or an IOException occurs; an
            // attachment whose target file cannot be created is skipped without changing it.
            var success = true
            var savedAttachments = 0
            for (attachment in attachments) {
                val directory = DocumentFile.fromTreeUri(context, directoryUri)
                val targetFile = directory?.createFile(attachment.mimeType, attachment.filename)
                val filepath =
                    Utils.getStorageRoot(context, Utils.STORAGE_PRIVATE) + File.separator +
                            Utils.getUniqueFilename(attachment.filename, attachment.id)
                if (targetFile != null) {
                    try {
                        val stream = resolver.openOutputStream(targetFile.uri)
                        if (stream != null) {
                            // use closes both streams; IOUtils.toByteArray reads the whole
                            // attachment into memory before writing it out.
                            stream.use { outputStream ->
                                val inputStream = resolver.openInputStream(Uri.fromFile(File(filepath)))
                                inputStream.use { ins ->
                                    outputStream.write(IOUtils.toByteArray(ins))
                                    savedAttachments++
                                }
                            }
                        } else {
                            success = false
                            // activity is null once the fragment is detached, so in that case the
                            // toast is simply not shown.
                            activity?.runOnUiThread {
                                toastSh(getString(R.string.error_with_code, "LLF-002"))
                            }
                        }
                    } catch (e: IOException) {
                        e.printStackTrace()
                        activity?.runOnUiThread {
                            toastSh(getString(R.string.error_with_code, "LLF-003"))
                        }
                        success = false
                    }
                }
            }

            // The summary appears only when nothing failed; with three attachments all copied,
            // x_files_saved is formatted with 3.
            activity?.runOnUiThread {
                if (success) {
                    toastSh(getString(R.string.x_files_saved, savedAttachments))
                }
            }
        }.start()
    }


    @Subscribe
    fun onRespondedToListOption(event: MainActivity.RespondedToListOptionEvent) {
        // The event positions are the ones placed in the task arguments by respondToListOption.
        this.listAdapter!!.respondedToListOption(event.itemPosition, event.rowPosition)
    }


    @Subscribe
    fun onParentListsReceived(event: RenvevikService.ParentListsEvent) {
        val parsedData = mutableListOf<ListsListItem>()

        // Each key is a person id, used both to look up the row name and as the studentId for that
        // person's option rows; each value is sorted in place first.
        for ((key, value) in event.data) {
            value.sort()
            val mappedData = value.map { messageList ->
                val deadline = if (messageList.deadline != null) getString(R.string.lists_deadline) + " " + dateFormat.format(messageList.deadline!!) else null
                val name = if (isStudent) "" else db.getPerson(key).firstName
                // The HTML description is rendered to text and trimmed, so the row shows plain
                // text without markup.
                val text = Utils.trim(Html.fromHtml(messageList.description)).toString()
                val sender = getString(R.string.form_label_sender) + " " + Utils.formatPersonName(messageList.owner)

                ListsListItem(false, name, messageList.name, text, sender, deadline, this.getOptionsListForParent(messageList, key), messageList.attachmentList)
            }

            parsedData.addAll(mappedData)
        }

        // An empty result shows the empty view only if the adapter is also empty; if rows already
        // exist they stay, and an empty list is passed to addData.
        if (parsedData.isEmpty()) {
            if (listAdapter!!.itemCount == 0) {
                listEmptyView!!.visibility = View.VISIBLE
                recyclerView.visibility = View.GONE
                return
            }
        }

        listEmptyView!!.visibility = View.GONE
        recyclerView.visibility = View.VISIBLE
        listAdapter!!.addData(parsedData)
    }


    @Subscribe
    fun onTeacherListsReceived(event: RenvevikService.TeacherListsEvent) {
        val parsedData = mutableListOf<ListsListItem>()

        for (data in event.data) {
            val lists = data.lists
            lists.sort()
            val mappedLists = lists.map { messageList ->
                val communicationGroup = messageList.communicationGroup
                // A list in a communication group is labelled with the group's name, otherwise
                // with its institution's name.
                val name: String? = if (communicationGroup != null) communicationGroup.name else messageList.institution.name
                val deadline = if (messageList.deadline != null) getString(R.string.lists_deadline) + " " + dateFormat.format(messageList.deadline!!) else null
                val messageName = messageList.name
                val text = Utils.trim(Html.fromHtml(messageList.description)).toString()
                val sender = getString(R.string.form_label_sender) + " " + Utils.formatPersonName(messageList.owner)

                ListsListItem(false, name, messageName, text, sender, deadline, this.getOptionsListForTeacher(messageList), messageList.attachmentList)
            }

            parsedData.addAll(mappedLists)
        }

        if (parsedData.isEmpty()) {
            if (listAdapter!!.itemCount == 0) {
                listEmptyView!!.visibility = View.VISIBLE
                recyclerView.visibility = View.GONE
                return
            }
        }

        listEmptyView!!.visibility = View.GONE
        recyclerView.visibility = View.VISIBLE
        listAdapter!!.addData(parsedData)
    }


    /**
     * The first entry has zero ids and no texts and comes before one entry per option, in the
     * options' sorted order; the copy keeps list.options itself unsorted.
     */
    private fun getOptionsListForParent(list: List, studentId: Long): MutableList<ListsTableItem> {
        val optionList = mutableListOf<ListsTableItem>()

        optionList.add(ListsTableItem(true, false, 0, null,
            null, 0,0, 0, null))

        val options = ArrayList(list.options)
        options.sort()
        options.forEach {
            // Parent lists are expected to carry haveResponded and, when it is known,
            // freeResponses; a missing freeResponses becomes -1.
            val selected = it.haveResponded!!
            val selectedCount = if (it.freeResponses != null) it.freeResponses!! else -1

            optionList.add(
                ListsTableItem(
                    true, selected, selectedCount, it.name, it.description, list.id, it.id, studentId, null
                )
            )
        }

        return optionList
    }


    /**
     * Same layout as the parent table, but the count is the number of responses, studentId is -1,
     * and each option carries its formatted responders.
     */
    private fun getOptionsListForTeacher(list: List): MutableList<ListsTableItem> {
        val optionList = mutableListOf<ListsTableItem>()

        optionList.add(ListsTableItem(false, false, 0, null,
            null, 0,0, 0, null))

        val options = ArrayList(list.options)
        options.sort()
        options.forEach {
            val selectedCount = it.responses!!.size
            val responders = prepareResponders(list.responderType, it)

            optionList.add(
                ListsTableItem(
                    false, false,
                    selectedCount, it.name, it.description,
                    list.id, it.id, -1, responders)
            )
        }

        return optionList
    }


    /**
     * Builds HTML: a bold heading, then one line per response sorted by first name (the
     * responder's for student lists, otherwise the author's).
     */
    private fun prepareResponders(responderType: String, option: ListOption): Spanned {
        val responders = StringBuilder()

        responders.append("<b>").append(getString(R.string.selected_by)).append(": </b><br/>")

        val response = ArrayList(option.responses!!)
        response.sortWith { t1, t2 ->
            if (responderType == RESPONDER_TYPE_STUDENT) {
                t1!!.responder.firstname.compareTo(t2!!.responder.firstname)
            } else {
                t1!!.author.firstname.compareTo(t2!!.author.firstname)
            }
        }

        for (data in response) {
            val responderPerson = data.responder
            val authorPerson = data.author

            // On a student list, a response whose author is not the responder shows both names:
            // for responder A B and author C D, it shows "A B (" plus the parent label and ": C
            // D)".
            if (responderType == RESPONDER_TYPE_STUDENT && responderPerson.id != authorPerson.id) {
                responders.append(responderPerson.firstname).append(" ").append(responderPerson.lastname)
                    .append(" (")
                    .append(getString(R.string.parent)).append(": ")
                    .append(authorPerson.firstname).append(" ").append(authorPerson.lastname).append(")")
            } else {
                responders.append(authorPerson.firstname).append(" ").append(authorPerson.lastname)
            }

            responders.append("<br/>")
        }

        // drops the trailing "<br/>"
        responders.delete(responders.length - 5, responders.length)

        return Html.fromHtml(responders.toString())
    }


    companion object {
        const val TAG = "ListsListFragment"
        /**
         * Compared against the DB user roles in onCreate and against each list's responderType in
         * prepareResponders.
         */
        private const val RESPONDER_TYPE_STUDENT = "student"
    }


    /**
     * Carries no data and is posted from onStop; being an inner class, each instance holds a
     * reference to this fragment.
     */
    inner class ListsClosedEvent
}
