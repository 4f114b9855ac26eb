/*
 * Holds the data for one entry of the lists screen: its header text, an optional due date, the
 * option rows for its nested table and its attachments. Only the expanded flag can change after
 * construction. ListsListViewHolder flips that flag on click and reads it back on each bind, so
 * the state survives view recycling.
 */
package at.renvevik.ui.lists.adapters;

import at.renvevik.db.DB;

import java.util.ArrayList;
import java.util.List;

public class ListsListItem {
	private boolean isExpanded;
	private String classOrStudentName;
	private String listName;
	private String description;
	private String teacherName;
	/**
	 * May be null, in which case ListsListViewHolder hides the due-date view.
	 */
	private String dueTo;
	private List<ListsTableItem> tableItems;
	/**
	 * Must not be null, because ListsListViewHolder calls isEmpty() on it. An empty list hides the
	 * attachments section.
	 */
	private ArrayList<DB.AttachmentFields> attachments;

	public ListsListItem(boolean isExpanded, String classOrStudentName, String listName, String description, String teacherName, String dueTo, List<ListsTableItem> tableItems, ArrayList<DB.AttachmentFields> attachments) {
		this.isExpanded = isExpanded;
		this.classOrStudentName = classOrStudentName;
		this.listName = listName;
		this.description = description;
		this.teacherName = teacherName;
		this.dueTo = dueTo;
		this.tableItems = tableItems;
		this.attachments = attachments;
	}

	public boolean isExpanded() {
		return isExpanded;
	}

	public void setExpanded(boolean expanded) {
		isExpanded = expanded;
	}

	public ArrayList<DB.AttachmentFields> getAttachments() {
		return attachments;
	}

	public String getClassOrStudentName() {
		return classOrStudentName;
	}

	public String getListName() {
		return listName;
	}

	public String getDescription() {
		return description;
	}

	public String getTeacherName() {
		return teacherName;
	}

	public String getDueTo() {
		return dueTo;
	}

	public List<ListsTableItem> getTableItems() {
		return tableItems;
	}
}
