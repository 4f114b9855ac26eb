/*
 * Parent-side list of PTD entries. Each row gets the PTD, selfId, a date text Utils builds from
 * the day and the from/to times, and an availability flag from Utils. setData replaces the list
 * and the id together and redraws everything. updateTimeSlots merges fetched slots into one PTD by
 * slot id and refreshes only that row.
 */
package at.renvevik.ui.ptd.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import at.renvevik.R;
import at.renvevik.model.PTD;
import at.renvevik.model.PTDTeacher;
import at.renvevik.model.Timeslot;
import at.renvevik.ui.ptd.adapters.view_holders.PTDListParentViewHolder;
import at.renvevik.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class PTDListParentAdapter extends RecyclerView.Adapter<PTDListParentViewHolder> {
    private List<PTD> data = new ArrayList<>();
    /**
     * Passed to every row; stays 0 until setData is first called.
     */
    private long selfId;

    @Override
    public PTDListParentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View row = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_ptd_parent, parent, false);
        return new PTDListParentViewHolder(row);
    }

    @Override
    public void onBindViewHolder(PTDListParentViewHolder holder, int position) {
        PTD item = data.get(position);
        holder.setData(item, selfId, Utils.formatPTDDate(item.getDay(), item.getFrom(), item.getTo()), Utils.isPTDAvailable(item));
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public void setData(List<PTD> data, long selfId) {
        this.data = data;
        this.selfId = selfId;
        notifyDataSetChanged();
    }

    /**
     * Each old slot is compared with every new slot by id, and a match replaces it at the same
     * index, so list length and order do not change. New slots with no old match are dropped.
     * Example: old ids [3, 5] with new ids [5, 9] give [old 3, new 5].
     */
    public void updateTimeSlots(List<Timeslot> timeSlots, long ptdId) {
        for (PTD ptd : data) {
            if (ptd.getId() == ptdId) {
                for (PTDTeacher ptdTeacher : ptd.getPtdTeachers()) {
                    List<Timeslot> oldTimeSlots = ptdTeacher.getTimeSlots();

                    for (Timeslot oldSlot : oldTimeSlots) {
                        for (Timeslot newSlot : timeSlots) {
                            if (oldSlot.getId() == newSlot.getId()) {
                                oldTimeSlots.set(oldTimeSlots.indexOf(oldSlot), newSlot);
                            }
                        }
                    }
                }
                notifyItemChanged(data.indexOf(ptd));
            }
        }
    }
}
