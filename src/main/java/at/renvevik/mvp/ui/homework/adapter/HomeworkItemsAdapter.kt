/*
 * Shows a list of collapsible groups, each with a name header and a nested list of homework
 * entries. Each bound row builds its own HomeworkListAdapter and hands it the three click
 * listeners given to this adapter, so clicks in nested rows reach the same callers. The expanded
 * state lives on each HomeworkItem rather than in the row view, so a recycled row shows the state
 * of whichever item it is bound to. setData replaces the whole list, while addData only appends
 * groups that are not already present.
 */
package at.renvevik.mvp.ui.homework.adapter

import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import at.renvevik.OnItemClickListener
import at.renvevik.R
import at.renvevik.db.DB
import at.renvevik.mvp.ui.homework.HomeworkItem
import at.renvevik.mvp.ui.homework.HomeworkListItem
import at.renvevik.ui.messages.interfaces.AttachmentReceivedOnItemClickListener

import java.util.LinkedList

/**
 * # Homework list items Adapter
 */
class HomeworkItemsAdapter(
  private val onItemClickListener: OnItemClickListener<HomeworkListItem>,
  private val attachmentsOnItemClickListener: AttachmentReceivedOnItemClickListener<DB.AttachmentFields>,
  private val saveAllClickListener: OnItemClickListener<ArrayList<DB.AttachmentFields>>
                         ) : RecyclerView.Adapter<HomeworkItemsAdapter.ViewHolder>() {

    /**
     * Backing list that onBindViewHolder reads by position and getItemCount sizes; it changes only
     * through setData and addData, which both notify the adapter afterwards.
     */
    private val data = LinkedList<HomeworkItem>()

    inner class ViewHolder(itemView: View) :
      RecyclerView.ViewHolder(itemView) {
        private val collapseLayout: LinearLayout =
          itemView.findViewById(R.id.expandCollapseLayout)
        private val content: LinearLayout = itemView.findViewById(R.id.content)
        private val expandCollapseIcon: TextView =
          itemView.findViewById(R.id.expandCollapseIcon)
        private val classOrStudentName: TextView =
          itemView.findViewById(R.id.classOrStudentName)
        private val recyclerView: RecyclerView =
          itemView.findViewById(R.id.recyclerView)
        private val textColor =
          ContextCompat.getColor(itemView.context, R.color.text_color)

        fun bind(item: HomeworkItem) {
          collapseLayout.setOnClickListener {
            // The flag is written back to the item so the choice outlasts this row view; the
            // branches below restyle the header with the accent color and minus sign when open,
            // and with the plain text color and plus sign when closed.
            item.isExpanded = !item.isExpanded

            if (item.isExpanded) {
              content.visibility = View.VISIBLE
              expandCollapseIcon.setTextColor(getThemeAccentColor())
              expandCollapseIcon.setText(R.string.list_item_icon_minus)
              classOrStudentName.setTextColor(getThemeAccentColor())
            } else {
              content.visibility = View.GONE
              expandCollapseIcon.setTextColor(textColor)
              expandCollapseIcon.setText(R.string.list_item_icon_plus)
              classOrStudentName.setTextColor(textColor)
            }
          }

          // Applies the stored state at bind time, since a recycled row may still show the look of
          // the item it held before.
          if (item.isExpanded) {
            content.visibility = View.VISIBLE
            expandCollapseIcon.setTextColor(getThemeAccentColor())
            expandCollapseIcon.setText(R.string.list_item_icon_minus)
            classOrStudentName.setTextColor(getThemeAccentColor())
          } else {
            content.visibility = View.GONE
            expandCollapseIcon.setTextColor(textColor)
            expandCollapseIcon.setText(R.string.list_item_icon_plus)
            classOrStudentName.setTextColor(textColor)
          }
          classOrStudentName.text = item.name

          // A fresh layout manager and nested adapter are created on every bind, so the inner list
          // holds exactly this group's itemList.
          recyclerView.layoutManager = LinearLayoutManager(itemView.context)
          val adapter = HomeworkListAdapter(
            onItemClickListener,
            attachmentsOnItemClickListener,
            saveAllClickListener
          )
          adapter.setData(item.itemList)
          recyclerView.adapter = adapter
        }

        // Resolves colorAccent from the current theme, following references, and returns the raw
        // TypedValue data, which is the color int when the attribute holds a color.
        private fun getThemeAccentColor(): Int {
          val value = TypedValue()
          itemView.context.theme.resolveAttribute(
            R.attr.colorAccent,
            value,
            true
          )
          return value.data
        }
    }

    override fun onCreateViewHolder(
      parent: ViewGroup,
      viewType: Int
    ): ViewHolder = ViewHolder(
      LayoutInflater.from(parent.context).inflate(
        R.layout.item_homework,
        parent,
        false
      )
    )

    override fun onBindViewHolder(holder: ViewHolder, position: Int) =
      holder.bind(data[position])

    override fun getItemCount(): Int = data.size

    /**
     * ## Set new homework lists
     * Sets new Data and reloads Recyclerview
     * @param newData homework list
     */
    fun setData(newData: List<HomeworkItem>) {
      data.clear()
      data.addAll(newData)

      notifyDataSetChanged()
    }

    /**
     * ## Add new homework lists
     * Adds new homework list and notify Adapter
     * @param newData homework lists
     */
    fun addData(newData: List<HomeworkItem>) {
        for (item in newData) {
            // Two groups count as the same when their names match and the first entries of their
            // itemLists share a homeworkId, so any itemList that takes part in a comparison must
            // not be empty. Example: a stored group named 3A whose first entry has homeworkId 7
            // blocks a new 3A group starting with 7, but not one starting with 8. Duplicates
            // inside newData are dropped too, because each added item joins data before the next
            // one is checked.
            if (!data.any { it.itemList[0].homeworkId == item.itemList[0].homeworkId && it.name == item.name }) {
                data.add(item)
            }
        }

        notifyDataSetChanged()
    }
}
