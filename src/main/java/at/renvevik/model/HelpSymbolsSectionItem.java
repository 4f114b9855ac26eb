package at.renvevik.model;

/**
 * Help list entry pairing a text with a symbol string and a color resource id for that symbol. All
 * three values are set once in the constructor.
 */
public class HelpSymbolsSectionItem extends HelpBaseSectionItem {
    private final String symbolText;
    private final int symbolColorResId;

    public HelpSymbolsSectionItem(String text, String symbolText, int symbolColorResId) {
        super(text);

        this.symbolText = symbolText;
        this.symbolColorResId = symbolColorResId;
    }

    public String getSymbolText() {
        return symbolText;
    }

    public int getSymbolColorResId() {
        return symbolColorResId;
    }
}
