/*
 * Binds one class row: its name, plus a checkbox kept in step with the item's selected flag in
 * both directions.
 */
package at.renvevik.ui.calendar.adapters.viewHolders;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import at.renvevik.R;
import at.renvevik.ui.calendar.AffectedClassItem;

public class SelectClassViewHolder extends RecyclerView.ViewHolder {

    private TextView className;
    private CheckBox selected;

    public SelectClassViewHolder(@NonNull View itemView) {
        super(itemView);
        className = itemView.findViewById(R.id.className);
        selected = itemView.findViewById(R.id.selected);
    }

    public void setData(final AffectedClassItem affectedClassItem){
        this.className.setText(affectedClassItem.getName());
        // The listener is cleared before the checked state is set, because a recycled view still
        // carries the listener of the item it showed before. Without this, setChecked would write
        // the new value into that old item.
        this.selected.setOnCheckedChangeListener(null);
        this.selected.setChecked(affectedClassItem.isSelected());
        this.selected.setOnCheckedChangeListener(((buttonView, isChecked) -> affectedClassItem.setSelected(isChecked)));
        // A tap anywhere on the row flips the checkbox, and the checkbox listener then updates the
        // item.
        this.itemView.setOnClickListener((v) -> selected.setChecked(!affectedClassItem.isSelected()));
    }
}
