/*
 * Binds one teacher row for a parent. It shows the teacher's name and fills a nested vertical list
 * with that teacher's time slots through PTDParentTimeSlotAdapter.
 */
package at.renvevik.ui.ptd.adapters.view_holders;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import at.renvevik.R;
import at.renvevik.model.PTDTeacher;
import at.renvevik.model.Teacher;
import at.renvevik.ui.ptd.adapters.PTDParentTimeSlotAdapter;

public class PTDParentPtdTeacherViewHolder extends RecyclerView.ViewHolder {
    private final TextView teacherName;
    private final RecyclerView recyclerView;
    /**
     * selfId and isPTDAvailable are fixed when the holder is created. Each bind passes them
     * unchanged to the nested adapter, so a change in either one needs new holders.
     */
    private final long selfId;
    private final boolean isPTDAvailable;

    public PTDParentPtdTeacherViewHolder(@NonNull View itemView, long selfId, boolean isPTDAvailable) {
        super(itemView);
        this.selfId = selfId;
        this.isPTDAvailable = isPTDAvailable;
        teacherName = itemView.findViewById(R.id.teacherNameTitle);
        recyclerView = itemView.findViewById(R.id.recyclerView);
    }

    public void setData(PTDTeacher ptDteacher) {
        Teacher t = ptDteacher.getTeacher();
        // The trailing ": " makes the name read as a label before the slot list, as in "First
        // Last: ".
        String fullName = t.getFirstName() + " " + t.getLastName() + ": ";
        teacherName.setText(fullName);
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
        recyclerView.setAdapter(new PTDParentTimeSlotAdapter(ptDteacher, selfId, isPTDAvailable));
    }
}
