/*
 * Binds one ListsListItem into a collapsible card with a header that toggles expansion, text
 * fields, a nested option table and an optional list of attachments. setData has to run on every
 * bind because it rebuilds the click handlers and both nested adapters from the given item. The
 * expansion state is read from the item and written back to it, so recycled holders show the right
 * state. Clicks leave through three listeners supplied to the constructor, and the table listener
 * also receives this card's adapter position.
 */
package at.renvevik.ui.lists.adapters.viewHolders;

import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import at.renvevik.OnItemClickListener;
import at.renvevik.R;
import at.renvevik.db.DB;
import at.renvevik.ui.lists.adapters.ListsListItem;
import at.renvevik.ui.lists.adapters.ListsTableAdapter;
import at.renvevik.ui.lists.adapters.ListsTableItem;
import at.renvevik.ui.lists.interfaces.OnListsParentItemClickListener;
import at.renvevik.ui.messages.adapters.AttachmentsReceivedAdapter;
import at.renvevik.ui.messages.interfaces.AttachmentReceivedOnItemClickListener;

import java.util.ArrayList;

public class ListsListViewHolder extends RecyclerView.ViewHolder {
	private final LinearLayout expandCollapseLayout;
	private final TextView expandCollapseIcon;
	private final TextView classOrStudentName;
	private final LinearLayout content;
	private final TextView listName;
	private final TextView description;
	private final TextView teacherName;
	private final TextView dueTo;
	private final RecyclerView tableLayout;
	private final RelativeLayout attachmentsLayout;
	private final TextView saveAll;
	private final RecyclerView recyclerView;

	/**
	 * These listeners come from the outer adapter and are reused across binds. The attachment
	 * listener goes into each new AttachmentsReceivedAdapter and the parent listener into each
	 * ListsTableAdapter.
	 */
	private final AttachmentReceivedOnItemClickListener<DB.AttachmentFields> attachmentsOnItemClickListener;
	private final OnItemClickListener<ArrayList<DB.AttachmentFields>> saveAllClickListener;
	private final OnListsParentItemClickListener<ListsTableItem> parentsItemsClickListener;

	public ListsListViewHolder(
			@NonNull View itemView,
			AttachmentReceivedOnItemClickListener<DB.AttachmentFields> attachmentsOnItemClickListener,
			OnItemClickListener<ArrayList<DB.AttachmentFields>> saveAllClickListener,
			OnListsParentItemClickListener<ListsTableItem> parentsItemsClickListener
	) {
		super(itemView);
		this.attachmentsOnItemClickListener = attachmentsOnItemClickListener;
		this.saveAllClickListener = saveAllClickListener;
		this.parentsItemsClickListener = parentsItemsClickListener;

		expandCollapseLayout = itemView.findViewById(R.id.expandCollapseLayout);
		expandCollapseIcon = itemView.findViewById(R.id.expandCollapseIcon);
		classOrStudentName = itemView.findViewById(R.id.classOrStudentName);
		content = itemView.findViewById(R.id.content);
		listName = itemView.findViewById(R.id.listName);
		description = itemView.findViewById(R.id.description);
		teacherName = itemView.findViewById(R.id.teacherName);
		dueTo = itemView.findViewById(R.id.dueTo);
		tableLayout = itemView.findViewById(R.id.tableLayout);
		attachmentsLayout = itemView.findViewById(R.id.attachmentsLayout);
		saveAll = itemView.findViewById(R.id.saveAll);
		recyclerView = itemView.findViewById(R.id.recyclerView);
	}

	public void setData(ListsListItem item) {
		// The handler flips the stored flag first and then applies the same styling as the
		// bind-time branch below, so the two must be changed together. An open card uses the
		// accent colour and one icon glyph, and a closed card uses the text colour and the other
		// glyph.
		expandCollapseLayout.setOnClickListener(view -> {
			item.setExpanded(!item.isExpanded());

			if (item.isExpanded()) {
				content.setVisibility(View.VISIBLE);

				expandCollapseIcon.setTextColor(getThemeAccentColor());
				expandCollapseIcon.setText("\uf147");

				classOrStudentName.setTextColor(getThemeAccentColor());
			} else {
				content.setVisibility(View.GONE);

				expandCollapseIcon.setTextColor(view.getResources().getColor(R.color.text_color));
				expandCollapseIcon.setText("\uf196");

				classOrStudentName.setTextColor(view.getResources().getColor(R.color.text_color));
			}
		});
		// Applies the stored state on every bind, because a recycled holder may still show the
		// previous item's expansion and colours.
		if (item.isExpanded()) {
			content.setVisibility(View.VISIBLE);

			expandCollapseIcon.setTextColor(getThemeAccentColor());
			expandCollapseIcon.setText("\uf147");

			classOrStudentName.setTextColor(getThemeAccentColor());
		} else {
			content.setVisibility(View.GONE);

			expandCollapseIcon.setTextColor(itemView.getResources().getColor(R.color.text_color));
			expandCollapseIcon.setText("\uf196");

			classOrStudentName.setTextColor(itemView.getResources().getColor(R.color.text_color));
		}

		classOrStudentName.setText(item.getClassOrStudentName());
		listName.setText(item.getListName());
		description.setText(item.getDescription());
		teacherName.setText(item.getTeacherName());
		String itemDueTo = item.getDueTo();
		// A null due date hides the view. VISIBLE has to be set explicitly because a recycled
		// holder may have hidden it earlier.
		if (itemDueTo != null) {
			dueTo.setText(itemDueTo);
			dueTo.setVisibility(View.VISIBLE);
		} else dueTo.setVisibility(View.GONE);

		tableLayout.setLayoutManager(new LinearLayoutManager(itemView.getContext(), RecyclerView.VERTICAL, false));
		// A fresh table adapter is built on each bind. The card position passed here is fixed at
		// bind time, and parent rows report that value when clicked.
		tableLayout.setAdapter(new ListsTableAdapter(item.getTableItems(), parentsItemsClickListener, getAdapterPosition()));

		ArrayList<DB.AttachmentFields> attachments = item.getAttachments();
		// When the list is empty, both the section and its list are hidden so a recycled holder
		// does not keep the previous card's files.
		if (!attachments.isEmpty()) {
			// The position is read when the click happens, not when the card is bound.
			saveAll.setOnClickListener(view -> saveAllClickListener.onItemClick(attachments, getAdapterPosition()));

			recyclerView.setLayoutManager(new LinearLayoutManager(itemView.getContext(), RecyclerView.VERTICAL, false));
			recyclerView.setAdapter(new AttachmentsReceivedAdapter(attachments, attachmentsOnItemClickListener));

			attachmentsLayout.setVisibility(View.VISIBLE);
			recyclerView.setVisibility(View.VISIBLE);
		} else {
			attachmentsLayout.setVisibility(View.GONE);
			recyclerView.setVisibility(View.GONE);
		}
	}

	/**
	 * Same lookup as in BaseListsTableViewHolder, which this holder does not extend.
	 */
	private int getThemeAccentColor() {
		TypedValue value = new TypedValue();
		itemView.getContext().getTheme().resolveAttribute(R.attr.colorAccent, value, true);
		return value.data;
	}
}
