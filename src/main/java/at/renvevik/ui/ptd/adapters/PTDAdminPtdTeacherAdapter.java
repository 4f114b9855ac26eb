/*
 * Shows a list of PTDTeacher entries, inflating row_ptd_admin_ptd_teachers for each one and
 * letting PTDAdminPtdTeacherViewHolder fill it. The list is stored as given and never changed
 * here. The row count is read from it on every call, but edits made to it from outside reach the
 * screen only after a notify call.
 */
package at.renvevik.ui.ptd.adapters;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import at.renvevik.R;
import at.renvevik.model.PTDTeacher;
import at.renvevik.ui.ptd.adapters.view_holders.PTDAdminPtdTeacherViewHolder;

import java.util.List;

public class PTDAdminPtdTeacherAdapter extends RecyclerView.Adapter<PTDAdminPtdTeacherViewHolder> {
    private final List<PTDTeacher> items;

    public PTDAdminPtdTeacherAdapter(List<PTDTeacher> items) {
        this.items = items;
    }

    @Override
    public PTDAdminPtdTeacherViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PTDAdminPtdTeacherViewHolder(
                LayoutInflater.from(parent.getContext()).inflate(R.layout.row_ptd_admin_ptd_teachers, parent, false));
    }

    @Override
    public void onBindViewHolder(PTDAdminPtdTeacherViewHolder holder, int position) {
        holder.setData(items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
