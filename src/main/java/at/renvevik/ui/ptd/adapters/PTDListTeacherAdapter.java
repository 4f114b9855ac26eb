/*
 * Teacher list of PTD entries, one row_ptd_teacher row each, bound by PTDListTeacherViewHolder.
 * The empty starting list lets it be attached before loading. setData swaps in the caller's list
 * and calls notifyDataSetChanged, redrawing every row.
 */
package at.renvevik.ui.ptd.adapters;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import at.renvevik.R;
import at.renvevik.model.PTD;
import at.renvevik.ui.ptd.adapters.view_holders.PTDListTeacherViewHolder;

import java.util.ArrayList;
import java.util.List;

public class PTDListTeacherAdapter extends RecyclerView.Adapter<PTDListTeacherViewHolder> {
    private List<PTD> data = new ArrayList<>();

    @Override
    public PTDListTeacherViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PTDListTeacherViewHolder(
                LayoutInflater.from(parent.getContext()).inflate(R.layout.row_ptd_teacher, parent, false));
    }

    @Override
    public void onBindViewHolder(PTDListTeacherViewHolder holder, int position) {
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
