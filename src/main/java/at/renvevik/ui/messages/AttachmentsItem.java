/*
 * Holds a file chosen as an attachment together with its MIME type; the row binder uses the type
 * to pick the preview it shows.
 */
package at.renvevik.ui.messages;

import java.io.File;

public class AttachmentsItem {
    private final File selectedFile;
    private final String mimeType;

    public AttachmentsItem(File selectedFile, String mimeType) {
        this.selectedFile = selectedFile;
        this.mimeType = mimeType;
    }

    public File getSelectedFile() {
        return selectedFile;
    }

    public String getMimeType() {
        return mimeType;
    }

}
