/*
 * Read-only adapter for attachments already received, each given as a DB.AttachmentFields record.
 * Rows come from item_attachments_received_file and are bound by AttachmentsReceivedViewHolder.
 * Every holder gets the same listener, so preview taps and save taps reach one handler. The list
 * is kept as passed in and nothing here changes it, so an outside change to it shows only after a
 * notify call.
 */
package at.renvevik.ui.messages.adapters;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import at.renvevik.R;
import at.renvevik.db.DB;
import at.renvevik.ui.messages.adapters.view_holders.AttachmentsReceivedViewHolder;
import at.renvevik.ui.messages.interfaces.AttachmentReceivedOnItemClickListener;

import java.util.List;

public class AttachmentsReceivedAdapter extends RecyclerView.Adapter<AttachmentsReceivedViewHolder> {
    private final List<DB.AttachmentFields> data;
    private final AttachmentReceivedOnItemClickListener<DB.AttachmentFields> listener;

    public AttachmentsReceivedAdapter(List<DB.AttachmentFields> data, AttachmentReceivedOnItemClickListener<DB.AttachmentFields> listener) {
        this.data = data;
        this.listener = listener;
    }

    @Override
    public AttachmentsReceivedViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AttachmentsReceivedViewHolder(
                LayoutInflater.from(parent.getContext()).inflate(R.layout.item_attachments_received_file, parent, false),
                listener);
    }

    @Override
    public void onBindViewHolder(AttachmentsReceivedViewHolder holder, int position) {
        holder.setData(data.get(position));
    }

    @Override
    public int getItemCount() {
        return data.size();
    }
}
