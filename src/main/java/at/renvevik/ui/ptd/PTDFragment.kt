/*
 * Shows the PTD list in a RecyclerView and picks one of three adapters from the user's roles. When
 * the view is ready, it shows the empty text, broadcasts a menu update and, when the arguments
 * allow it, asks MainActivity to sync PTD data. The result arrives as an Otto bus event, which is
 * delivered only between onResume and onPause. onPTDListReceived then sorts teachers by last name,
 * filters them by role, and attaches and fills the matching adapter. Time slot updates go to the
 * parent adapter, and onStop clears the PTD highlights in the DB.
 */
package at.renvevik.ui.ptd

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import at.renvevik.MainActivity
import at.renvevik.R
import at.renvevik.RenvevikApplication
import at.renvevik.db.DB
import at.renvevik.model.Timeslot
import at.renvevik.presentation.core.BaseFragment
import at.renvevik.services.RenvevikService
import at.renvevik.ui.ptd.adapters.PTDListAdminAdapter
import at.renvevik.ui.ptd.adapters.PTDListParentAdapter
import at.renvevik.ui.ptd.adapters.PTDListTeacherAdapter
import at.renvevik.util.Utils

import com.squareup.otto.Subscribe

class PTDFragment : BaseFragment(R.layout.fragment_ptd, true) {
    private lateinit var recyclerView: RecyclerView
    private lateinit var listEmptyView: TextView
    private lateinit var ptdListAdminAdapter: PTDListAdminAdapter
    private lateinit var ptdListParentAdapter: PTDListParentAdapter
    private lateinit var ptdListTeacherAdapter: PTDListTeacherAdapter

    private lateinit var db: DB
    private lateinit var roles: HashSet<String>

    private lateinit var spnLabelChooseTimeSlot: String
    /**
     * Stays -1 until onCreate reads the own user's id, and the teacher filter compares against it.
     */
    private var selfId: Long = -1

