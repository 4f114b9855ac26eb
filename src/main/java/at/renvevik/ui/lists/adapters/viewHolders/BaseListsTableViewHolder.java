/*
 * Common base for the two option-row holders, so ListsTableAdapter can bind either one through
 * setData. It also provides the theme accent-colour lookup used to paint header rows.
 */
package at.renvevik.ui.lists.adapters.viewHolders;

import android.util.TypedValue;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import at.renvevik.R;
import at.renvevik.ui.lists.adapters.ListsTableItem;

public abstract class BaseListsTableViewHolder extends RecyclerView.ViewHolder {
	public BaseListsTableViewHolder(@NonNull View itemView) {
		super(itemView);
	}

	public abstract void setData(ListsTableItem item);

	protected int getThemeAccentColor() {
		TypedValue value = new TypedValue();
		itemView.getContext().getTheme().resolveAttribute(R.attr.colorAccent, value, true);
		// Passing true to resolveAttribute follows references, so data holds the final colour
		// value rather than a resource reference.
		return value.data;
	}
}
