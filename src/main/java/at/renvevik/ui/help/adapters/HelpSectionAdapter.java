/*
 * Fills the nested list inside one expanded section, choosing the row layout and holder from the
 * section type. Every row of one adapter gets the same view type, because the type comes from the
 * HelpItem and not from the row.
 */
package at.renvevik.ui.help.adapters;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import at.renvevik.R;
import at.renvevik.model.HelpBaseSectionItem;
import at.renvevik.model.HelpItem;
import at.renvevik.ui.help.adapters.view_holders.HelpAbsenceViewHolder;
import at.renvevik.ui.help.adapters.view_holders.HelpCalendarViewHolder;
import at.renvevik.ui.help.adapters.view_holders.HelpSectionBaseViewHolder;
import at.renvevik.ui.help.adapters.view_holders.HelpSymbolsViewHolder;

public class HelpSectionAdapter extends RecyclerView.Adapter<HelpSectionBaseViewHolder> {

    private final HelpItem helpItem;

    public HelpSectionAdapter(HelpItem helpItem) {
        this.helpItem = helpItem;
    }

    @Override
    public int getItemViewType(int position) {
        return helpItem.getHelpSectionType();
    }

    @NonNull
    @Override
    public HelpSectionBaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Type 0 gives the symbol holder, 1 absence and 2 calendar, matching the fragment's
        // section indexes; any other value throws when the first row is created.
        switch (viewType) {
            case 0:
                return new HelpSymbolsViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_help_section_symbols, parent, false));
            case 1:
                return new HelpAbsenceViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_help_section_absence, parent, false));
            case 2:
                return new HelpCalendarViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_help_section_calendar, parent, false));
            default:
                throw new IllegalArgumentException("Illegal argument. For more details please check 'HelpConstants.java'");
        }
    }

    @Override
    public void onBindViewHolder(@NonNull HelpSectionBaseViewHolder holder, int position) {
        // Each holder then casts again to its own row class, so a row whose class does not match
        // the section type fails there with ClassCastException.
        holder.setData((HelpBaseSectionItem) helpItem.getSectionItems().get(position));
    }

    @Override
    public int getItemCount() {
        return helpItem.getSectionItems().size();
    }
}
