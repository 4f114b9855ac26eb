/*
 * Binds one PTD in the admin list. It shows a title built from the formatted day and time range
 * and a label for the publish status. It also sets up a nested vertical list of the PTD's teachers
 * through PTDAdminPtdTeacherAdapter.
 */
package at.renvevik.ui.ptd.adapters.view_holders;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import at.renvevik.R;
import at.renvevik.model.PTD;
import at.renvevik.ui.ptd.adapters.PTDAdminPtdTeacherAdapter;
import at.renvevik.util.Utils;

public class PTDListAdminViewHolder extends RecyclerView.ViewHolder {
    private final TextView dateTime;
    private final TextView publishStatus;
    private final RecyclerView recyclerView;

    public PTDListAdminViewHolder(@NonNull View itemView){
        super(itemView);
        this.dateTime = itemView.findViewById(R.id.dateTime);
        this.publishStatus = itemView.findViewById(R.id.ptdInfoByStatus);
        this.recyclerView = itemView.findViewById(R.id.recyclerView);
    }

    public void setData(PTD item) {
        // Utils.formatPTDDate merges day, from and to into one string, which fills the placeholder
        // of the ptd_list_title format resource.
        String ptdListTitle = itemView.getResources().getString(R.string.ptd_list_title, Utils.formatPTDDate(item.getDay(),item.getFrom(),item.getTo()));
        this.dateTime.setText(ptdListTitle);
        // getTextResIdByStatus maps the status to a string resource id, which is then resolved
        // through the label's context. An id that is not a string resource makes getString throw.
        this.publishStatus.setText(this.publishStatus.getContext().getString(Utils.getTextResIdByStatus(item.getPublishStatus())));
        this.recyclerView.setLayoutManager(new LinearLayoutManager(this.recyclerView.getContext()));
        this.recyclerView.setAdapter(new PTDAdminPtdTeacherAdapter(item.getPtdTeachers()));
    }
}
