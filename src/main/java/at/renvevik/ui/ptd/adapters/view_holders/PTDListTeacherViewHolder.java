/*
 * Binds one PTD for a teacher: a title from the formatted day and time range, a publish status
 * label and a nested list of time slots. Unlike the admin holder, it passes the whole PTD to
 * PTDTeacherTimeSlotAdapter, which shows only the first teacher's slots.
 */
package at.renvevik.ui.ptd.adapters.view_holders;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import at.renvevik.R;
import at.renvevik.model.PTD;
import at.renvevik.ui.ptd.adapters.PTDTeacherTimeSlotAdapter;
import at.renvevik.util.Utils;

public class PTDListTeacherViewHolder extends RecyclerView.ViewHolder {
    private final TextView dateTime;
    private final TextView publishStatus;
    private final RecyclerView recyclerView;

    public PTDListTeacherViewHolder(@NonNull View itemView) {
        super(itemView);
        this.dateTime = itemView.findViewById(R.id.dateTime);
        this.publishStatus = itemView.findViewById(R.id.ptdInfoByStatus);
        this.recyclerView = itemView.findViewById(R.id.recyclerView);
    }

    public void setData(PTD item) {
        String ptdListTitle = itemView.getResources().getString(R.string.ptd_list_title, Utils.formatPTDDate(item.getDay(),item.getFrom(),item.getTo()));
        this.dateTime.setText(ptdListTitle);
        // The status becomes a string resource id through Utils, and that id is resolved to text
        // with the label's own context.
        this.publishStatus.setText(this.publishStatus.getContext().getString(Utils.getTextResIdByStatus(item.getPublishStatus())));
        this.recyclerView.setLayoutManager(new LinearLayoutManager(this.recyclerView.getContext()));
        this.recyclerView.setAdapter(new PTDTeacherTimeSlotAdapter(item));
    }
}
