/*
 * Binds a teacher option row. Position 0 becomes a column header with an accent background, "#"
 * and a centred white description title. Other positions show the option number, the option name
 * and a collapsible responders section. Clicking the title flips the item's responders-expanded
 * flag and shows or hides the section to match, so the state is kept in the item across recycling.
 * The constructor saves the default background, colours and gravity so a recycled header holder
 * can return to the normal row look.
 */
package at.renvevik.ui.lists.adapters.viewHolders;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import at.renvevik.R;
import at.renvevik.ui.lists.adapters.ListsTableItem;

public class TeacherListsTableViewHolder extends BaseListsTableViewHolder {
	private View topDivider;
	private TextView numberText;
	private TextView descriptionTitle;
	private LinearLayout respondersLayout;
	private TextView responders;
	private Drawable defaultBackground;
	private ColorStateList defaultNumberColors;
	private ColorStateList defaultDescriptionColors;
	private int defaultDescriptionGravity;

	public TeacherListsTableViewHolder(@NonNull View itemView) {
		super(itemView);

		topDivider = itemView.findViewById(R.id.topDivider);
		numberText = itemView.findViewById(R.id.numberText);
		descriptionTitle = itemView.findViewById(R.id.descriptionTitle);
		respondersLayout = itemView.findViewById(R.id.respondersLayout);
		responders = itemView.findViewById(R.id.responders);

		defaultBackground = itemView.getBackground();
		defaultNumberColors = numberText.getTextColors();
		defaultDescriptionColors = descriptionTitle.getTextColors();
		defaultDescriptionGravity = descriptionTitle.getGravity();
	}

	@Override
	public void setData(ListsTableItem item) {
		Resources resources = itemView.getContext().getResources();
		if (getAdapterPosition() == 0) {
			itemView.setBackground(new ColorDrawable(getThemeAccentColor()));
			topDivider.setVisibility(View.VISIBLE);
			respondersLayout.setVisibility(View.GONE);
			// Removes the toggle handler that a normal row may have left on this recycled view, so
			// tapping the header title does nothing.
			descriptionTitle.setOnClickListener(null);
			numberText.setText("#");
			numberText.setTextColor(resources.getColor(android.R.color.white));
			descriptionTitle.setText(R.string.description);
			descriptionTitle.setGravity(Gravity.CENTER);
			descriptionTitle.setTextColor(resources.getColor(android.R.color.white));
		} else {
			topDivider.setVisibility(View.GONE);
			itemView.setBackground(defaultBackground);
			numberText.setTextColor(defaultNumberColors);
			descriptionTitle.setTextColor(defaultDescriptionColors);
			descriptionTitle.setGravity(defaultDescriptionGravity);

			// Unlike the parent row, the number is printed as is, so -1 shows as "-1".
			numberText.setText(String.valueOf(item.getNumber()));
			responders.setText(item.getResponders());
			descriptionTitle.setText(item.getOptionName());
			// Visibility comes from the stored flag on each bind. The click handler below updates
			// the flag and the view together.
			respondersLayout.setVisibility(item.isRespondersExpanded() ? View.VISIBLE : View.GONE);
			descriptionTitle.setOnClickListener(view -> {
				item.setRespondersExpanded(!item.isRespondersExpanded());
				respondersLayout.setVisibility(item.isRespondersExpanded() ? View.VISIBLE : View.GONE);
			});
		}
	}
}
