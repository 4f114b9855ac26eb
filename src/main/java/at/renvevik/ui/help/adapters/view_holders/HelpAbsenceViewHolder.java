/*
 * Shows one absence row's letter in its own TextView, after the base class setData has run.
 */
package at.renvevik.ui.help.adapters.view_holders;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import at.renvevik.R;
import at.renvevik.model.HelpAbsenceSectionItem;
import at.renvevik.model.HelpBaseSectionItem;

public class HelpAbsenceViewHolder extends HelpSectionBaseViewHolder {

    private TextView itemLetter;

    public HelpAbsenceViewHolder(@NonNull View itemView) {
        super(itemView);
        itemLetter = itemView.findViewById(R.id.itemLetter);
    }

    @Override
    public void setData(HelpBaseSectionItem data) {
        super.setData(data);
        // The cast holds because the section adapter builds this holder only for type 1.
        HelpAbsenceSectionItem item = ((HelpAbsenceSectionItem) data);
        itemLetter.setText(item.getSectionLetter());
    }
}
