/*
 * A RecyclerView adapter that keeps its own list of ListsListItem rows and hands the three click
 * listeners to every view holder it creates. setData replaces the whole list. addData appends only
 * the items whose last table row's listId and class-or-student name are not yet present.
 * respondedToListOption flips the responded flag of one table row and redraws the item that
 * contains it.
 */
package at.renvevik.ui.lists.adapters

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import at.renvevik.OnItemClickListener
import at.renvevik.R
import at.renvevik.db.DB
import at.renvevik.ui.lists.adapters.viewHolders.ListsListViewHolder
import at.renvevik.ui.lists.interfaces.OnListsParentItemClickListener
import at.renvevik.ui.messages.interfaces.AttachmentReceivedOnItemClickListener

class ListsListAdapter(
    private val attachmentsOnItemClickListener: AttachmentReceivedOnItemClickListener<DB.AttachmentFields>,
    private val saveAllClickListener: OnItemClickListener<ArrayList<DB.AttachmentFields>>,
    private val parentsItemsClickListener: OnListsParentItemClickListener<ListsTableItem>
) : RecyclerView.Adapter<ListsListViewHolder>() {
    /**
     * Owned by the adapter; callers' lists are copied in, not kept.
     */
    private val data = mutableListOf<ListsListItem>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ListsListViewHolder {
        return ListsListViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_lists_list, parent, false),
            attachmentsOnItemClickListener,
            saveAllClickListener,
            parentsItemsClickListener
        )
    }

    override fun onBindViewHolder(holder: ListsListViewHolder, position: Int) {
        holder.setData(data[position])
    }

    override fun getItemCount() = data.size

    fun setData(newData: List<ListsListItem>) {
        this.data.clear()
        this.data.addAll(newData)
        // Always a full refresh, with no item-level animations.
        this.notifyDataSetChanged()
    }

    fun addData(newData: List<ListsListItem>) {
        for (item in newData) {
            var contains = false
            // skip items whose list and class or student name are already present
            for (savedItem in this.data) {
                // Compares only the last table row of each item, and last() throws if an item has
                // no rows. Matches added earlier in this same call count too: if newData holds two
                // items with listId 5 and name "A", the first is added and the second skipped.
                if (savedItem.tableItems.last().listId == item.tableItems.last().listId && savedItem.classOrStudentName == item.classOrStudentName) {
                    contains = true
                    break
                }
            }
            if (!contains) {
                this.data.add(item)
            }
        }
        // Notifies even when every new item was a duplicate.
        this.notifyDataSetChanged()
    }

    /**
     * The row must be a ListsTableItem or the cast throws, and calling this twice restores the
     * original state.
     */
    fun respondedToListOption(itemPosition: Int, rowPosition: Int) {
        (data[itemPosition].tableItems[rowPosition] as ListsTableItem).isResponded =
            !(data[itemPosition].tableItems[rowPosition] as ListsTableItem).isResponded
        // Redraws the whole item at itemPosition, since rows are not separate adapter positions.
        notifyItemChanged(itemPosition)
    }
}
