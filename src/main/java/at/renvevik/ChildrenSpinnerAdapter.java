/*
 * Spinner adapter whose rows come from a list of DB.PersonFields rather than the ArrayAdapter's
 * own storage. getCount and getItem read that list and show each person's name, and setStudents
 * replaces the list and refreshes. The list is held by reference, not copied.
 */
package at.renvevik;

import android.content.Context;
import android.widget.ArrayAdapter;

import at.renvevik.db.DB;

import java.util.List;

public class ChildrenSpinnerAdapter extends ArrayAdapter<String> {
	private List<DB.PersonFields> students;
	
	public ChildrenSpinnerAdapter(Context context, int textViewResourceId,
			List<DB.PersonFields> students) {
		super(context, textViewResourceId);
		
		this.students = students;
	}

	@Override
	public int getCount() {
		return students.size();
	}

	public List<DB.PersonFields> getStudents() {
		return students;
	}

	public void setStudents(List<DB.PersonFields> students) {
		this.students = students;
		this.notifyDataSetChanged();
	}

	@Override
	public String getItem(int position) {
		return students.get(position).name;
	}
	
	public DB.PersonFields getStudent(int position) {
		return students.get(position);
	}
}
