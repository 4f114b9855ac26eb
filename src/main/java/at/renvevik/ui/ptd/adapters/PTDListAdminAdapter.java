/*
 * Admin list of PTD entries, one row_ptd_admin row each, bound by PTDListAdminViewHolder. It
 * starts with an empty list, so it can be attached before any data arrives. setData swaps in the
 * caller's list and redraws every row, because old and new lists are not compared.
 */
package at.renvevik.ui.ptd.adapters;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import at.renvevik.R;
import at.renvevik.model.PTD;
import at.renvevik.ui.ptd.adapters.view_holders.PTDListAdminViewHolder;

import java.util.ArrayList;
import java.util.List;

public class PTDListAdminAdapter extends RecyclerView.Adapter<PTDListAdminViewHolder> {
    private List<PTD> data = new ArrayList<>();

    @Override
    public PTDListAdminViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PTDListAdminViewHolder(
                LayoutInflater.from(parent.getContext()).inflate(R.layout.row_ptd_admin, parent, false));
    }

    @Override
    public void onBindViewHolder(PTDListAdminViewHolder holder, int position) {
        holder.setData(data.get(position));
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public void setData(List<PTD> data) {
        this.data = data;
        notifyDataSetChanged();
    }
}