	override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        db = DB.getInstance(activity)
        // Roles are read once, so role changes while the fragment lives are not seen.
        roles = db.userRoles
        spnLabelChooseTimeSlot = getString(R.string.choose_a_slot)
        selfId = db.self.id
        setHasOptionsMenu(true)
    }

	override fun onStop() {
        super.onStop()

        // Runs on every stop, so highlights last only while the fragment is shown.
        db.removePTDHighlights()
    }

    override fun onPause() {
        super.onPause()

        // Paired with the register in onResume, so the subscribers below never run while the
        // fragment is paused.
        RenvevikApplication.bus.unregister(this)
    }

    override fun onResume() {
        super.onResume()

        RenvevikApplication.bus.register(this)
    }

    override fun onViewReady(inflatedView: View, args: Bundle?) {
        initViews(inflatedView)
        setupAdapters()
        // The menu broadcast is sent before the sync request, so the menu entry updates even when
        // no sync runs.
        sendBroadcastViewRestored()
        loadData()
    }

    private fun initViews(parent: View) {
        recyclerView = parent.findViewById(R.id.recyclerview)
        // The list stays hidden until a non-empty PTD list arrives.
        recyclerView.visibility = View.GONE
        listEmptyView = parent.findViewById(R.id.txtListEmpty)
        listEmptyView.visibility = View.VISIBLE
    }
    
    private fun setupAdapters() {
        ptdListParentAdapter = PTDListParentAdapter()
        ptdListTeacherAdapter = PTDListTeacherAdapter()
        ptdListAdminAdapter = PTDListAdminAdapter()

        // No adapter is attached here, and onPTDListReceived attaches one per role.
        recyclerView.layoutManager = LinearLayoutManager(activity)
    }

    /**
     * Informing the navigation menu that it should select this menu item
     */
    private fun sendBroadcastViewRestored() {
        val intent = Intent()
        intent.addCategory("at.renvevik.menu")
        intent.action = "at.renvevik.menu.update"
        intent.putExtra("menuItem", 7)
        LocalBroadcastManager.getInstance(requireContext()).sendBroadcast(intent)
    }

    private fun loadData() {
        val args = arguments

        // Without arguments nothing is synced, while arguments without a "sync" key sync by
        // default.
        if (args != null) {
            val shouldSync = args.getBoolean("sync", true)

            if (shouldSync) {
                fetchPTDInBackground()
            }
        }
    }

    /**
     * Request PTD
     */
    private fun fetchPTDInBackground() {
        // Throws ClassCastException if the host activity is not MainActivity.
        val activity = requireActivity()
        (activity as MainActivity).doDataSyncTask(
            RenvevikService.BACKGROUND_TASK_SYNC_PTD,
            null
        )
    }

    /**
     * Add an empty time slot if it does not exist yet
     *
     * @param timeslots     Time slots to check
     */
    private fun addEmptyTimeSlotIfNeeded(timeslots: MutableList<Timeslot>) {
        // An empty list gets no placeholder, and a list that already starts with id -1 is not
        // given a second one.
        if (timeslots.isEmpty() || timeslots[0].id == -1)
            return

        // Add an empty time slot entry
        val emptySlot = Timeslot()
        emptySlot.time = spnLabelChooseTimeSlot
        emptySlot.id = -1
        // Example: slots [id 4] become [id -1 labelled with the choose-a-slot text, id 4].
        timeslots.add(0, emptySlot)
    }

    @Subscribe
    fun onPTDListReceived(event: RenvevikService.PTDListReceivedEvent) {
        val ptdList = event.ptdList
        // A null list throws, and an empty list leaves the empty text visible.
        if (ptdList!!.isNotEmpty()) {
            // Sort all teachers lastname in alphabetical order
            for (i in ptdList.indices) {
                val ptdTeacherList = ptdList[i].ptdTeachers
                if (ptdTeacherList.size > 1) {
                    ptdTeacherList.sortBy { l -> l.teacher.lastName }
                }
            }

            // The relative role wins over every other role the user also holds.
            if (roles.contains("relative")) {
                // Remove all teachers without students
                for (i in ptdList.indices) {
                    val ptdTeacherList = ptdList[i].ptdTeachers
                    // Iterating backwards keeps indices valid after removeAt.
                    for (j in ptdTeacherList.indices.reversed()) {
                        if (ptdTeacherList[j].students.isEmpty()) {
                            ptdTeacherList.removeAt(j)
                            // Removed entries get no placeholder slot.
                            continue
                        }

                        // Add an empty timeslot to the list of timeslots
                        val timeslotList = ptdTeacherList[j].timeSlots
                        addEmptyTimeSlotIfNeeded(timeslotList)
                    }
                }

                recyclerView.adapter = ptdListParentAdapter
                ptdListParentAdapter.setData(ptdList, selfId)
            } else if (roles.contains("teacher") && !roles.contains("administration") && !roles.contains("pto")) {
                // User is only a teacher: show only the teacher's own PTD entries
                for (i in ptdList.indices) {
                    val ptdTeacherList = ptdList[i].ptdTeachers
                    // Remove all events from list, which do not belong to the teacher
                    for (j in ptdTeacherList.indices.reversed()) {
                        // Keeps only the entries whose teacher is the current user.
                        if (ptdTeacherList[j].teacher.id != selfId) {
                            ptdTeacherList.removeAt(j)
                        }
                    }
                }

                recyclerView.adapter = ptdListTeacherAdapter
                ptdListTeacherAdapter.setData(Utils.filterSlots(ptdList))
            } else {
                // Covers administration, pto, and users who are neither relative nor teacher.
                recyclerView.adapter = ptdListAdminAdapter
                ptdListAdminAdapter.setData(Utils.filterSlots(ptdList))
            }

            recyclerView.visibility = View.VISIBLE
            listEmptyView.visibility = View.GONE
        }
    }

    /**
     * Get an event if a time slot was synchronized
     *
     * @param event  Event to consume
     */
    @Subscribe
    fun onTimeSlotsUpdated(event: RenvevikService.TimeSlotUpdatedEvent) {
        // Always forwarded to the parent adapter, even when a teacher or admin adapter is
        // attached.
        ptdListParentAdapter.updateTimeSlots(event.timeSlots, event.ptdId)
    }

    companion object {
        const val TAG = "PTDFragment"
    }
}
