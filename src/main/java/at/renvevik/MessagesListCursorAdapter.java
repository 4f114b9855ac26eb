/*
 * Renders rows of a message list from a database cursor, with a per-row icon strip and an optional
 * selection mode. newView inflates a row once and caches its views and pre-tinted icon images in a
 * ViewHolder stored as the view's tag. bindView reuses that holder to fill in the text, choose
 * icons from the message type, the user's roles and the message direction, lay the icons out in up
 * to three rows, and style read and unread rows differently. Selection state lives in
 * deletionList, keyed by message id, so it survives view recycling. That list is shared by
 * bindView, the checkbox click handlers, getSelectedMessages and setEditMode, which clears it. The
 * listener must be set before a checkbox is clicked in edit mode, because the click handler calls
 * it directly.
 */
package at.renvevik;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.cursoradapter.widget.CursorAdapter;

import at.renvevik.core.AppConfiguration;
import at.renvevik.db.DB;
import at.renvevik.util.Utils;

import com.google.android.material.checkbox.MaterialCheckBox;
import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.fonts.FontAwesomeIcons;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

import kotlin.Pair;

import org.apache.commons.lang3.StringUtils;

public class MessagesListCursorAdapter extends CursorAdapter 
{
	private final LayoutInflater layoutInflater;
	private final DateFormat dateFormat;
	private static final int LAYOUT_ID = R.layout.row_messages;
	/**
	 * Direction tags; bindView compares them with the value it derives from sender_id and the
	 * stored user id.
	 */
	private static final String MESSAGE_INCOMING = "incoming";
	public static final String MESSAGE_OUTGOING = "outgoing";
	private DB db;
	/**
	 * Roles are read once in the constructor, so both role flags keep the values they had when the
	 * adapter was built.
	 */
	private final HashSet<String> roles;
	private boolean isTeacherOrAdmin;
	private boolean isParent;
	private long userId;

	private OnMessageSelectionChangedListener listener;
	
	/**
	 * Holds one pair per message id seen by bindView, where the second value is whether that row
	 * is checked. Entries outlive the row views, so checks persist while scrolling, and only
	 * setEditMode empties the list.
	 */
	private final List<Pair<Long, Boolean>> deletionList;
	
	public void setOnMessageSelectionChangedListener(OnMessageSelectionChangedListener listener)
	{
		this.listener = listener;
	}

	/**
	 * Clearing the selections and notifying rebinds every visible row, so checkboxes appear or
	 * hide and all start unchecked.
	 */
	public void setEditMode(boolean userCanSelect)
	{
		editMode = userCanSelect;
		deletionList.clear();
		this.notifyDataSetChanged();
	}
	
	/**
	 * Ids come back in list order, and the click handler moves each toggled entry to the end, so
	 * the result follows toggle order rather than cursor order.
	 */
	public List<Long> getSelectedMessages()
	{
		List<Long> selectedMessages = new LinkedList<Long>();
		
		for(Pair<Long, Boolean> messageStatus : deletionList)
		{
			if(messageStatus.getSecond())
			{
				selectedMessages.add(messageStatus.getFirst());
			}
		}
		
		return selectedMessages;
	}
	
	private boolean editMode = false;
	
	
	/**
	 * Built once per inflated row in newView; icons is refilled on every bind, while iconRows
	 * always holds the three row containers in order.
	 */
	private static class ViewHolder 
	{
		long message_id;
		MaterialCheckBox checkBox;
		ViewGroup iconLayout;
	    ArrayList<ViewGroup> iconRows;
		ArrayList<View> icons;
		TextView labelRegards;
		TextView txtSubject;
		TextView txtSender;
		TextView txtRegards;
		TextView txtDate;
		TextView txtReason;
		TextView labelReason;
		TextView labelSender;
		ImageView imgAcknowledgementRequested;
		ImageView imgAcknowledged;
		ImageView imgReply;
		ImageView imgCheck;
		ImageView imgEmergency;
		ImageView imgSickLeave;
		ImageView imgSickLeaveExcused;
		ImageView imgFeedbackGiven;
	}

