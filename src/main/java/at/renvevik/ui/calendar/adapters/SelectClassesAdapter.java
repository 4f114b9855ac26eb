/*
 * Holds the class rows for the picker dialog; each row's checkbox writes straight into its
 * AffectedClassItem, so the adapter can later collect the user's picks by filtering its list on
 * isSelected.
 */
package at.renvevik.ui.calendar.adapters;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import at.renvevik.R;
import at.renvevik.ui.calendar.AffectedClassItem;
import at.renvevik.ui.calendar.adapters.viewHolders.SelectClassViewHolder;

import java.util.ArrayList;
import java.util.List;

public class SelectClassesAdapter extends RecyclerView.Adapter<SelectClassViewHolder> {

    private List<AffectedClassItem> data = new ArrayList<>();

    @NonNull
    @Override
    public SelectClassViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new SelectClassViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_select_class, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull SelectClassViewHolder holder, int position) {
        holder.setData(this.data.get(position));
    }

    @Override
    public int getItemCount() {
        return this.data.size();
    }

    public void addData(List<AffectedClassItem> data) {
        // Keeps the caller's list itself rather than a copy, so checkbox changes show up in the
        // caller's items as well, and a later call replaces the whole set.
        this.data = data;
        notifyDataSetChanged();
    }

    /**
     * Returns a new list of the items whose flag is set, in adapter order. For rows A, B, C with
     * only B checked, it yields [B]; with none checked, it yields an empty list.
     */
    public List<AffectedClassItem> getSelectedItems(){
        List<AffectedClassItem> selectedItems = new ArrayList<>();
        for(AffectedClassItem item: this.data){
            if(item.isSelected()){
                selectedItems.add(item);
            }
        }
        return selectedItems;
    }
}
