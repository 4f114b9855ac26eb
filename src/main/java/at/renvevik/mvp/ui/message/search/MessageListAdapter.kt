/*
 * Turns message search results into list rows and reports row taps. Each holder looks up its child
 * views and tints its seven status icon drawables once, when it is created. Bind then resets the
 * reused row and fills in sender, regards and subject. It picks status icons from the message type
 * and flags, styles the row by read state, and finally places the chosen icons into the row's icon
 * slots. Taps go to a listener that the hosting fragment attaches and detaches, so clicks are
 * dropped while none is set.
 */
package at.renvevik.mvp.ui.message.search

import android.graphics.Typeface
import android.text.Html
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import at.renvevik.R
import at.renvevik.model.MessageListItem
import at.renvevik.mvp.contracts.SearchMessagesContract
import at.renvevik.mvp.ui.base.BaseAdapter

import com.joanzapata.iconify.IconDrawable
import com.joanzapata.iconify.fonts.FontAwesomeIcons

class MessageListAdapter : BaseAdapter<MessageListItem>() {

    /**
     * Set only between attachListener and detachListener. The click lambda reads it at tap time,
     * not bind time, so a detach after binding also silences rows already on screen.
     */
    private var listener: SearchMessagesContract.Listener? = null

    fun attachListener(listener: SearchMessagesContract.Listener) {
        this.listener = listener
    }

    fun detachListener() {
        listener = null
    }

    /**
     * Every row uses the same layout, so viewType is ignored. Inflating with attachToRoot false
     * leaves adding the view to the RecyclerView.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseAdapter.ViewHolder<MessageListItem> {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.row_messages, parent, false)
        return ViewHolder(view)
    }

    inner class ViewHolder(itemView: View) : BaseAdapter.ViewHolder<MessageListItem>(itemView) {

        private val subject: TextView = itemView.findViewById(R.id.txtSubject)
        private val iconLayout: ViewGroup = itemView.findViewById(R.id.iconLayout)
        private val labelRegards: TextView = itemView.findViewById(R.id.labelRegards)
        private val txtSender: TextView = itemView.findViewById(R.id.txtSender)
        private val txtRegards: TextView = itemView.findViewById(R.id.txtRegards)
        private val txtReason: TextView = itemView.findViewById(R.id.txtReason)
        private val labelSender: TextView = itemView.findViewById(R.id.labelSender)
        private val labelReason: TextView = itemView.findViewById(R.id.labelReason)
        /**
         * Three fixed icon slots. Bind puts the i-th collected icon into the i-th slot, and at
         * most two icons are collected per message, so the slots never run out.
         */
        private val iconRows = arrayListOf<ViewGroup>(
            itemView.findViewById(R.id.iconRow1),
            itemView.findViewById(R.id.iconRow2),
            itemView.findViewById(R.id.iconRow3)
        )

        /**
         * These icon views live as long as the holder and are moved between slots on each bind
         * instead of being recreated.
         */
        private val imgAcknowledgeReq: ImageView = itemView.findViewById(R.id.imgAcknowledgementRequested)
        private val imgAcknowledged: ImageView = itemView.findViewById(R.id.imgAcknowledged)
        private val imgReply: ImageView = itemView.findViewById(R.id.imgReply)
        private val imgEmergency: ImageView = itemView.findViewById(R.id.imgAlarm)
        private val imgFeedbackGiven: ImageView = itemView.findViewById(R.id.imgFeedbackGiven)
        private val imgSickLeave: ImageView = itemView.findViewById(R.id.imgSickLeave)
        private val imgSickLeaveExcused: ImageView = itemView.findViewById(R.id.imgSickLeaveExcused)

        init {
            // Resolving the theme attribute with references followed leaves the accent colour
            // itself in data, which the active-state icons use. The acknowledged, feedback-given
            // and excused variants use a fixed deactivated colour instead.
            val accentColor = TypedValue()
            itemView.context.theme.resolveAttribute(R.attr.colorAccent, accentColor, true)
            imgAcknowledgeReq.setImageDrawable(
                IconDrawable(
                    itemView.context,
                    FontAwesomeIcons.fa_eye
                ).color(accentColor.data)
            )
            imgAcknowledged.setImageDrawable(
                IconDrawable(
                    itemView.context,
                    FontAwesomeIcons.fa_eye
                ).colorRes(R.color.message_list_icon_deactivated)
            )

            imgReply.setImageDrawable(
                IconDrawable(
                    itemView.context,
                    FontAwesomeIcons.fa_reply
                ).color(accentColor.data)
            )
            imgEmergency.setImageDrawable(
                IconDrawable(
                    itemView.context,
                    FontAwesomeIcons.fa_exclamation_circle
                ).color(accentColor.data)
            )
            imgFeedbackGiven.setImageDrawable(
                IconDrawable(
                    itemView.context,
                    FontAwesomeIcons.fa_reply
                ).colorRes(R.color.message_list_icon_deactivated)
            )
            imgSickLeave.setImageDrawable(
                IconDrawable(
                    itemView.context,
                    FontAwesomeIcons.fa_bed
                ).color(accentColor.data)
            )
            imgSickLeaveExcused.setImageDrawable(
                IconDrawable(
                    itemView.context,
                    FontAwesomeIcons.fa_bed
                ).colorRes(R.color.message_list_icon_deactivated)
            )
        }
        /**
         * Icons chosen for the current bind, in slot order.
         */
        private val icons = ArrayList<View>()


