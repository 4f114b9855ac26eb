/*
 * Lists the students of one PTDTeacher for a parent, one item_ptd_parent_time_slot row per
 * student. Each bind passes the student with the teacher's full time-slot list and selfId, so the
 * holder can choose among all slots. The availability flag reaches each holder once, at creation.
 */
package at.renvevik.ui.ptd.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import at.renvevik.R;
import at.renvevik.model.PTDStudent;
import at.renvevik.model.PTDTeacher;
import at.renvevik.ui.ptd.adapters.view_holders.PTDParentTimeSlotViewHolder;

public class PTDParentTimeSlotAdapter extends RecyclerView.Adapter<PTDParentTimeSlotViewHolder> {
    private final PTDTeacher ptDteacher;
    private final long selfId;
    private final boolean isPTDAvailable;

    public PTDParentTimeSlotAdapter(PTDTeacher ptDteacher, long selfId, boolean isPTDAvailable) {
        this.ptDteacher = ptDteacher;
        this.selfId = selfId;
        this.isPTDAvailable = isPTDAvailable;
    }

    @Override
    public PTDParentTimeSlotViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ptd_parent_time_slot, parent, false);
        return new PTDParentTimeSlotViewHolder(view, isPTDAvailable);
    }

    @Override
    public void onBindViewHolder(PTDParentTimeSlotViewHolder holder, int position) {
        // Entries in getStudents() must be PTDStudent instances, or this cast throws.
        holder.setData((PTDStudent) ptDteacher.getStudents().get(position), ptDteacher.getTimeSlots(), selfId);
    }

    @Override
    public int getItemCount() {
        return ptDteacher.getStudents().size();
    }
}