	public MessagesListCursorAdapter(Context context, Cursor c, boolean autoRequery)
	{
		super(context, c, autoRequery);
	    layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		dateFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT);
		db = DB.getInstance(context);
		roles = db.getUserRoles();
		// Here "pto" counts as teacher or administration for icon choices; bindView also checks
		// "pto" separately when colouring names.
		isTeacherOrAdmin = roles.contains("teacher") || roles.contains("administration") || roles.contains("pto");
		isParent = roles.contains("relative");
		AppConfiguration conf = new AppConfiguration(context);
		userId = conf.getLong("user_id");
		deletionList = new LinkedList<Pair<Long, Boolean>>();
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) 
	{
		// The tag is always a ViewHolder, because newView sets it before returning the view.
		ViewHolder holder = (ViewHolder) view.getTag();
		long messageId = cursor.getLong(cursor.getColumnIndex("_id"));
		boolean isChecked = false;
		boolean exists = false;
		
		for(var iter : deletionList)
		{
			if(iter.getFirst().equals(messageId))
			{
				isChecked = iter.getSecond();
				exists = true;
				break;
			}
		}
		
		// Unseen ids are registered as unchecked so the click handler always finds a pair to
		// replace.
		if(!exists)
		{
			deletionList.add(new Pair<>(messageId, false));
		}
		
		//Remove all views
		for(ViewGroup iconRow : holder.iconRows)
		{
			iconRow.removeAllViews();
		}
		// After this, the child-count check further down always passes, so icons are laid out on
		// every bind.
		holder.iconLayout.removeAllViews();
		
		holder.icons.clear();

		holder.message_id = messageId;

		String regards = cursor.getString(cursor.getColumnIndex("regards_students"));
		holder.txtRegards.setTextColor(context.getResources().getColor(R.color.form_label_color));
		holder.labelRegards.setVisibility(View.VISIBLE);
		holder.txtRegards.setVisibility(View.VISIBLE);

		// Falls back from students to communication groups to institutions; if all three are
		// empty, both the label and the value are hidden.
		if (StringUtils.isEmpty(regards)) 
		{
			regards = cursor.getString(cursor.getColumnIndex("regards_comm_groups"));
			if (StringUtils.isEmpty(regards)) 
			{
				regards = cursor.getString(cursor.getColumnIndex("regards_institutions"));
				if (StringUtils.isEmpty(regards)) 
				{
					holder.labelRegards.setVisibility(View.GONE);
					holder.txtRegards.setVisibility(View.GONE);
				}
			} 
			holder.txtRegards.setText(regards);
		} 
		else 
		{
			if (isParent || roles.contains("pto")) 
			{
				// Each name gets its own colour. For "Anna, Ben" the builder ends with "</font>,
				// ", and the two deletions strip that trailing comma and space.
				String children[] = StringUtils.splitByWholeSeparator(regards, ", ");
				StringBuilder htmlString = new StringBuilder();
				for (String child : children) 
				{
					String color = "#" + Utils.generateChildColorHTML(child);
					htmlString.append("<font color=\"");
					htmlString.append(color);
					htmlString.append("\">");
					htmlString.append(child);
					htmlString.append("</font>, ");
				}
				if (htmlString.length() > 2) 
				{
					htmlString.deleteCharAt(htmlString.length() - 1);
					htmlString.deleteCharAt(htmlString.length() - 1);
				}
				holder.txtRegards.setText(Html.fromHtml(htmlString.toString()));
			} 
			else 
			{
				holder.txtRegards.setText(regards);
			}
		}

		String subject = cursor.getString(cursor.getColumnIndex("subject"));

		// A reminder's subject is wrapped in a template string; other messages show the raw
		// subject.
		boolean isReminder = 1 == cursor.getInt(cursor.getColumnIndex("is_reminder"));

		if(isReminder)
		{
			holder.txtSubject.setText(
					view.getResources()
							.getString(R.string.message_reminder_title_template,
									subject));
		}
		else
		{
			holder.txtSubject.setText(subject);
		}
		holder.txtSender.setText(
				cursor.getString(cursor.getColumnIndex("sender")));
		// The datum column is in seconds; multiplying by 1000 gives the milliseconds Date expects.
		Date date = new Date(cursor.getLong(cursor.getColumnIndex("datum")) * 1000L);
		holder.txtDate.setText(
				dateFormat.format(date));

		long senderId = cursor.getLong(cursor.getColumnIndex("sender_id"));
		String messageDir;
		if(senderId == userId)
		{
			messageDir = MESSAGE_OUTGOING;
		}
		else
		{
			messageDir = MESSAGE_INCOMING;
		}

		String messageType = cursor.getString(cursor.getColumnIndex("type"));
		// The reason label and text start hidden on every bind, because a recycled row may have
		// shown them for a sick-leave message.
		holder.labelReason.setVisibility(View.GONE);
		holder.txtReason.setVisibility(View.GONE);
		if(messageType.equals("E"))
		{
			holder.icons.add(holder.imgEmergency);
		}
		else if(messageType.equals("S"))
		{
			holder.labelReason.setVisibility(View.VISIBLE);
			holder.txtReason.setVisibility(View.VISIBLE);
			// For type "S" the subject column supplies the reason text, and the subject line is
			// replaced by a fixed string.
			String reason = (cursor.getString(cursor.getColumnIndex("subject")));
			holder.txtReason.setText(reason);
			holder.txtSubject.setText(R.string.sickleave_message_subject);

			// A null excused column selects the accent bed icon; any value selects the deactivated
			// one.
			if(cursor.isNull(cursor.getColumnIndex("excused")))
			{
				holder.icons.add(holder.imgSickLeave);
			}
			else
			{
				holder.icons.add(holder.imgSickLeaveExcused);
			}
		}
		else if(messageType.equals("M"))
		{
			String feedbackModeStr = cursor.getString(cursor.getColumnIndex("feedback_mode"));
			String messageFeedback;

			int feedbackColumnPos = cursor.getColumnIndex("feedbackGiven");

			if(cursor.isNull(feedbackColumnPos))
			{
				messageFeedback = null;
			}
			else
			{
				messageFeedback = cursor.getString(feedbackColumnPos);
			}

			// Teachers and administrators always see the deactivated eye, whether or not the
			// message was acknowledged.
			if(cursor.getInt(cursor.getColumnIndex("acknowledgement_requested")) > 0)
			{
				if ((cursor.getInt(cursor.getColumnIndex("acknowledged")) > 0)
						|| (isTeacherOrAdmin)) 
				{
					holder.icons.add(holder.imgAcknowledged);
				}
				else 
				{
					holder.icons.add(holder.imgAcknowledgementRequested);
				}
			}

			//If we're not teacher or admin and the message is outgoing, we shouldn't have the option to reply.
			if((feedbackModeStr != null) && (isTeacherOrAdmin || !messageDir.equals(MESSAGE_OUTGOING)))
			{
				// Teachers see a reply icon on incoming messages until feedback exists, and the
				// feedback icon on outgoing ones. Other users see the feedback icon when feedback
				// is non-empty; otherwise a database lookup decides whether a reply icon is
				// offered.
				if(isTeacherOrAdmin && messageDir.equals(MESSAGE_INCOMING))
				{
					if(messageFeedback == null)
					{
						//There hasn't been a reply to this message
						holder.icons.add(holder.imgReply);
					}
					else
					{
						//A reply has already been sent
						holder.icons.add(holder.imgFeedbackGiven);
					}
				}
				else if(isTeacherOrAdmin)
				{
					holder.icons.add(holder.imgFeedbackGiven);
				}
				else if(messageFeedback != null && !messageFeedback.isEmpty())
				{
					holder.icons.add(holder.imgFeedbackGiven);
				}
				else
				{
					// This issues a database query on the bind path for each such row.
					DB.MessageFields dbFields = db.getMessageById(messageId);
					if((dbFields != null) && (dbFields.adultCanAnswer))
					{
						holder.icons.add(holder.imgReply);
					}
				}
			}
		}

		if (holder.iconLayout.getChildCount() == 0)
		{

			int iterator = 0;
			int rowNumber = 0;

			//Distribute views among rows
			for (View icon : holder.icons)
			{
				//Each odd icon should be put into the next row.
				//If there are only two icons, put the second icon into the second row.
				if (((++iterator > 1) && isOdd(iterator))
						|| ((holder.icons.size() == 2) && (iterator == 2)))
				{
					rowNumber++;
				}
				holder.iconRows.get(rowNumber).addView(icon);
			}

			//Put rows in a single column
			for (int iRowIterator = 0; iRowIterator < holder.iconRows.size(); iRowIterator++)
			{
				// All three rows are re-attached even when empty, in their fixed order.
				holder.iconLayout.addView(holder.iconRows.get(iRowIterator));
			}
		}

		int read = cursor.getInt(cursor.getColumnIndex("read"));

        if (messageType.equals("S")) 
        {
			holder.txtSubject.setTypeface(holder.txtSubject.getTypeface(), Typeface.BOLD);
        }

        // The subject is drawn in the FontAwesome font, loaded on each bind; the read state below
        // decides its weight.
        Typeface fontAwesomeFont = ResourcesCompat.getFont(context, R.font.fontawesome_webfont);

		if (read != 0) 
		{
			view.setBackgroundResource(R.drawable.background_messages_list_read);
			holder.txtSubject.setTypeface(fontAwesomeFont, Typeface.NORMAL);
			holder.txtRegards.setTypeface(Typeface.DEFAULT);
			holder.txtSender.setTypeface(Typeface.DEFAULT);
			holder.txtReason.setTypeface(Typeface.DEFAULT);
			holder.labelRegards.setTypeface(Typeface.DEFAULT);
			holder.labelSender.setTypeface(Typeface.DEFAULT);
			holder.labelReason.setTypeface(Typeface.DEFAULT);
		}
		else 
		{
			view.setBackgroundResource(R.drawable.background_messages_list_unread);
			holder.txtSubject.setTypeface(fontAwesomeFont, Typeface.BOLD);
			holder.txtRegards.setTypeface(Typeface.DEFAULT_BOLD);
			holder.txtSender.setTypeface(Typeface.DEFAULT_BOLD);
			holder.txtReason.setTypeface(Typeface.DEFAULT_BOLD);
			holder.labelRegards.setTypeface(Typeface.DEFAULT_BOLD);
			holder.labelSender.setTypeface(Typeface.DEFAULT_BOLD);
			holder.labelReason.setTypeface(Typeface.DEFAULT_BOLD);
		}

		if(editMode)
		{
			// INVISIBLE rather than GONE keeps the icon column's space, so the row layout does not
			// shift when checkboxes appear.
			holder.iconLayout.setVisibility(View.INVISIBLE);
			holder.checkBox.setVisibility(View.VISIBLE);
			holder.checkBox.setChecked(isChecked);
			// The lambda captures this bind's messageId. The pair is replaced because kotlin.Pair
			// is immutable. The list is changed inside the for-each, which is only safe because
			// the loop breaks straight after. The loop then recounts the checked entries and
			// reports the total.
			holder.checkBox.setOnClickListener(checkBox -> {

				//Find Pair with matching id
				for (var iter : deletionList)
				{
					if (iter.getFirst().equals(messageId))
					{
						deletionList.remove(iter);
						deletionList.add(new Pair<>(messageId,
								((CompoundButton) checkBox).isChecked()));
						break;
					}
				}

				int numSelected = 0;
				for(var iter : deletionList)
				{
					if(iter.getSecond())
					{
						numSelected++;
					}
				}

				listener.onSelectedMessagesNumChanged(numSelected);
			});
		}
		else
		{
			holder.iconLayout.setVisibility(View.VISIBLE);
			holder.checkBox.setVisibility(View.INVISIBLE);
		}
	}
	
	private boolean isOdd(int val) 
	{ 
		// Tests the lowest bit, so 3 & 1 is 1 (odd) and 2 & 1 is 0 (even).
		return (val & 0x01) != 0; 
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) 
	{
		TypedValue typedValue = new TypedValue();
		// The theme's accent colour lands in typedValue.data and tints the active icons below.
		context.getTheme().resolveAttribute(R.attr.colorAccent, typedValue, true);


		View view = layoutInflater.inflate(LAYOUT_ID, parent, false);

		ViewHolder holder = new ViewHolder();
		holder.labelRegards = view.findViewById(R.id.labelRegards);
		holder.txtSubject = view.findViewById(R.id.txtSubject);
		holder.txtSender = view.findViewById(R.id.txtSender);
		holder.txtRegards = view.findViewById(R.id.txtRegards);
		holder.txtDate = view.findViewById(R.id.txtDate);
		holder.txtReason = view.findViewById(R.id.txtReason);
		holder.labelRegards = view.findViewById(R.id.labelRegards);
		holder.labelSender = view.findViewById(R.id.labelSender);
		holder.labelReason = view.findViewById(R.id.labelReason);
		holder.iconLayout = view.findViewById(R.id.iconLayout);
		holder.checkBox = view.findViewById(R.id.cbMessageItemCheckBox);

		holder.icons = new ArrayList<>();

		holder.iconRows = new ArrayList<>();
		// Index 0 is the first row, so bindView's rowNumber maps directly onto these containers.
		holder.iconRows.add(view.findViewById(R.id.iconRow1));
		holder.iconRows.add(view.findViewById(R.id.iconRow2));
		holder.iconRows.add(view.findViewById(R.id.iconRow3));

		Drawable acknowledgedRequestedDrawable = 
				new IconDrawable(context, FontAwesomeIcons.fa_eye)
					.color(typedValue.data);
		holder.imgAcknowledgementRequested = view.findViewById(R.id.imgAcknowledgementRequested);
		holder.imgAcknowledgementRequested.setImageDrawable(acknowledgedRequestedDrawable);

		// Uses the same eye glyph as the requested state; only the deactivated colour marks the
		// acknowledged state.
		Drawable acknowledgedDrawable =
				new IconDrawable(context, FontAwesomeIcons.fa_eye)
						.colorRes(R.color.message_list_icon_deactivated);
		holder.imgAcknowledged = view.findViewById(R.id.imgAcknowledged);
		holder.imgAcknowledged.setImageDrawable(acknowledgedDrawable);

		Drawable replyDrawable = 
				new IconDrawable(context, FontAwesomeIcons.fa_reply)
					.color(typedValue.data);
		holder.imgReply = view.findViewById(R.id.imgReply);
		holder.imgReply.setImageDrawable(replyDrawable);
		
		Drawable checkDrawable =
				new IconDrawable(context, FontAwesomeIcons.fa_check_circle)
					.color(typedValue.data);
		holder.imgCheck = view.findViewById(R.id.imgCheck);	
		holder.imgCheck.setImageDrawable(checkDrawable);

		Drawable emergencyDrawable =
				new IconDrawable(context, FontAwesomeIcons.fa_exclamation_circle)
						.color(typedValue.data);
		holder.imgEmergency = view.findViewById(R.id.imgAlarm);
		holder.imgEmergency.setImageDrawable(emergencyDrawable);

		Drawable sickDrawable =
				new IconDrawable(context, FontAwesomeIcons.fa_bed)
						.color(typedValue.data);
		holder.imgSickLeave = view.findViewById(R.id.imgSickLeave);
		holder.imgSickLeave.setImageDrawable(sickDrawable);

		Drawable sickExcusedDrawable =
				new IconDrawable(context, FontAwesomeIcons.fa_bed)
						.colorRes(R.color.message_list_icon_deactivated);
		holder.imgSickLeaveExcused = view.findViewById(R.id.imgSickLeaveExcused);
		holder.imgSickLeaveExcused.setImageDrawable(sickExcusedDrawable);

		Drawable feedbackGivenDrawable =
				new IconDrawable(context, FontAwesomeIcons.fa_reply)
						.colorRes(R.color.message_list_icon_deactivated);
		holder.imgFeedbackGiven = view.findViewById(R.id.imgFeedbackGiven);
		holder.imgFeedbackGiven.setImageDrawable(feedbackGivenDrawable);

		// bindView relies on this tag to reach the cached views without further lookups.
		view.setTag(holder);
		return view;
	}
	
	interface OnMessageSelectionChangedListener
	{
		/**
		 * Receives the count of checked entries after each checkbox click.
		 */
		void onSelectedMessagesNumChanged(
				int numMessagesSelected);
	}
}
