/*
 * Shows a symbol row's icon in Iconify's IconTextView, which turns icon codes in its text into
 * glyphs, tinted with the row's color.
 */
package at.renvevik.ui.help.adapters.view_holders;

import android.view.View;

import androidx.annotation.NonNull;

import at.renvevik.R;
import at.renvevik.model.HelpBaseSectionItem;
import at.renvevik.model.HelpSymbolsSectionItem;

import com.joanzapata.iconify.widget.IconTextView;

public class HelpSymbolsViewHolder extends HelpSectionBaseViewHolder {

    private IconTextView icon;

    public HelpSymbolsViewHolder(@NonNull View itemView) {
        super(itemView);
        icon = itemView.findViewById(R.id.icon);
    }

    @Override
    public void setData(HelpBaseSectionItem listItem) {
        super.setData(listItem);
        HelpSymbolsSectionItem item = ((HelpSymbolsSectionItem) listItem);
        icon.setText(item.getSymbolText());
        // setTextColor takes a packed color int, so the value from the fragment's integer array is
        // applied as it is.
        icon.setTextColor(item.getSymbolColorResId());
    }
}
