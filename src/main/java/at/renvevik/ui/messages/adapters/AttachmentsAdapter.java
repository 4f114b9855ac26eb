/*
 * Backs a RecyclerView of attachments picked for sending. Each row is inflated from
 * item_attachments_file and filled by AttachmentsFileViewHolder, which passes remove-icon clicks
 * to the shared listener. The adapter's list is the one record of what gets sent: addAttachment
 * and removeAttachment change it and notify the view, and the send helpers read it back.
 */
package at.renvevik.ui.messages.adapters;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import at.renvevik.OnItemClickListener;
import at.renvevik.R;
import at.renvevik.ui.messages.AttachmentsItem;
import at.renvevik.ui.messages.adapters.view_holders.AttachmentsFileViewHolder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AttachmentsAdapter extends RecyclerView.Adapter<AttachmentsFileViewHolder> {
    private final List<AttachmentsItem> data;
    private final OnItemClickListener<AttachmentsItem> listener;

    /**
     * Keeps the caller's list object itself, so later add and remove calls change that same list.
     */
    public AttachmentsAdapter(List<AttachmentsItem> data, OnItemClickListener<AttachmentsItem> listener) {
        this.data = data;
        this.listener = listener;
    }

    @Override
    public AttachmentsFileViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AttachmentsFileViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_attachments_file, parent, false), listener);
    }

    @Override
    public void onBindViewHolder(AttachmentsFileViewHolder holder, int position) {
        holder.setData(data.get(position));
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Appends at the end, so after the add the new row's index is size - 1.
     */
    public void addAttachment(AttachmentsItem attachmentsItem) {
        data.add(attachmentsItem);
        notifyItemInserted(data.size() - 1);
    }

    /**
     * position must be a valid index; later entries shift up by one.
     */
    public void removeAttachment(int position) {
        data.remove(position);
        notifyItemRemoved(position);
    }

    public ArrayList<File> getFilesToSend() {
        ArrayList<File> files = new ArrayList<>();
        for (AttachmentsItem i : data) {
            files.add(i.getSelectedFile());
        }
        return files;
    }

    /**
     * Expects at least one attachment: on an empty list get(0) throws.
     */
    public File getSingleFileToSend() {
        return data.get(0).getSelectedFile();
    }

    /**
     * Sums File.length() in bytes; a file that does not exist adds 0.
     */
    public long getTotalFilesSize() {
        long size = 0;
        for (AttachmentsItem i : data) {
            size += i.getSelectedFile().length();
        }
        return size;
    }
}
