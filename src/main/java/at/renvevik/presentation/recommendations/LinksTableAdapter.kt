/*
 * Shows one group's links as rows, each with an underlined name, a description and an icon chosen
 * by category. A tap on a row hands that row's LinksTableItem to the LinksListListener. The owning
 * LinksListAdapter row supplies both the data and the listener. With a null listener, taps do
 * nothing.
 */
package at.renvevik.presentation.recommendations

import android.text.SpannableString
import android.text.style.UnderlineSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import at.renvevik.R
import at.renvevik.domain.entity.RecommendationCategory

import java.util.LinkedList

class LinksTableAdapter : RecyclerView.Adapter<LinksTableAdapter.ViewHolder>() {

    private val data = LinkedList<LinksTableItem>()
    private var callback: LinksListListener? = null

    fun setData(linksTableItems: List<LinksTableItem>) {
        data.clear()
        data.addAll(linksTableItems)
        notifyDataSetChanged()
    }

    /**
     * Nullable so the parent row can pass through a listener that was never set.
     */
    fun setCallback(callback: LinksListListener?) {
        this.callback = callback
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        private val linkIcon: ImageView = view.findViewById(R.id.linkIcon)
        private val linkName: TextView = view.findViewById(R.id.linkName)
        private val linkDescription: TextView = view.findViewById(R.id.linkDescription)

        fun bind(model: LinksTableItem) {
            val content = SpannableString(model.name)
            // The span covers the whole name, from 0 to its length, so an empty name gets no
            // visible underline.
            content.setSpan(UnderlineSpan(), 0, content.length, 0)
            linkName.text = content
            linkDescription.text = model.description
            linkIcon.setImageResource(getIconByCategory(model.category))
            // The callback field is read when the tap happens, so a later setCallback on this
            // adapter also affects rows already bound.
            itemView.setOnClickListener { callback?.onLinkClick(model) }
        }

        private fun getIconByCategory(category: RecommendationCategory): Int {
            // As a when expression with no else branch, this must cover every
            // RecommendationCategory value, so any new category needs a branch here.
            return when (category) {
                RecommendationCategory.WEB_LINK -> R.drawable.link_web_icon
                RecommendationCategory.APP_LINK -> R.drawable.link_app_icon
                RecommendationCategory.VIDEO_LINK -> R.drawable.link_video_icon
                RecommendationCategory.COMMERCIAL_LINK -> R.drawable.link_commercial_icon
                RecommendationCategory.OTHER_LINK -> R.drawable.link_misc_icon
            }
        }

    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(viewGroup.context).inflate(R.layout.item_recommendations_list, viewGroup, false)
        return ViewHolder(v)
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        viewHolder.bind(data[position])
    }

    override fun getItemCount(): Int {
        return data.size
    }
}
