/*
 * Binds one PTD for a parent. It sets a title from a day string that the caller has already
 * formatted. A nested vertical list passes the PTD's teachers, the parent's selfId and the
 * availability flag to PTDParentPtdTeacherAdapter.
 */
package at.renvevik.ui.ptd.adapters.view_holders;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import at.renvevik.R;
import at.renvevik.model.PTD;
import at.renvevik.ui.ptd.adapters.PTDParentPtdTeacherAdapter;

public class PTDListParentViewHolder extends RecyclerView.ViewHolder {
    private final TextView txtDate;
    private final RecyclerView recyclerView;

    public PTDListParentViewHolder(@NonNull View itemView) {
        super(itemView);
        txtDate = itemView.findViewById(R.id.txtDayAndTime);
        recyclerView = itemView.findViewById(R.id.recyclerview);
    }

    /**
     * Unlike the admin and teacher holders, this one takes the date text from the day argument and
     * does not format it from the PTD.
     */
    public void setData(PTD ptd, long selfId, String day, boolean isPTDAvailable) {
        txtDate.setText(itemView.getResources().getString(R.string.ptd_list_title, day));
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
        recyclerView.setAdapter(new PTDParentPtdTeacherAdapter(ptd.getPtdTeachers(), selfId, isPTDAvailable));
    }
}
