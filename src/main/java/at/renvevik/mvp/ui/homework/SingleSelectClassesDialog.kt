package at.renvevik.mvp.ui.homework

import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.RelativeLayout

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import at.renvevik.MainActivity
import at.renvevik.R
import at.renvevik.RenvevikApplication
import at.renvevik.mvp.ui.homework.adapter.SingleSelectClassesAdapter
import at.renvevik.services.RenvevikService
import at.renvevik.ui.calendar.AffectedClassItem
import at.renvevik.ui.lists.adapters.ListsItemDecorator

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.squareup.otto.Subscribe

import java.util.ArrayList

/**
 * Bottom sheet that merges the classes passed in the arguments with the classes loaded from the
 * service, and reports the adapter's selection to listener.
 */
class SingleSelectClassesDialog(private val listener: OnClassesSelectedListener? = null) :
    BottomSheetDialogFragment() {
    /**
     * List of all the classes that are selectable.
     */
    private lateinit var adapter: SingleSelectClassesAdapter

    /**
     * Button that confirms the selected classes.
     */
    private lateinit var selectClasses: Button
    private lateinit var progressLayout: RelativeLayout

    /**
     * Registered from creation until destruction, so a result posted while paused still reaches
     * this dialog.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        RenvevikApplication.bus.register(this)
        // Recreated by the system, the dialog has lost its caller's listener, so it closes; the
        // user opens it again.
        if (savedInstanceState != null) dismiss()
    }

    override fun onDestroy() {
        super.onDestroy()

        RenvevikApplication.bus.unregister(this)
    }

    override fun setupDialog(dialog: Dialog, style: Int) {
        val contentView: View = View.inflate(context, R.layout.dialog_select_classes, null)
        dialog.setContentView(contentView)

        /**
         * The BottomSheetDialog is expanded by default.
         */
        val behavior = BottomSheetBehavior.from<View?>(
            dialog.findViewById<FrameLayout>(R.id.design_bottom_sheet)
        )
        // Opens fully expanded. With the zero peek height below, it never rests half-open.
        behavior.state = BottomSheetBehavior.STATE_EXPANDED

        /**
         * Slide the peak away completely, so the user does not see it.
         */
        behavior.peekHeight = 0

        // initViews must run first because the listeners and loadData use its lateinit views.
        initViews(contentView)
        initListeners()

        loadData()
    }

    private fun initViews(parent: View) {
        progressLayout = parent.findViewById(R.id.progressLayout)
        val recyclerView: RecyclerView = parent.findViewById(R.id.recyclerView)
        selectClasses = parent.findViewById(R.id.selectClasses)

        adapter = SingleSelectClassesAdapter()
        recyclerView.setLayoutManager(LinearLayoutManager(parent.context, RecyclerView.VERTICAL, false))
        recyclerView.addItemDecoration(ListsItemDecorator())
        recyclerView.adapter = adapter
    }

    /**
     * Get previously selected classes/students that were selected when the dialog
     * was opened.
     * @return Previously selected classes/students.
     */
    private fun getPreviouslySelectedClassesFromArgs(): ArrayList<AffectedClassItem> {
        // Missing arguments or a missing key give an empty list, so callers can always add to it.
        return if (arguments != null) arguments!!.getParcelableArrayList<AffectedClassItem>(
            KEY_PREVIOUSLY_SELECTED
        ) ?: ArrayList<AffectedClassItem>() else ArrayList<AffectedClassItem>()
    }

    private fun initListeners() {
        // Hands over the adapter's current selection, then closes the sheet.
        selectClasses.setOnClickListener { v: View? ->
            listener?.onClassesSelected(adapter.getSelectedItems())
            dismiss()
        }
    }

    private fun loadData() {
        // The progress layout stays visible until onClassesListReceivedEvent hides it.
        progressLayout.setVisibility(View.VISIBLE)

        // Request the classes available for selection; the result arrives as an event.
        (requireActivity() as MainActivity).doDataSyncTask(
            RenvevikService.GET_CLASSES_FOR_CREATING_EVENT,
                null
        )
    }

    @Subscribe
    fun onClassesListReceivedEvent(event: RenvevikService.ClassesForCreatingEventResultEvent) {
        val list: MutableList<AffectedClassItem> = ArrayList<AffectedClassItem>()

        for (cfn in event.getData()) {
            val id: Long = cfn.getId()
            val name = cfn.getName()

            list.add(AffectedClassItem(id, name))
        }

                // Starts from the previously selected items and adds only loaded classes not
                // already present, so the list has no duplicates.
                val previouslySelected: MutableList<AffectedClassItem> =
                    getPreviouslySelectedClassesFromArgs()
                for (item in list) {
                    if (!previouslySelected.contains(item)) {
                        previouslySelected.add(item)
                    }
                }
                // The merged list is shown in name order, whatever order it came in.
                previouslySelected.sortWith(Comparator { o: AffectedClassItem, o1: AffectedClassItem ->
                    o.name.compareTo(
                        o1.name
                    )
                })
        adapter.addData(previouslySelected)
        progressLayout!!.setVisibility(View.GONE)
    }

    interface OnClassesSelectedListener {
        fun onClassesSelected(affectedClasses: List<AffectedClassItem>)
    }

    companion object {
        const val TAG: String = "SingleSelectClassesBottomSheetDialog"

        /**
         * Key used to send the previously selected classes to the dialog.
         */
        private const val KEY_PREVIOUSLY_SELECTED = "previously_selected_classes"
    }
}