        override fun bind(item: MessageListItem) {
            // The lambda captures this item, so rebinding a recycled holder replaces it with the
            // new item's id.
            itemView.setOnClickListener {
                listener?.onResultMessageClick(item.id)
            }
            // A view can have only one parent. Icons are therefore detached from their old slots,
            // and the slots from iconLayout, before either is added again below; otherwise addView
            // would throw on a recycled row.
            icons.clear()
            iconLayout.removeAllViews()
            for (iconRow in iconRows) {
                iconRow.removeAllViews()
            }
            txtSender.text = item.senderName

            // Regards appear only when present. The text is parsed as HTML, so markup in it is
            // rendered rather than shown literally.
            if (item.regards != null) {
                labelRegards.visibility = View.VISIBLE
                txtRegards.visibility = View.VISIBLE
                txtRegards.text = Html.fromHtml(item.regards)
                txtRegards.setTextColor(itemView.resources.getColor(R.color.form_label_color))
            } else {
                labelRegards.visibility = View.GONE
                txtRegards.visibility = View.GONE
            }

            // The reason is only shown for sick leaves; reset it for recycled rows
            labelReason.visibility = View.GONE
            txtReason.visibility = View.GONE

            // For "M", a reply icon shows when a feedback mode is set and an eye icon when
            // acknowledgement is requested, each in its grey variant once done, giving up to two
            // icons. "S" gets a fixed subject, the reason and a bed icon. "E" gets the alarm icon.
            // Any other code sets no subject and adds no icon.
            when (item.type) {
                "M" -> {
                    subject.text = item.subject
                    if (!item.feedbackMode.isNullOrEmpty()) {
                        icons.add(
                            if (item.feedbackGiven)
                                imgFeedbackGiven
                            else
                                imgReply
                        )
                    }
                    if (item.acknowledgementRequested) {
                        icons.add(
                            if (item.acknowledged) {
                                imgAcknowledged
                            } else {
                                imgAcknowledgeReq
                            }
                        )
                    }
                }
                "S" -> {
                    labelReason.visibility = View.VISIBLE
                    txtReason.visibility = View.VISIBLE
                    txtReason.text = item.reason
                    subject.setText(R.string.sickleave_message_subject)
                    icons.add(
                        if (item.executed)
                            imgSickLeaveExcused
                        else
                            imgSickLeave
                    )
                }
                "E" -> {
                    icons.add(imgEmergency)
                    subject.text = item.subject
                }
            }
            // Every label and value gets a typeface on each bind, hidden ones included, so a
            // recycled row never keeps the previous message's weight. For example, an unread
            // message bound into a row last used for a read one switches all seven text views to
            // bold and the unread background.
            if (item.read) {
                itemView.setBackgroundResource(R.drawable.background_messages_list_read)
                subject.typeface = Typeface.DEFAULT
                txtRegards.typeface = Typeface.DEFAULT
                txtSender.typeface = Typeface.DEFAULT
                txtReason.typeface = Typeface.DEFAULT
                labelRegards.typeface = Typeface.DEFAULT
                labelSender.typeface = Typeface.DEFAULT
                labelReason.typeface = Typeface.DEFAULT
            } else {
                itemView.setBackgroundResource(R.drawable.background_messages_list_unread)
                subject.typeface = Typeface.DEFAULT_BOLD
                txtRegards.typeface = Typeface.DEFAULT_BOLD
                txtSender.typeface = Typeface.DEFAULT_BOLD
                txtReason.typeface = Typeface.DEFAULT_BOLD
                labelRegards.typeface = Typeface.DEFAULT_BOLD
                labelSender.typeface = Typeface.DEFAULT_BOLD
                labelReason.typeface = Typeface.DEFAULT_BOLD
            }
            // Each icon goes into its own row
            for (i in 0 until icons.size) {
                // For example, a message that requests acknowledgement, with feedback already
                // given, puts the grey reply icon in slot one and the accent eye in slot two,
                // leaving slot three empty.
                iconRows[i].addView(icons[i])
            }
            // All three slots are re-added in fixed order, empty ones included.
            for (iconRow in iconRows) {
                iconLayout.addView(iconRow)
            }
        }
    }
}
