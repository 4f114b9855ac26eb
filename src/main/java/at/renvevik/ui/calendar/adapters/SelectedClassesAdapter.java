/*
 * Shows the chosen classes as a comma-separated run of clickable labels, and tapping a label
 * removes that class from the list the adapter holds.
 */
package at.renvevik.ui.calendar.adapters;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import at.renvevik.R;
import at.renvevik.ui.calendar.AffectedClassItem;
import at.renvevik.ui.calendar.adapters.viewHolders.SelectedClassViewHolder;

import java.util.ArrayList;
import java.util.List;

public class SelectedClassesAdapter extends RecyclerView.Adapter<SelectedClassViewHolder> {

    private List<AffectedClassItem> data = new ArrayList<>();

    @NonNull
    @Override
    public SelectedClassViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new SelectedClassViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_selected_class, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull SelectedClassViewHolder holder, int position) {
        // The remove callback drops the item with List.remove(Object), which takes out the first
        // element equal to it. It then refreshes every row so that the new last label loses its
        // trailing comma.
        holder.setData(this.data.get(position), (o, index) -> {
            this.data.remove(o);
            notifyDataSetChanged();
        }, position == data.size()-1);
    }

    @Override
    public int getItemCount() {
        return this.data.size();
    }

    /**
     * Returns the live list, so callers see the removals made by taps and can also change it
     * themselves.
     */
    public List<AffectedClassItem> getData() {
        return data;
    }

    public void setData(List<AffectedClassItem> data) {
        // Stores the given list without copying it; later taps remove entries from that same list.
        this.data = data;
        notifyDataSetChanged();
    }
}
