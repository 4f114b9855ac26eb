/*
 * Lists the teachers of one PTD as a parent sees them, one item_ptd_parent_ptd_teachers row per
 * PTDTeacher. selfId and the availability flag are fixed at construction and handed to each holder
 * when it is created, not on each bind, so all rows share them. Changing either one needs a new
 * adapter. The teacher list is kept by reference.
 */
package at.renvevik.ui.ptd.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import at.renvevik.R;
import at.renvevik.model.PTDTeacher;
import at.renvevik.ui.ptd.adapters.view_holders.PTDParentPtdTeacherViewHolder;

import java.util.List;

public class PTDParentPtdTeacherAdapter extends RecyclerView.Adapter<PTDParentPtdTeacherViewHolder> {
    private final List<PTDTeacher> ptdTeachers;
    private final long selfId;
    private final boolean isPTDAvailable;

    public PTDParentPtdTeacherAdapter(List<PTDTeacher> ptdTeachers, long selfId, boolean isPTDAvailable) {
        this.ptdTeachers = ptdTeachers;
        this.selfId = selfId;
        this.isPTDAvailable = isPTDAvailable;
    }

    @Override
    public PTDParentPtdTeacherViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ptd_parent_ptd_teachers, parent, false);
        return new PTDParentPtdTeacherViewHolder(view, selfId, isPTDAvailable);
    }

    @Override
    public void onBindViewHolder(PTDParentPtdTeacherViewHolder holder, int position) {
        holder.setData(ptdTeachers.get(position));
    }

    @Override
    public int getItemCount() {
        return ptdTeachers.size();
    }
}
