/*
 * Lists the links of one group. Each row shows the link's name underlined, its description, and an
 * icon chosen from the link's category string. Tapping a row passes its LinksTableItem to the
 * optional listener; if none is set, taps do nothing. setData replaces the whole list and redraws
 * it.
 */
package at.renvevik.mvp.ui.links

import android.text.SpannableString
import android.text.style.UnderlineSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.DrawableRes
import androidx.recyclerview.widget.RecyclerView

import at.renvevik.R

import java.util.LinkedList

class LinksTableAdapter : RecyclerView.Adapter<LinksTableAdapter.ViewHolder>() {

    /// region Constants

    companion object {
        /**
         * Categories are compared exactly, case included, so a value like App or audio falls back
         * to link_misc_icon.
         */
        private const val CATEGORY_APP = "app"
        private const val CATEGORY_WEB = "web"
        private const val CATEGORY_VIDEO = "video"
        private const val CATEGORY_COMMERCIAL = "commercial"
    }

    /// endregion

    /// region Properties

    private val data: LinkedList<LinksTableItem>
    /**
     * Nullable; LinksListAdapter passes its own callback here, which is null if that adapter never
     * got one.
     */
    private var callback: LinksListListener? = null

    /// endregion

    /// region Constructors

    init {
        data = LinkedList()
    }

    /// endregion

    /// region Public Method

    fun setData(linksTableItems: List<LinksTableItem>) {
        data.clear()
        data.addAll(linksTableItems)
        notifyDataSetChanged()
    }

    fun setCallback(callback: LinksListListener?) {
        this.callback = callback
    }

    /// endregion

    /// region Inherited Methods

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(viewGroup.context)
            .inflate(R.layout.item_recommendations_list, viewGroup, false)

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
        private val linkIcon: ImageView = view.findViewById(R.id.linkIcon)
        private val linkName: TextView = view.findViewById(R.id.linkName)
        private val linkDescription: TextView = view.findViewById(R.id.linkDescription)

        fun bind(item: LinksTableItem) {
            val underlinedText = SpannableString(item.name)
            // The underline spans the whole name, from index 0 to its length.
            underlinedText.setSpan(UnderlineSpan(), 0, underlinedText.length, 0)

            linkName.text = underlinedText
            linkDescription.text = item.description
            linkIcon.setImageResource(getIconByCategory(item.category))

            // The callback is checked when the tap happens, not at bind time, so a later
            // setCallback also reaches rows already on screen.
            itemView.setOnClickListener {
                if (callback != null) callback!!.onLinkClick(item)
            }
        }

        @DrawableRes
        private fun getIconByCategory(category: String): Int {
            return when (category) {
                CATEGORY_APP -> R.drawable.link_app_icon
                CATEGORY_WEB -> R.drawable.link_web_icon
                CATEGORY_VIDEO -> R.drawable.link_video_icon
                CATEGORY_COMMERCIAL -> R.drawable.link_commercial_icon
                else -> R.drawable.link_misc_icon
            }
        }
    }

    /// endregion
}
