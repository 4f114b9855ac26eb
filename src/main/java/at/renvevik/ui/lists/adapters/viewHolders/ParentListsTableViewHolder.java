/*
 * Binds a parent option row. Adapter position 0 is restyled as a column header with an accent
 * background, "#", a description title, larger white text and a hidden toggle. Every other
 * position shows the option with a toggle that reflects its responded state. The constructor saves
 * the layout's original background, colours, text sizes and title layout params, so the else
 * branch can undo the header styling when a recycled header holder is rebound as a normal row.
 * Toggle clicks report the item, the enclosing list's position and this row's position to the
 * listener.
 */
package at.renvevik.ui.lists.adapters.viewHolders;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;

import at.renvevik.R;
import at.renvevik.ui.lists.adapters.ListsTableItem;
import at.renvevik.ui.lists.interfaces.OnListsParentItemClickListener;

public class ParentListsTableViewHolder extends BaseListsTableViewHolder {
	private OnListsParentItemClickListener<ListsTableItem> parentsItemsClickListener;
	/**
	 * Position of the enclosing list card, fixed when the adapter created this holder.
	 */
	private int itemPosition;

	private View topDivider;
	private ToggleButton checkButton;
	private TextView numberText;
	private TextView descriptionTitle;
	private TextView descriptionText;

	private final Drawable defaultBackground;
	private final ColorStateList defaultNumberTextColors;
	private final float defaultNumberTextSize;
	private final ViewGroup.LayoutParams defaultTitleLayoutParams;
	private final ColorStateList defaultTitleTextColors;
	private final float defaultTitleTextSize;

	public ParentListsTableViewHolder(@NonNull View itemView, OnListsParentItemClickListener<ListsTableItem> parentsItemsClickListener, int itemPosition) {
		super(itemView);
		this.parentsItemsClickListener = parentsItemsClickListener;
		this.itemPosition = itemPosition;

		topDivider = itemView.findViewById(R.id.topDivider);
		checkButton = itemView.findViewById(R.id.checkButton);
		numberText = itemView.findViewById(R.id.numberText);
		descriptionTitle = itemView.findViewById(R.id.descriptionTitle);
		descriptionText = itemView.findViewById(R.id.descriptionText);

		// These are captured before any setData call, so they hold the inflated defaults that the
		// else branch restores.
		defaultBackground = itemView.getBackground();
		defaultNumberTextColors = numberText.getTextColors();
		defaultNumberTextSize = numberText.getTextSize();
		defaultTitleLayoutParams = descriptionTitle.getLayoutParams();
		defaultTitleTextColors = descriptionTitle.getTextColors();
		defaultTitleTextSize = descriptionTitle.getTextSize();
	}

	@Override
	public void setData(ListsTableItem item) {
		Resources resources = itemView.getContext().getResources();
		// Position 0 is always the header, so the option bound there is never displayed.
		if (getAdapterPosition() == 0) {
			itemView.setBackground(new ColorDrawable(getThemeAccentColor()));
			topDivider.setVisibility(View.VISIBLE);
			checkButton.setVisibility(View.INVISIBLE);
			numberText.setText("#");
			numberText.setTextColor(resources.getColor(android.R.color.white));
			numberText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			descriptionTitle.setText(R.string.description);
			descriptionTitle.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, resources.getDimensionPixelSize(R.dimen.dp_30)));
			descriptionTitle.setTextColor(resources.getColor(android.R.color.white));
			descriptionTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			descriptionText.setVisibility(View.GONE);
		} else {
			topDivider.setVisibility(View.GONE);
			itemView.setBackground(defaultBackground);
			checkButton.setVisibility(View.VISIBLE);
			numberText.setTextColor(defaultNumberTextColors);
			// getTextSize() returns pixels, so the sizes are restored with COMPLEX_UNIT_PX.
			// Restoring them as sp would scale them a second time.
			numberText.setTextSize(TypedValue.COMPLEX_UNIT_PX, defaultNumberTextSize);
			descriptionTitle.setLayoutParams(defaultTitleLayoutParams);
			descriptionTitle.setTextColor(defaultTitleTextColors);
			descriptionTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, defaultTitleTextSize);
			descriptionText.setVisibility(View.VISIBLE);

			// setChecked does not fire a click listener, so rebinding updates the toggle without
			// reporting a click.
			updateIsRespondedImage(item);
			checkButton.setOnClickListener(view -> parentsItemsClickListener.onItemClick(item, itemPosition, getAdapterPosition()));
			// A number of -1 renders as an empty cell, and for example 3 renders as "3".
			numberText.setText(item.getNumber() == -1 ? "" : String.valueOf(item.getNumber()));
			descriptionTitle.setText(item.getOptionName());
			descriptionText.setText(item.getOptionDescription());
		}
	}

	private void updateIsRespondedImage(ListsTableItem item) {
		checkButton.setChecked(item.isResponded());
	}
}
