/*
 * Renders expandable groups, each with a title, an assignee and a nested vertical list of links.
 * Each bind builds a fresh LinksTableAdapter for the group's links and passes it the listener held
 * at that moment. setCallback must therefore run before rows are bound, or their links report no
 * taps. Expanded state lives on the LinksListItem rather than the holder, so it survives
 * recycling. Tapping the header flips that state and restyles the row at once.
 */
package at.renvevik.presentation.recommendations

import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import at.renvevik.R

import java.util.LinkedList

class LinksListAdapter : RecyclerView.Adapter<LinksListAdapter.ViewHolder>() {

    /**
     * Replaced wholesale by setData, and adapter positions index straight into it.
     */
    private val data = LinkedList<LinksListItem>()
    private var callback: LinksListListener? = null

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        private val expandCollapseLayout: LinearLayout = view.findViewById(R.id.expandCollapseLayout)
        private val content: LinearLayout = view.findViewById(R.id.content)
        private val expandCollapseIcon: TextView = view.findViewById(R.id.expandCollapseIcon)
        private val listTitleTextView: TextView = view.findViewById(R.id.tvLinksListTitle)
        private val assignToTextView: TextView = view.findViewById(R.id.tvLinksAssignedTo)
        private val recyclerView: RecyclerView = view.findViewById(R.id.recyclerView)

        fun bind(model: LinksListItem) {
            // changeExpand mutates the model, so the toggled state is still there when this item
            // is bound again later.
            expandCollapseLayout.setOnClickListener { collapse(model.changeExpand()) }
            // Applied on every bind because a recycled holder still shows the visibility and
            // colors of its previous item.
            collapse(model.isExpanded)
            listTitleTextView.text = model.name
            assignToTextView.text = model.assignedTo
            // A new layout manager and nested adapter are made per bind, and the nested adapter
            // copies the callback value current now, not later changes.
            recyclerView.layoutManager = LinearLayoutManager(itemView.context, LinearLayoutManager.VERTICAL, false)
            val adapter = LinksTableAdapter()
            adapter.setData(model.links)
            adapter.setCallback(callback)
            recyclerView.adapter = adapter
        }

        /**
         * resolveRefs is true, so a colorAccent that points at another resource is followed and
         * value.data holds the final color.
         */
        private fun getThemeAccentColor(): Int {
            val value = TypedValue()
            itemView.context.theme.resolveAttribute(R.attr.colorAccent, value, true)
            return value.data
        }

        /**
         * Despite the name, true means expanded: content and assignee are shown and tinted accent.
         * False hides both and uses text_color.
         */
        private fun collapse(isExpanded: Boolean) {
            if (isExpanded) {
                content.visibility = View.VISIBLE
                assignToTextView.visibility = View.VISIBLE
                expandCollapseIcon.setTextColor(getThemeAccentColor())
                expandCollapseIcon.text = "\uf147"
                listTitleTextView.setTextColor(getThemeAccentColor())
            } else {
                content.visibility = View.GONE
                assignToTextView.visibility = View.GONE
                expandCollapseIcon.setTextColor(itemView.resources.getColor(R.color.text_color))
                expandCollapseIcon.text = "\uf196"
                listTitleTextView.setTextColor(itemView.resources.getColor(R.color.text_color))
            }
        }
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(viewGroup.context).inflate(R.layout.item_recommentations, viewGroup, false)
        return ViewHolder(v)
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        viewHolder.bind(data[position])
    }

    override fun getItemCount(): Int {
        return data.size
    }

    fun setData(links: List<LinksListItem>) {
        data.clear()
        data.addAll(links)
        // Every row is redrawn, with no diffing of old against new items.
        notifyDataSetChanged()
    }

    fun setCallback(callback: LinksListListener) {
        this.callback = callback
    }
}
