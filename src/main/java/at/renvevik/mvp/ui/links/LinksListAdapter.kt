/*
 * Renders one collapsible row per link group. Each row hosts its own nested RecyclerView backed by
 * a fresh LinksTableAdapter for that group's links. The expanded state lives in the LinksListItem
 * rather than the holder, so a recycled holder restores each group's state when it is bound. The
 * listener given to setCallback is handed to every nested adapter, so link taps go straight to it.
 */
package at.renvevik.mvp.ui.links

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

    /// region Properties

    private val data: LinkedList<LinksListItem> = LinkedList()
    private var callback: LinksListListener? = null

    /// endregion

    /// region Public Methods

    fun setData(links: List<LinksListItem>) {
        data.clear()
        data.addAll(links)
        // Redraws every row, with no per-item change tracking.
        notifyDataSetChanged()
    }

    /**
     * Holders read the callback when a row is bound. A later call only reaches rows bound after
     * it, so it should be set before data arrives.
     */
    fun setCallback(callback: LinksListListener) {
        this.callback = callback
    }

    /// endregion

    /// region Inherited Methods

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(viewGroup.context)
            .inflate(R.layout.item_recommentations, viewGroup, false)

        return ViewHolder(view)
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        viewHolder.bind(data[position])
    }

    override fun getItemCount(): Int {
        return data.size
    }

    /// endregion

    /// region ViewHolder

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val expandCollapseLayout: LinearLayout =
            view.findViewById(R.id.expandCollapseLayout)
        private val content: LinearLayout = view.findViewById(R.id.content)

        private val expandCollapseIcon: TextView = view.findViewById(R.id.expandCollapseIcon)
        private val linksInstitution: TextView = view.findViewById(R.id.linksInstitution)
        private val linksName: TextView = view.findViewById(R.id.linksName)

        private val recyclerView: RecyclerView = view.findViewById(R.id.recyclerView)

        fun bind(item: LinksListItem) {
            // Toggles the flag stored on the item and applies the new state. The listener is
            // reattached on every bind, so a recycled holder toggles the item it currently shows.
            expandCollapseLayout.setOnClickListener { collapse(item.changeExpand()) }
            collapse(item.isExpanded)
            linksInstitution.text = item.institution
            linksName.text = item.name
            // Each bind creates a new layout manager and a new nested adapter; nothing is reused
            // from the holder's previous item.
            recyclerView.layoutManager =
                LinearLayoutManager(itemView.context, RecyclerView.VERTICAL, false)
            val recommendationsAdapter = LinksTableAdapter()
            recommendationsAdapter.setData(item.links)
            recommendationsAdapter.setCallback(callback)
            recyclerView.adapter = recommendationsAdapter

        }

        /**
         * Resolves colorAccent from the current theme, following references; value.data then holds
         * the colour value.
         */
        private fun getThemeAccentColor(): Int {
            val value = TypedValue()
            itemView.context.theme.resolveAttribute(R.attr.colorAccent, value, true)
            return value.data
        }

        /**
         * Despite the name, true means expanded: the content and group name are shown and the icon
         * and institution use the accent colour. False hides both and uses text_color. The icon's
         * text switches between two glyph characters.
         */
        private fun collapse(expand: Boolean) {
            if (expand) {
                content.visibility = View.VISIBLE
                linksName.visibility = View.VISIBLE
                expandCollapseIcon.setTextColor(getThemeAccentColor())
                expandCollapseIcon.text = "\uf147"
                linksInstitution.setTextColor(getThemeAccentColor())
            } else {
                content.visibility = View.GONE
                linksName.visibility = View.GONE
                expandCollapseIcon.setTextColor(itemView.resources.getColor(R.color.text_color))
                expandCollapseIcon.text = "\uf196"
                linksInstitution.setTextColor(itemView.resources.getColor(R.color.text_color))
            }
        }
    }

    /// endregion
}
