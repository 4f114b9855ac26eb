/*
 * Carries one row of a list's option table, with the fields read by both the parent and the
 * teacher row layouts. Only the responded flag and the responders-expanded flag can change after
 * construction.
 */
package at.renvevik.ui.lists.adapters;

import android.text.Spanned;

public class ListsTableItem {
	/**
	 * True selects the parent layout with a toggle in ListsTableAdapter, and false selects the
	 * teacher layout.
	 */
	private boolean isParentView;
	private boolean isResponded;
	/**
	 * The parent row shows -1 as an empty number cell, while the teacher row prints it as is.
	 */
	private int number;
	private String optionName;
	private String optionDescription;
	private long listId;
	private long optionId;
	private long studentId;
	/**
	 * Styled text that the teacher row shows while its responders section is expanded.
	 */
	private Spanned responders;
	/**
	 * Starts collapsed. Clicks on the teacher row's title toggle it, and it is kept here so the
	 * state survives recycling.
	 */
	private boolean isRespondersExpanded = false;

	public ListsTableItem(boolean isParentView, boolean isResponded, int number, String optionName, String optionDescription, long listId, long optionId, long studentId, Spanned responders) {
		this.isParentView = isParentView;
		this.isResponded = isResponded;
		this.number = number;
		this.optionName = optionName;
		this.optionDescription = optionDescription;
		this.listId = listId;
		this.optionId = optionId;
		this.studentId = studentId;
		this.responders = responders;
	}

	public boolean isParentView() {
		return isParentView;
	}

	public boolean isResponded() {
		return isResponded;
	}

	public int getNumber() {
		return number;
	}

	public String getOptionName() {
		return optionName;
	}

	public String getOptionDescription() {
		return optionDescription;
	}

	public long getListId() {
		return listId;
	}

	public long getOptionId() {
		return optionId;
	}

	public long getStudentId() {
		return studentId;
	}

	public Spanned getResponders() {
		return responders;
	}

	public boolean isRespondersExpanded() {
		return isRespondersExpanded;
	}

	public void setRespondersExpanded(boolean respondersExpanded) {
		isRespondersExpanded = respondersExpanded;
	}

	public void setResponded(boolean responded) {
		isResponded = responded;
	}
}
