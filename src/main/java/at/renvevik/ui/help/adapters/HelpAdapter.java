/*
 * Turns the list of help sections into header rows and keeps at most one section expanded; header
 * clicks reach updateExpandedItem through the fragment's listener.
 */
package at.renvevik.ui.help.adapters;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import at.renvevik.OnItemClickListener;
import at.renvevik.R;
import at.renvevik.model.HelpItem;
import at.renvevik.ui.help.adapters.view_holders.HelpViewHolder;

import java.util.List;

public class HelpAdapter extends RecyclerView.Adapter<HelpViewHolder> {

    private List<HelpItem> helpItems;
    private OnItemClickListener<HelpItem> onItemClickListener;

    public HelpAdapter(List<HelpItem> helpItems, OnItemClickListener<HelpItem> onItemClickListener) {
        this.helpItems = helpItems;
        this.onItemClickListener = onItemClickListener;
    }

    @NonNull
    @Override
    public HelpViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new HelpViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_help, parent, false), onItemClickListener);
    }

    @Override
    public void onBindViewHolder(@NonNull HelpViewHolder holder, int position) {
        holder.setData(helpItems.get(position));
    }

    @Override
    public int getItemCount() {
        return helpItems.size();
    }

    /**
     * Only the two changed positions are notified, so just those rows rebind. Tapping an open
     * section does nothing, so it cannot be collapsed that way. Example: with 0 open, a click on 2
     * closes 0, notifies 0, then opens 2 and notifies 2.
     */
    public void updateExpandedItem(int itemToExpandPosition) {
        HelpItem itemToExpand = helpItems.get(itemToExpandPosition);
        // only one item is expanded at a time
        if (!itemToExpand.isExpanded()) {
            for (int i = 0; i < helpItems.size(); i++) {
                HelpItem item = helpItems.get(i);
                if (item.isExpanded()) {
                    item.setExpanded(false);
                    notifyItemChanged(i);
                    // Stopping at the first open section relies on at most one being open, which
                    // getHelpData and this method keep.
                    break;
                }
            }
            itemToExpand.setExpanded(true);
            notifyItemChanged(itemToExpandPosition);
        }
    }
}
