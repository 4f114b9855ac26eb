/*
 * Holds one feedback entry: an author name and a message kept as CharSequence, so styled text can
 * be stored as well as a plain String.
 */
package at.renvevik.model;

public class FeedbackItem {

    private String author;
    private CharSequence message;

    public void setAuthor(String value) {
        this.author = value;
    }

    public void setMessage(CharSequence value) {
        this.message = value;
    }

    public String getAuthor() {
        return this.author;
    }

    public CharSequence getMessage() {
        return this.message;
    }

}
