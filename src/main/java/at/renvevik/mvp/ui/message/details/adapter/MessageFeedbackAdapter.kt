/*
 * Lists feedback entries as one text row each, with the author's name in bold ahead of the message
 * when an author is set. Entries are appended one at a time through addItem, and the feedback
 * property reads the same list back.
 */
package at.renvevik.mvp.ui.message.details.adapter

import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import at.renvevik.R
import at.renvevik.model.FeedbackItem
import at.renvevik.mvp.ui.base.BaseAdapter

class MessageFeedbackAdapter : BaseAdapter<FeedbackItem>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_message_feedback, parent, false)

        return ViewHolder(itemView)
    }

    fun addItem(item: FeedbackItem) {
        data.add(item)

        // The new item is at the end of the list, so after the add its position is size - 1, and
        // only that row is announced as inserted.
        notifyItemInserted(data.size - 1)
    }

    val feedback: List<FeedbackItem>
        get() = data

    class ViewHolder(itemView: View) : BaseAdapter.ViewHolder<FeedbackItem>(itemView) {

        private val txtFeedback: TextView = itemView.findViewById(R.id.txtFeedback)

        override fun bind(item: FeedbackItem) {
            val author = item.author

            if (author == null) {
                txtFeedback.text = item.message
            } else {
                val builder = SpannableStringBuilder("$author: ${item.message}")

                // The bold span runs from the start up to the colon. For author "Ann" the text is
                // "Ann: hi", and the range 0 to 4 (end exclusive) makes "Ann:" bold, leaving the
                // space and the message plain.
                builder.setSpan(StyleSpan(Typeface.BOLD), 0, author.length + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

                txtFeedback.text = builder
            }
        }
    }
}
