/*
 * Feeds the option rows of one list into a nested RecyclerView. Each row's isParentView flag picks
 * between a parent layout with a response toggle and a teacher layout with an expandable responder
 * text. Every parent holder gets the same click listener and the position of the outer list, so a
 * click can identify both the list and the option.
 */
package at.renvevik.ui.lists.adapters;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import at.renvevik.R;
import at.renvevik.ui.lists.adapters.viewHolders.BaseListsTableViewHolder;
import at.renvevik.ui.lists.adapters.viewHolders.ParentListsTableViewHolder;
import at.renvevik.ui.lists.adapters.viewHolders.TeacherListsTableViewHolder;
import at.renvevik.ui.lists.interfaces.OnListsParentItemClickListener;

import java.util.List;

public class ListsTableAdapter extends RecyclerView.Adapter<BaseListsTableViewHolder> {
	private static final int VIEW_TYPE_PARENT = 0;
	private static final int VIEW_TYPE_TEACHER = 1;

	private List<ListsTableItem> data;
	private OnListsParentItemClickListener<ListsTableItem> parentsItemsClickListener;
	/**
	 * This is the enclosing card's position in the outer adapter, taken when this adapter is
	 * built. It is passed unchanged to parent holders.
	 */
	private int itemPosition;

	public ListsTableAdapter(List<ListsTableItem> data, OnListsParentItemClickListener<ListsTableItem> parentsItemsClickListener, int itemPosition) {
		this.data = data;
		this.parentsItemsClickListener = parentsItemsClickListener;
		this.itemPosition = itemPosition;
	}

	@Override
	public int getItemViewType(int position) {
		return data.get(position).isParentView() ? VIEW_TYPE_PARENT : VIEW_TYPE_TEACHER;
	}

	@NonNull
	@Override
	public BaseListsTableViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		switch (viewType) {
			case VIEW_TYPE_PARENT:
				return new ParentListsTableViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_lists_table_parent, parent, false), parentsItemsClickListener, itemPosition);
			case VIEW_TYPE_TEACHER:
				return new TeacherListsTableViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_lists_table_teacher, parent, false));
			default:
				// Cannot be reached while getItemViewType returns only the two constants above.
				throw new IllegalArgumentException();
		}
	}

	@Override
	public void onBindViewHolder(@NonNull BaseListsTableViewHolder holder, int position) {
		// Both holder types draw adapter position 0 as a column header, so the first entry in data
		// is shown as titles rather than as an option.
		holder.setData(data.get(position));
	}

	@Override
	public int getItemCount() {
		return data.size();
	}
}
