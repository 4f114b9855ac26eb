/*
 * Shows a list of classes with checkboxes in which a tap selects one class and unchecks the class
 * selected before it. Rows report a check to a callback built in onBindViewHolder. That callback
 * keeps the last selected item and its CheckBox in two shared fields and clears them when a
 * different item is checked. Callers load the list with addData and read the result with
 * getSelectedItems, which filters on each item's isSelected flag.
 */
package at.renvevik.mvp.ui.homework.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import at.renvevik.R
import at.renvevik.ui.calendar.AffectedClassItem

import java.util.LinkedList

class SingleSelectClassesAdapter :
  RecyclerView.Adapter<SingleSelectClassesAdapter.ViewHolder>() {

    private val data = LinkedList<AffectedClassItem>()
    /**
     * Last item reported as selected and the CheckBox that reported it; both stay null until the
     * first selection and are always set together.
     */
    private var previousAffectedItem: AffectedClassItem? = null
    private var previousCheckBox: CheckBox? = null

    inner class ViewHolder(itemView: View) :
      RecyclerView.ViewHolder(itemView) {
        private val className: TextView = itemView.findViewById(R.id.className)
        private val selected: CheckBox = itemView.findViewById(R.id.selected)

        fun bind(
          affectedClassItem: AffectedClassItem,
          singleChoiceOnItemClick: SingleChoiceOnItemClick<AffectedClassItem>
        ) {
            className.text = affectedClassItem.name
            // Removing the listener before setting isChecked keeps the rebind of a recycled row
            // from reporting a selection the user did not make.
            selected.setOnCheckedChangeListener(null)
            selected.isChecked = affectedClassItem.isSelected

            selected.setOnCheckedChangeListener { _, isChecked ->
              if (isChecked) {
                singleChoiceOnItemClick.onItemSelect(
                  affectedClassItem,
                  adapterPosition,
                  selected
                )
              }
            }

            // Taps only ever select. Tapping a checked box toggles it off, which does not reach
            // the callback, and this listener then checks it again, so the callback sees the same
            // item and changes nothing.
            selected.setOnClickListener {
              affectedClassItem.isSelected = true
              selected.isChecked = true
            }
            itemView.setOnClickListener {
              affectedClassItem.isSelected = true
                selected.isChecked = true
            }
        }
    }

    override fun onCreateViewHolder(
      parent: ViewGroup,
      viewType: Int
    ): ViewHolder = ViewHolder(
      LayoutInflater.from(parent.context).inflate(
        R.layout.item_select_class,
        parent,
        false
      )
    )

    override fun onBindViewHolder(holder: ViewHolder, position: Int) =
      holder.bind(data[position], object : SingleChoiceOnItemClick<AffectedClassItem> {
          override fun onItemSelect(
            item: AffectedClassItem,
            itemPosition: Int,
            checkBox: CheckBox
          ) {
              if (previousAffectedItem == null) {
                  previousAffectedItem = item
                  previousCheckBox = checkBox
              } else {
                  // Items are compared with equals. When a new item arrives, the old one is
                  // cleared in both the data and its CheckBox, and that unchecking passes
                  // isChecked false to its listener, so no further callback fires.
                  if (previousAffectedItem != item) {
                      previousAffectedItem!!.isSelected = false
                      previousCheckBox!!.isChecked = false

                      previousAffectedItem = item
                      previousCheckBox = checkBox
                  }
              }
          }
      })

    override fun getItemCount(): Int = data.size

    /**
     * ## Add new data
     * Add new data and reload Recyclerview
     * @param newData new data
     */
    fun addData(newData: List<AffectedClassItem>) {
        data.clear()
        data.addAll(newData)

        notifyDataSetChanged()
    }

    /**
     * ## Get selected Items
     * Returns the selected data
     * @return selected data
     */
    fun getSelectedItems(): List<AffectedClassItem> {
        // The local list shadows the field, so the source is read through this.data.
        val data = mutableListOf<AffectedClassItem>()
        this.data.forEach {
            if (it.isSelected) data.add(it)
        }
        return data
    }

  /**
   * ### Interface for onItemClick
   * Selection callback that also passes the checkbox
   */
    interface SingleChoiceOnItemClick<Data> {
        fun onItemSelect(item: Data, itemPosition: Int, checkBox: CheckBox)
    }
}
