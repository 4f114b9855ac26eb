/*
 * onCreateView turns resource arrays into two lists of help items, symbols and calendar colours,
 * and shows each in a vertical RecyclerView. Both lists use the same private adapter, which is
 * handed a lambda that inflates the matching row binding. Once the view exists, onViewCreated
 * sends a local menu-update broadcast carrying menuItem 9.
 */
package at.renvevik.presentation.help

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import at.renvevik.R
import at.renvevik.databinding.FragmentHelpBinding
import at.renvevik.databinding.ItemHelpSectionCalendarBinding
import at.renvevik.databinding.ItemHelpSectionSymbolsBinding
import at.renvevik.model.HelpItem
import com.joanzapata.iconify.Iconify

/**
 * The help screen: what the message list's symbols and the calendar's colours mean, and where to
 * ask further questions.
 */
class HelpFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = FragmentHelpBinding.inflate(inflater, container, false)
        val res = resources
        val symbolColors = res.getIntArray(R.array.help_symbols_colors)
        val inactive = ContextCompat.getColor(requireContext(), R.color.message_list_icon_deactivated)
        // Titles, symbol codes and colours are matched by index, so both other arrays must be at
        // least as long as the titles array. A symbol counts as active when its configured colour
        // differs from message_list_icon_deactivated. Active rows are drawn in text_color and the
        // others in message_list_icon_deactivated.
        val symbols = res.getStringArray(R.array.help_section_symbols_texts).mapIndexed { i, title ->
            HelpItem.SymbolHelpItem(title, res.getStringArray(R.array.help_section_symbol_codes)[i], symbolColors[i] != inactive)
        }
        // The typed array yields resource ids, which setBackgroundResource needs. mapIndexed runs
        // eagerly, so all ids are read before recycle frees the array, and a missing entry gives
        // 0.
        val colors = res.obtainTypedArray(R.array.help_calendar_colors)
        val calendar = res.getStringArray(R.array.help_section_calendar_descriptions).mapIndexed { i, title ->
            HelpItem.CalendarHelpItem(title, colors.getResourceId(i, 0))
        }
        colors.recycle()
        binding.rvHelpSymbolSectionList.layoutManager = LinearLayoutManager(requireContext())
        // The inflater chosen here has to match the items, since onBindViewHolder casts the
        // binding by item type and a mismatch throws ClassCastException.
        binding.rvHelpSymbolSectionList.adapter = HelpItemAdapter(symbols) { parent ->
            ItemHelpSectionSymbolsBinding.inflate(layoutInflater, parent, false)
        }
        binding.rvHelpCalendarSectionList.layoutManager = LinearLayoutManager(requireContext())
        binding.rvHelpCalendarSectionList.adapter = HelpItemAdapter(calendar) { parent ->
            ItemHelpSectionCalendarBinding.inflate(layoutInflater, parent, false)
        }
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Sent through LocalBroadcastManager, so only receivers registered with it in this process
        // get the menu update.
        val intent = Intent("at.renvevik.menu.update").addCategory("at.renvevik.menu").putExtra("menuItem", 9)
        LocalBroadcastManager.getInstance(requireContext()).sendBroadcast(intent)
    }

    private class HelpItemAdapter(
        private val items: List<HelpItem>,
        private val inflate: (ViewGroup) -> ViewBinding
    ) : RecyclerView.Adapter<HelpItemAdapter.Holder>() {

        class Holder(val binding: ViewBinding) : RecyclerView.ViewHolder(binding.root)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = Holder(inflate(parent))

        override fun getItemCount() = items.size

        override fun onBindViewHolder(holder: Holder, position: Int) {
            val context = holder.itemView.context
            when (val item = items[position]) {
                is HelpItem.SymbolHelpItem -> with(holder.binding as ItemHelpSectionSymbolsBinding) {
                    tvHelpSymbolItemTitle.text = item.title
                    tvHelpSymbolItemIcon.text = item.iconText
                    tvHelpSymbolItemIcon.setTextColor(
                        ContextCompat.getColor(context, if (item.active) R.color.text_color else R.color.message_list_icon_deactivated)
                    )
                    // Iconify rewrites the icon codes in the text just set into icons, so this
                    // call has to come after the text is set.
                    Iconify.addIcons(tvHelpSymbolItemIcon)
                }
                is HelpItem.CalendarHelpItem -> with(holder.binding as ItemHelpSectionCalendarBinding) {
                    tvHelpCalendarItemTitle.text = item.title
                    vHelpCalendarItemColor.setBackgroundResource(item.calendarColorResId)
                }
            }
        }
    }
}
