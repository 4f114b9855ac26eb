/*
 * Binds one chosen class as a label that ends in a comma unless it is the last one, and reports
 * taps on it to a listener.
 */
package at.renvevik.ui.calendar.adapters.viewHolders;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import at.renvevik.OnItemClickListener;
import at.renvevik.R;
import at.renvevik.ui.calendar.AffectedClassItem;

public class SelectedClassViewHolder extends RecyclerView.ViewHolder {

    private static final String COMMA = ",";

    private final TextView className;

    public SelectedClassViewHolder(@NonNull View itemView) {
        super(itemView);
        className = itemView.findViewById(R.id.button);
    }

    public void setData(final AffectedClassItem affectedClassItem, final OnItemClickListener<AffectedClassItem> onItemClickListener, boolean isLast){
        this.className.setText(isLast ? affectedClassItem.getName() : affectedClassItem.getName() + COMMA);
        // The position is read when the tap happens, not when the row is bound, so it reflects any
        // rows added or removed since binding.
        this.className.setOnClickListener(v -> onItemClickListener.onItemClick(affectedClassItem, this.getAdapterPosition()));
    }
}
