/*
 * Binds one PTDTeacher in the admin view. It shows the teacher's first and last name joined by a
 * space, then fills a nested vertical RecyclerView with a PTDAdminTimeSlotAdapter for that
 * teacher.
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
import at.renvevik.ui.ptd.adapters.PTDAdminTimeSlotAdapter;

public class PTDAdminPtdTeacherViewHolder extends RecyclerView.ViewHolder {
    private final TextView teacherName;
    private final RecyclerView recyclerView;


    public PTDAdminPtdTeacherViewHolder(@NonNull View itemView) {
        super(itemView);
        teacherName = itemView.findViewById(R.id.teacherName);
        recyclerView = itemView.findViewById(R.id.recyclerView);
    }

    public void setData(PTDTeacher ptdTeacher) {
        Teacher t = ptdTeacher.getTeacher();
        String fullName = t.getFirstName() + " " + t.getLastName();
        teacherName.setText(fullName);
        // A new layout manager and adapter are set on every bind, so a recycled holder drops the
        // previous teacher's nested rows rather than showing stale ones.
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
        recyclerView.setAdapter(new PTDAdminTimeSlotAdapter(ptdTeacher));
    }
}
