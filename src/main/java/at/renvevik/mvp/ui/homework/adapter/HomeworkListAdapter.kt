/*
 * Shows the entries of one homework group: teacher, due text, homework text, an optional respond
 * button, an optional response counter that toggles a response text, and an optional list of
 * received attachments. HomeworkItemsAdapter creates one per group and fills it through setData.
 * Each row reports clicks through the three listeners passed in: a respond tap sends the
 * HomeworkListItem, attachment taps go through AttachmentsReceivedAdapter, and a save-all tap
 * sends the whole attachment list.
 */
package at.renvevik.mvp.ui.homework.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import at.renvevik.OnItemClickListener
import at.renvevik.R
import at.renvevik.db.DB
import at.renvevik.mvp.ui.homework.HomeworkListItem
import at.renvevik.ui.messages.adapters.AttachmentsReceivedAdapter
import at.renvevik.ui.messages.interfaces.AttachmentReceivedOnItemClickListener

import java.util.LinkedList

/**
 * # Homework List Adapter
 * Shows Homework information
 */
class HomeworkListAdapter(
  private val onItemClickListener: OnItemClickListener<HomeworkListItem>,
  private val attachmentsOnItemClickListener: AttachmentReceivedOnItemClickListener<DB.AttachmentFields>,
  private val saveAllClickListener: OnItemClickListener<ArrayList<DB.AttachmentFields>>
                         ) : RecyclerView.Adapter<HomeworkListAdapter.ViewHolder>() {

    /**
     * Backing list read by position in onBindViewHolder; it is replaced only through setData.
     */
    private val data: MutableList<HomeworkListItem> = LinkedList()

    inner class ViewHolder(itemView: View) :
      RecyclerView.ViewHolder(itemView) {
        private val teacherName: TextView =
          itemView.findViewById(R.id.teacherName)
        private val dueTo: TextView = itemView.findViewById(R.id.dueTo)
        private val respondButton: ImageView =
          itemView.findViewById(R.id.respondButton)
        private val respondedRatio: TextView =
          itemView.findViewById(R.id.respondedRatio)
        private val responsesText: TextView =
          itemView.findViewById(R.id.responsesText)
        private val homeworkText: TextView =
          itemView.findViewById(R.id.homeworkText)
        private val recyclerView: RecyclerView =
          itemView.findViewById(R.id.recyclerView)
        private val saveAll: TextView =
          itemView.findViewById(R.id.saveAll)
        private val attachmentsLayout: RelativeLayout =
          itemView.findViewById(R.id.attachmentsLayout)

        fun bind(item: HomeworkListItem) {
          teacherName.text = item.teacherName
          dueTo.text = item.dueTo

          when {
              item.isRespondButtonShown -> {
                  respondButton.visibility = View.VISIBLE
                  when {
                      item.isRespondButtonEnabled -> {
                          // The listener captures this item and reads adapterPosition when tapped,
                          // not when bound, so the position passed reflects later moves, or is
                          // NO_POSITION if the row has left the adapter.
                          respondButton.setOnClickListener {
                              onItemClickListener.onItemClick(
                                  item,
                                  adapterPosition
                              )
                              // Disabling the tapped button stops further taps from reaching the
                              // listener until the row is bound again, and that rebind sets
                              // isEnabled back to true when the item still allows it.
                              it.isEnabled = false
                          }
                          respondButton.isEnabled = true
                      }
                      else -> {
                          respondButton.isEnabled = false
                      }
                  }
              }
              else -> {
                  // The button is hidden here and made visible in the branch above.
                  respondButton.visibility = View.GONE
              }
          }

            // When shown, tapping the ratio flips the response text between GONE and VISIBLE; when
            // hidden, both views are set to GONE so a recycled row shows neither.
            if (item.isRespondCounterShown) {
              respondedRatio.text = item.respondedRatio
              respondedRatio.visibility = View.VISIBLE
              responsesText.text = item.respondedText
              respondedRatio.setOnClickListener {
                responsesText.visibility =
                  if (responsesText.visibility == View.GONE) {
                    View.VISIBLE
                  } else {
                    View.GONE
                  }
              }
            } else {
              respondedRatio.visibility = View.GONE
              responsesText.visibility = View.GONE
            }

          homeworkText.text = item.homeworkText

          val attachments = item.attachments
          // With attachments, save-all passes the full list and a vertical nested list is built
          // with a new AttachmentsReceivedAdapter; without them, the whole attachment area and its
          // list are hidden.
          when (attachments.isNotEmpty()) {
            true -> {
              saveAll.setOnClickListener {
                saveAllClickListener.onItemClick(
                  attachments,
                  adapterPosition
                )
              }
              recyclerView.layoutManager = LinearLayoutManager(
                itemView.context,
                LinearLayoutManager.VERTICAL,
                false
              )
              val adapter = AttachmentsReceivedAdapter(
                attachments,
                attachmentsOnItemClickListener
              )
              recyclerView.adapter = adapter

              attachmentsLayout.visibility = View.VISIBLE
              recyclerView.visibility = View.VISIBLE
            }
            false -> {
              attachmentsLayout.visibility = View.GONE
              recyclerView.visibility = View.GONE
            }
          }
        }
    }

    override fun onCreateViewHolder(
      parent: ViewGroup,
      viewType: Int
    ): ViewHolder = ViewHolder(
      LayoutInflater.from(parent.context).inflate(
        R.layout.item_homework_list,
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
    fun setData(newData: List<HomeworkListItem>) {
        data.clear()
        data.addAll(newData)

        notifyDataSetChanged()
    }
}
