/*
 * Adds a fixed gap of 30 pixels below every item of the RecyclerView it is attached to and leaves
 * the other three sides at zero.
 */
package at.renvevik.ui.lists.adapters;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class ListsItemDecorator extends RecyclerView.ItemDecoration {
	private static final int BOTTOM_MARGIN = 30;

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		outRect.bottom = BOTTOM_MARGIN;
	}
}
