/*
 * Help list entry that pairs a title with a section letter, kept alongside the base text.
 */
package at.renvevik.model;

public class HelpAbsenceSectionItem extends HelpBaseSectionItem {
    private final String sectionLetter;

    public HelpAbsenceSectionItem(String title, String sectionLetter) {
        super(title);

        this.sectionLetter = sectionLetter;
    }

    public String getSectionLetter() {
        return sectionLetter;
    }
}
