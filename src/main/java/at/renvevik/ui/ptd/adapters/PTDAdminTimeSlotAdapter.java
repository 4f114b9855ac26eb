/*
 * Lists the time slots of a single PTDTeacher, one row per entry in getTimeSlots(). Each
 * PTDTimeSlotViewHolder gets the whole teacher plus the row position and picks the slot itself.
 * The count is read from the teacher on every call, so it follows changes to that slot list.
 */
package at.renvevik.ui.ptd.adapters;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import at.renvevik.R;
import at.renvevik.model.PTDTeacher;
import at.renvevik.ui.ptd.adapters.view_holders.PTDTimeSlotViewHolder;

public class PTDAdminTimeSlotAdapter extends RecyclerView.Adapter<PTDTimeSlotViewHolder> {
    private final PTDTeacher item;

    public PTDAdminTimeSlotAdapter(PTDTeacher item) {
        this.item = item;
    }

    @Override
    public PTDTimeSlotViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PTDTimeSlotViewHolder(
                LayoutInflater.from(parent.getContext()).inflate(R.layout.row_ptd_teacher_time_slot, parent, false));
    }

    @Override
    public void onBindViewHolder(PTDTimeSlotViewHolder holder, int position) {
        holder.setData(item, position);
    }


    @Override
    public int getItemCount() {
        return item.getTimeSlots().size();
    }
}
