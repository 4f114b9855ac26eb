/*
 * Shows a calendar row's color as the background of a plain view, after the base class setData has
 * run.
 */
package at.renvevik.ui.help.adapters.view_holders;

import android.view.View;

import androidx.annotation.NonNull;

import at.renvevik.R;
import at.renvevik.model.HelpBaseSectionItem;
import at.renvevik.model.HelpCalendarSectionItem;

public class HelpCalendarViewHolder extends HelpSectionBaseViewHolder {

    private View colorView;

    public HelpCalendarViewHolder(@NonNull View itemView) {
        super(itemView);
        colorView = itemView.findViewById(R.id.colorView);
    }

    @Override
    public void setData(HelpBaseSectionItem data) {
        super.setData(data);
        HelpCalendarSectionItem item = (HelpCalendarSectionItem) data;
        // setBackgroundColor takes a packed ARGB int, not a resource id; the fragment reads this
        // value from an integer array.
        colorView.setBackgroundColor(item.getColorResId());
    }
}
