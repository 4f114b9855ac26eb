/*
 * A branding item whose content is an image file, held as an Attachment.
 */
package at.renvevik.model;

public class BrandingImage extends BrandingItem {

    private Attachment attachment;

    public Attachment getAttachment() {
        return attachment;
    }

    public void setAttachment(Attachment attachment) {
        this.attachment = attachment;
    }
}
