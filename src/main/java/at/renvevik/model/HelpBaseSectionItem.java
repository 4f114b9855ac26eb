package at.renvevik.model;

/**
 * Base help list entry holding one fixed text. Subclasses add display details.
 */
public class HelpBaseSectionItem {
    private final String text;

    public HelpBaseSectionItem(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
