/*
 * Binds one section header: sets its title and, when the section is expanded, shows a nested list
 * backed by a fresh HelpSectionAdapter for that section's rows.
 */
package at.renvevik.ui.help.adapters.view_holders;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import at.renvevik.OnItemClickListener;
import at.renvevik.R;
import at.renvevik.model.HelpItem;
import at.renvevik.ui.help.adapters.HelpSectionAdapter;

public class HelpViewHolder extends RecyclerView.ViewHolder {

    private TextView sectionTitle;
    private RecyclerView recyclerView;
    private OnItemClickListener<HelpItem> onItemClickListener;

    public HelpViewHolder(@NonNull View itemView, OnItemClickListener<HelpItem> onItemClickListener) {
        super(itemView);
        this.onItemClickListener = onItemClickListener;
        recyclerView = itemView.findViewById(R.id.recyclerView);
        sectionTitle = itemView.findViewById(R.id.sectionTitle);
    }

    public void setData(HelpItem helpItem) {
        // Replaced on each bind so it captures the item now shown; the position is read at click
        // time, so it still matches after rows move.
        itemView.setOnClickListener(view -> onItemClickListener.onItemClick(helpItem, getAdapterPosition()));
        sectionTitle.setText(helpItem.getSectionTitle());
        if (helpItem.isExpanded()) {
            recyclerView.setVisibility(View.VISIBLE);
            recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
            recyclerView.setAdapter(new HelpSectionAdapter(helpItem));
        } else {
            // A collapsed section only hides the nested list; its old adapter stays attached until
            // the next expanded bind replaces it.
            recyclerView.setVisibility(View.GONE);
        }
    }
}
