/*
 * Binds one outgoing attachment row: file name, formatted size, a preview and a remove button.
 * Images get a scaled bitmap from Utils. PDF, Word and Excel types get a fixed drawable, and any
 * other type gets no preview.
 */
package at.renvevik.ui.messages.adapters.view_holders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import at.renvevik.OnItemClickListener;
import at.renvevik.R;
import at.renvevik.ui.messages.AttachmentsItem;
import at.renvevik.util.Utils;

import java.io.File;

public class AttachmentsFileViewHolder extends RecyclerView.ViewHolder {
    private final OnItemClickListener<AttachmentsItem> listener;
    private final ImageView attachmentPreview;
    private final TextView fileName, fileSize;
    private final ImageView removeAttachment;

    public AttachmentsFileViewHolder(View itemView, OnItemClickListener<AttachmentsItem> listener) {
        super(itemView);

        this.listener = listener;
        attachmentPreview = itemView.findViewById(R.id.attachmentPreview);
        fileName = itemView.findViewById(R.id.fileName);
        fileSize = itemView.findViewById(R.id.fileSize);
        removeAttachment = itemView.findViewById(R.id.removeAttachment);
    }

    public void setData(AttachmentsItem item) {
        // Set again on every bind because holders are recycled. getAdapterPosition is read when
        // the click happens, so the index reflects removals made since binding. It can be -1
        // (NO_POSITION) while the row is being removed.
        removeAttachment.setOnClickListener(l -> listener.onItemClick(item, getAdapterPosition()));

        String mimeType = item.getMimeType();
        File selectedFile = item.getSelectedFile();
        fileName.setText(selectedFile.getName());
        fileSize.setText(Utils.formatFileSize(selectedFile.length()));

        // mimeType must not be null here, because startsWith would throw. Unlisted types clear the
        // preview image.
        if (mimeType.startsWith("image/")) {
            // The image is read from the file's absolute path on each bind.
            attachmentPreview.setImageBitmap(Utils.getLowResolutionFile(item.getSelectedFile().getAbsolutePath()));
        } else if (mimeType.equals("application/pdf")) {
            attachmentPreview.setImageResource(R.drawable.pdficon);
        } else if (mimeType.equals("application/msword") || mimeType.equals("application/vnd.openxmlformats-officedocument.wordprocessingml.document")) {
            attachmentPreview.setImageResource(R.drawable.wordicon);
        } else if (mimeType.equals("application/vnd.ms-excel") || mimeType.equals("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet")) {
            attachmentPreview.setImageResource(R.drawable.excelicon);
        } else {
            // Clearing the drawable keeps a recycled row from showing the previous item's preview.
            attachmentPreview.setImageDrawable(null);
        }
    }
}
