package at.renvevik.model;

/**
 * Help list entry pairing a text with a color resource id.
 */
public class HelpCalendarSectionItem extends HelpBaseSectionItem {
    private final int colorResId;

    public HelpCalendarSectionItem(String text, int colorResId) {
        super(text);
        this.colorResId = colorResId;
    }

    public int getColorResId() {
        return colorResId;
    }
}
