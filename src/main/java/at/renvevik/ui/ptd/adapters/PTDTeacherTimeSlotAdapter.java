/*
 * Shows the time slots of a PTD, always taken from the first entry of its ptdTeachers list. Each
 * row inflates row_ptd_teacher_time_slot, and PTDTimeSlotViewHolder reads the slot at the row's
 * position from that teacher.
 */
package at.renvevik.ui.ptd.adapters;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import at.renvevik.R;
import at.renvevik.model.PTD;
import at.renvevik.model.PTDTeacher;
import at.renvevik.ui.ptd.adapters.view_holders.PTDTimeSlotViewHolder;

public class PTDTeacherTimeSlotAdapter extends RecyclerView.Adapter<PTDTimeSlotViewHolder> {
    private final PTD item;

    public PTDTeacherTimeSlotAdapter(PTD item){

        this.item = item;
    }
    @NonNull
    @Override
    public PTDTimeSlotViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new PTDTimeSlotViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_ptd_teacher_time_slot, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull PTDTimeSlotViewHolder holder, int position) {
        // The cast expects getPtdTeachers to hold PTDTeacher objects. Index 0 exists here because
        // an empty list gives zero rows.
        holder.setData((PTDTeacher) item.getPtdTeachers().get(0), position);
    }

    @Override
    public int getItemCount() {
        // An empty teacher list yields a count of 0, so onBindViewHolder is never called and never
        // reaches get(0) on an empty list.
        if(!item.getPtdTeachers().isEmpty()){
            return ((PTDTeacher) item.getPtdTeachers().get(0)).getTimeSlots().size();
        }else
            return 0;
    }
}
