/*
 * Binds one received attachment row from a DB.AttachmentFields record. Tapping the preview calls
 * onItemClick and tapping the save label calls onSaveClick, each with the position at click time.
 * For image types the preview is decoded from a file under the private storage root, at a name
 * Utils builds from the filename and the record id. It is downsampled by powers of two. Known
 * document types get a fixed icon instead.
 */
package at.renvevik.ui.messages.adapters.view_holders;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import at.renvevik.R;
import at.renvevik.db.DB;
import at.renvevik.ui.messages.interfaces.AttachmentReceivedOnItemClickListener;
import at.renvevik.util.Utils;

import java.io.File;

public class AttachmentsReceivedViewHolder extends RecyclerView.ViewHolder {
    private final AttachmentReceivedOnItemClickListener<DB.AttachmentFields> listener;
    private final ImageView attachmentPreview;
    private final TextView fileName, fileSize, saveAttachment;

    public AttachmentsReceivedViewHolder(View itemView, AttachmentReceivedOnItemClickListener<DB.AttachmentFields> listener) {
        super(itemView);

        this.listener = listener;
        attachmentPreview = itemView.findViewById(R.id.attachmentPreview);
        fileName = itemView.findViewById(R.id.fileName);
        fileSize = itemView.findViewById(R.id.fileSize);
        saveAttachment = itemView.findViewById(R.id.saveAttachment);
    }

    public void setData(DB.AttachmentFields item) {
        attachmentPreview.setOnClickListener(l -> listener.onItemClick(item, getAdapterPosition()));
        saveAttachment.setOnClickListener(l -> listener.onSaveClick(item, getAdapterPosition()));

        String mimeType = item.mimeType;
        fileName.setText(item.filename);
        fileSize.setText(Utils.formatFileSize(item.fileSize));

        // Cleared first, so a recycled row shows no stale image when the type is null or unknown,
        // or when the image cannot be decoded.
        attachmentPreview.setImageDrawable(null);
        // A null MIME type is accepted and leaves the preview empty.
        if (mimeType != null) {

            if (mimeType.startsWith("image/")) {
                // The filename and the id together select the stored copy, so two attachments with
                // the same name map to different paths.
                String path = Utils.getStorageRoot(itemView.getContext(), Utils.STORAGE_PRIVATE)
                        + File.separator + Utils.getUniqueFilename(item.filename, item.id);
                proceedPhoto(path);
            } else if (mimeType.equals("application/pdf")) {
                attachmentPreview.setImageResource(R.drawable.pdficon);
            } else if (mimeType.equals("application/msword") || mimeType.equals("application/vnd.openxmlformats-officedocument.wordprocessingml.document")) {
                attachmentPreview.setImageResource(R.drawable.wordicon);
            } else if (mimeType.equals("application/vnd.ms-excel") || mimeType.equals("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet")) {
                attachmentPreview.setImageResource(R.drawable.excelicon);
            }
        }
    }

    /**
     * Two-pass decode: the first pass, with inJustDecodeBounds, reads only the dimensions, and the
     * second decodes pixels at the chosen inSampleSize.
     */
    private void proceedPhoto(String imagePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);

        // If the file is missing or unreadable, both values are -1, no scaling happens, and the
        // second decode returns null.
        int photoHeight = options.outHeight;
        int photoWidth = options.outWidth;

        // scale stays 1 when both sides are 512 or less, so small images decode at full size.
        int scale = 1;
        int maxSize = 512;
        // Doubles scale while half the height or half the width still divides to at least 512. For
        // a height of 2048, halfHeight is 1024 and scale goes 1 → 2 → 4, so the decoded height is
        // 512. Width is treated the same way.
        if (photoWidth > maxSize || photoHeight > maxSize) {
            final int halfHeight = photoHeight / 2;
            final int halfWidth = photoWidth / 2;
            while ((halfHeight / scale) >= maxSize || (halfWidth / scale) >= maxSize) {
                scale *= 2;
            }
        }
        options.inSampleSize = scale;
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);
        // A null bitmap leaves the preview as setData cleared it.
        if (bitmap != null) {
            attachmentPreview.setImageBitmap(bitmap);
        }
    }

}
