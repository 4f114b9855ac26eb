/*
 * Adds a save action, with the clicked position, to the item click callback.
 */
package at.renvevik.ui.messages.interfaces;

import at.renvevik.OnItemClickListener;

public interface AttachmentReceivedOnItemClickListener<Data> extends OnItemClickListener<Data> {
    void onSaveClick(Data data, int position);
}
