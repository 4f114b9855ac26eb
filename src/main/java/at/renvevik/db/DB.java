package at.renvevik.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import at.renvevik.R;
import at.renvevik.core.AppConfiguration;
import at.renvevik.model.Adult;
import at.renvevik.model.CommunicationGroup;
import at.renvevik.model.Config;
import at.renvevik.model.EmergencyMessage;
import at.renvevik.model.Event;
import at.renvevik.model.HomeWork;
import at.renvevik.model.HomeWorkResponse;
import at.renvevik.model.Institution;
import at.renvevik.model.Language;
import at.renvevik.model.Link;
import at.renvevik.model.LinkList;
import at.renvevik.model.Message;
import at.renvevik.model.MessageFeedback;
import at.renvevik.model.NormalMessage;
import at.renvevik.model.PTD;
import at.renvevik.model.Person;
import at.renvevik.model.SickLeaveMessage;
import at.renvevik.model.Student;
import at.renvevik.services.RenvevikService;
import at.renvevik.util.Utils;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

/**
 * Opened under DB_NAME at DB_VERSION. When the version stored on the device is lower,
 * SQLiteOpenHelper calls onUpgrade with the old number, so raising the version needs a matching
 * case there and the same change in onCreate.
 */
public class DB extends SQLiteOpenHelper {
	private static final String TAG = DB.class.getSimpleName();
	private static final String DB_NAME = "renvevik.db";
	/**
	 * The last case in onUpgrade is 35 and migrates to this version; because the cases fall
	 * through, every step from the stored version up to this one runs in order.
	 */
	private static final int DB_VERSION = 36;

	/**
	 * Category and action of the Intent built by buildDataChangedIntent; a receiver registered
	 * with LocalBroadcastManager has to match both to hear about table changes.
	 */
	public static final String INTENT_CATEGORY = "at.renvevik.db";
	public static final String UPDATE = "at.renvevik.update";

	/**
	 * Placed in MessageFields.id by getMessageById when no row has the requested id, so callers
	 * test the id rather than a null result.
	 */
	public static final int NONEXISTENT_MESSAGE_ID = -1;

	// Tables
	public static final String TABLE_CONFIG = "config";

	/**
	 * Primary key of every table except message_attachment, homework_attachment and
	 * list_attachment, which use composite keys. In message, person, attachment and ptd it holds
	 * the server's id; elsewhere it is a local AUTOINCREMENT.
	 */
	public static final String COLUMN_UNDERSCORE_ID = "_id";

	public static final String COLUMN_TEXT = "text";
	public static final String COLUMN_DEADLINE = "deadline";

	// Event fields
	public static final String COLUMN_TITLE = "title";
	public static final String COLUMN_START_DATE = "startDate";
	/**
	 * Start date, in seconds, of the event inserted just before this one during the same sorted
	 * pass of updateCalendarEvents; NULL for the first event inserted.
	 */
	public static final String COLUMN_PREVIOUS_START_DATE = "previousStartDate";
	public static final String COLUMN_END_DATE = "endDate";
	public static final String COLUMN_ALL_DAY = "allDay";
	public static final String COLUMN_ABSENCE_DAY = "absenceDay";
	/**
	 * Flag column shared by event, homework, list and ptd. The highlight* methods set it to 1 for
	 * one item, the remove*Highlights methods clear a whole table, and getUnreadMessageCounts
	 * counts the rows where it is nonzero.
	 */
	public static final String COLUMN_HIGHLIGHT = "highlight";

	public static final String COLUMN_CALENDAR_ID = "calendar_id";
    /**
     * The server's event id. event._id is AUTOINCREMENT and changes whenever updateCalendarEvents
     * reinserts the rows, so highlights are saved and restored through this column instead.
     */
    private static final String COLUMN_SERVER_EVENT_ID = "server_event_id";
	public static final String COLUMN_COMM_GROUP_ID = "comm_group_id";
	/**
	 * Group id of the teacher row inserted just before (homework) or of the previous group-bound
	 * list row. getHomeworkCursor and getListsCursor compare it with comm_group_id to find the
	 * first row of each group.
	 */
	public static final String COLUMN_PREVIOUS_COMM_GROUP_ID = "previous_comm_group_id";
	public static final String COLUMN_COMM_GROUP_NAME = "comm_group_name";
	public static final String COLUMN_DUE = "due";
	public static final String COLUMN_STUDENT_ID = "student_id";
	/**
	 * Student id of the row inserted just before in the student part of a refresh. It differs from
	 * student_id only on the first row of each student, which the role-filtered cursors use to
	 * keep group openers.
	 */
	public static final String COLUMN_PREVIOUS_STUDENT_ID = "previous_student_id";
	public static final String COLUMN_OWNER_NAME = "owner_name";
	public static final String COLUMN_RESPONSE_REQUESTED = "response_requested";
	public static final String COLUMN_RESPONDED = "responded";
	/**
	 * Filled only for teacher homework by updateHomework: HTML <ul> lists of responding and
	 * non-responding students, and a "responders/non-responders" count text.
	 */
	public static final String COLUMN_RESPONDERS_HTML = "responders_html";
	public static final String COLUMN_NON_RESPONDERS_HTML = "non_responders_html";
	public static final String COLUMN_RESPONDERS_RATIO = "responders_ratio";

	public static final String COLUMN_LINK_LIST_NAME = "linklist_name";
	/**
	 * Display name of the link row inserted just before, or "" for the very first link, as set by
	 * updateLinks; readers can compare it with linklist_name to see where a new list begins.
	 */
	public static final String COLUMN_PREVIOUS_LINK_LIST_NAME = "previous_linklist_name";
	/**
	 * COLUMN_NAME_LINKS, COLUMN_NAME_LISTS and COLUMN_NAME all map to the same column name "name",
	 * used in the link, list and person tables respectively.
	 */
	public static final String COLUMN_NAME_LINKS = "name";
	public static final String COLUMN_DESCRIPTION_LINKS = "description";
	public static final String COLUMN_CATEGORY = "category";
	public static final String COLUMN_INSTITUTION_ID = "institution_id";
	public static final String COLUMN_PREVIOUS_INSTITUTION_ID = "previous_institution_id";
	/**
	 * Holds the name of the list's communication group, or of its institution when the list has no
	 * group.
	 */
	public static final String COLUMN_CG_OR_INST_NAME = "cg_or_inst_name";
	public static final String COLUMN_NAME_LISTS = "name";
	public static final String COLUMN_DESCRIPTION_LISTS = "description";
	public static final String COLUMN_RESPONDER_TYPE = "responder_type";
	/**
	 * Jackson-serialized form of a list's options. updateLists writes it, and updateListOptions
	 * later replaces it for one server list id.
	 */
	public static final String COLUMN_OPTIONS_JSON = "options_json";

	/**
	 * Per-row flag in homework and list. The role-filtered cursors always return expanded rows,
	 * and the refresh methods restore it per student, group or institution after rebuilding the
	 * table.
	 */
	public static final String COLUMN_EXPANDED = "expanded";
	// Message fields
	public static final String COLUMN_MESSAGE_TYPE = "type";
	/**
	 * Creation time of a message in whole seconds since the epoch (getTime() / 1000);
	 * getMessageById multiplies it by 1000 to rebuild the Date.
	 */
	public static final String COLUMN_DATUM = "datum";
	public static final String COLUMN_SENDER = "sender";
	/**
	 * Set to -1 when the message has no sender. getUnreadMessageCounts compares it with the user's
	 * id to leave out the user's own messages.
	 */
	public static final String COLUMN_SENDER_ID = "sender_id";
	public static final String COLUMN_DIRECTION = "direction";

	public static final String COLUMN_SUBJECT = "subject";
	/**
	 * day keeps the text received from the server, while time_from and time_to hold seconds
	 * counted from 00:00:00, as computed by convertToSeconds.
	 */
	public static final String COLUMN_DAY = "day";
	public static final String COLUMN_TIME_FROM = "time_from";
	public static final String COLUMN_TIME_TO = "time_to";
	public static final String COLUMN_PUBLISH_STATUS = "publish_status";
	public static final String COLUMN_PTD_TEACHER_JSON = "ptd_teacher_json";

	public static final String COLUMN_MESSAGE = "message";
	public static final String COLUMN_ACKNOWLEDGEMENT_REQUESTED = "acknowledgement_requested";
	/**
	 * These hold display names joined with ", ", not ids, and are written only when the message
	 * has at least one such entry.
	 */
	public static final String COLUMN_REGARDS_STUDENTS = "regards_students";
	public static final String COLUMN_REGARDS_COMM_GROUPS = "regards_comm_groups";
	public static final String COLUMN_REGARDS_INSTITUTIONS = "regards_institutions";
	public static final String COLUMN_FEEDBACK_MODE = "feedback_mode";
	public static final String COLUMN_READ = "read";
	public static final String COLUMN_EXCUSED = "excused";
	public static final String COLUMN_ACKNOWLEDGED = "acknowledged";
	/**
	 * reminded is written only by updateMessage. is_reminder is set to 1 by both message updaters
	 * when isMessageReminder is true; otherwise it is left out of the values, so an existing row
	 * keeps its stored value.
	 */
	public static final String COLUMN_IS_REMINDED = "reminded";
	public static final String COLUMN_IS_REMINDER = "is_reminder";
	/**
	 * Seconds since the epoch at which getAttachment last read the attachment, or at which
	 * getUnusedAttachments first found it unstamped; getUnusedAttachments uses it to age
	 * attachments.
	 */
	private static final String COLUMN_ATTACHMENT_OPENED = "opened";

	public static final String COLUMN_FEEDBACK_GIVEN = "feedbackGiven";

	// Attachment fields
	public static final String COLUMN_MIME_TYPE = "mimeType";
	public static final String COLUMN_FILE_NAME = "filename";
	public static final String COLUMN_ATTACHMENT_ID = "attachment_id";

	/**
	 * Server-side id in the link, homework and list tables, whose _id is a local AUTOINCREMENT.
	 * Highlight, responded and options updates match rows on this column.
	 */
	public static final String COLUMN_SERVER_ID = "server_id";

	// Internal table names
	private static final String TABLE_MESSAGE = "message";
	private static final String TABLE_MESSAGE_RECIPIENT = "message_recipient";
	private static final String TABLE_MESSAGE_CC = "message_cc";
	private static final String TABLE_MESSAGE_READ_BY = "message_read_by";
	private static final String TABLE_MESSAGE_ATTACHMENT = "message_attachment";
	private static final String TABLE_PERSON = "person";
	private static final String TABLE_ADULT_STUDENT = "adult_student";
	private static final String TABLE_ROLES = "roles";
	private static final String TABLE_MODULE = "module";
	private static final String TABLE_ATTACHMENT = "attachment";
	private static final String TABLE_HOMEWORK = "homework";
	private static final String TABLE_HOMEWORK_ATTACHMENT = "homework_attachment";
	private static final String TABLE_LIST = "list";
	private static final String TABLE_LIST_ATTACHMENT = "list_attachment";
	private static final String TABLE_LINK = "link";
	private static final String TABLE_PTD = "ptd";
	private static final String TABLE_CALENDAR = "calendar";
	private static final String TABLE_EVENT = "event";

	// Internal column names
	private static final String COLUMN_MESSAGE_ID = "message_id";
	private static final String COLUMN_RECIPIENT_ID = "recipient_id";
	private static final String COLUMN_RECIPIENT = "recipient";
	private static final String COLUMN_PERSON_ID = "person_id";
	private static final String COLUMN_PERSON_NAME = "person";
	private static final String COLUMN_IS_ADMIN = "is_admin";
	private static final String COLUMN_DELETED = "deleted";
	private static final String COLUMN_ADULT_CAN_ANSWER = "adultCanAnswer";
	/**
	 * von, bis and final_bis are written only for a SickLeaveMessage, each as seconds since the
	 * epoch or NULL.
	 */
	private static final String COLUMN_FROM = "von";
	private static final String COLUMN_TO = "bis";
	private static final String COLUMN_FINAL_TO = "final_bis";
	private static final String COLUMN_NAME = "name";
	private static final String COLUMN_FIRSTNAME = "firstName";
	private static final String COLUMN_LASTNAME = "lastName";
	private static final String COLUMN_SEX = "sex";
	private static final String COLUMN_BIRTHDAY = "birthday";
	private static final String COLUMN_COMMUNICATION_GROUPS = "comm_groups";
	private static final String COLUMN_LANGUAGES = "languages";
	private static final String COLUMN_ADULT_ID = "adult_id";
	private static final String COLUMN_ROLE = "role";
	private static final String COLUMN_MODULE = "module";
	private static final String COLUMN_CONFIG_KEY = "key";
	private static final String COLUMN_CONFIG_VALUE = "value";
	private static final String COLUMN_STORAGE_TYPE = "storageType";
	private static final String COLUMN_FILE_SIZE = "fileSize";
	/**
	 * The link tables store server ids (homework.server_id and list.server_id), which is the
	 * column getHomeworkCursor, getListsCursor and getList join on.
	 */
	private static final String COLUMN_HOMEWORK_ID = "homework_server_id";
	private static final String COLUMN_LIST_ID = "list_server_id";
	private static final String COLUMN_URL = "url";
	private static final String COLUMN_OWNER_ID = "owner_id";
	private static final String COLUMN_MAX_RESPONSES_PER_RESPONDER = "max_responses_per_responder";

	/**
	 * The application context handed over by getInstance; used for string resources in the message
	 * and homework code and for LocalBroadcastManager.
	 */
	private final Context context;
	/**
	 * Created lazily by getInstance and then reused for the rest of the process.
	 */
	private static DB mInstance;
	private String databasePath;
	/**
	 * Uses the pattern yyyy-MM-dd with Locale.US. updatePersons formats Student birthdays with it
	 * and getPerson parses them back, so both sides depend on this one pattern.
	 */
	private SimpleDateFormat simpleDateFormat = new SimpleDateFormat(DATE_FORMAT_PATTERN, Locale.US);
	/**
	 * Supplies the current user's id under "user_id" and the absence-list preference; onUpgrade
	 * also calls deleteTimestamps on it.
	 */
	private AppConfiguration appConfiguration;

	/**
	 * The field initializer above reads this constant. Static fields are set before any instance
	 * exists, so declaring it lower down does not matter.
	 */
	private static final String DATE_FORMAT_PATTERN = "yyyy-MM-dd";
	public static final String COLUMN_REGARDS_CHILDREN = "regards_children";

	/**
	 * Synchronized so that concurrent first calls create only one helper. Later calls return that
	 * same object whatever Context they pass.
	 */
	public static synchronized DB getInstance(Context ctx) {

		// Use the application context, which will ensure that you
		// don't accidentally leak an Activity's context.
		if (mInstance == null) {
			// Keeping the application context rather than the caller's stops the singleton from
			// holding an Activity alive.
			mInstance = new DB(ctx.getApplicationContext());
		}
		return mInstance;
	}

	/**
	 * Constructor should be private to prevent direct instantiation. make call to static factory method "getInstance()" instead.
	 */
	private DB(Context context) {
		// Passing null as the CursorFactory gives the default cursors. SQLiteOpenHelper opens the
		// file, and runs onCreate or onUpgrade, only at the first getReadableDatabase or
		// getWritableDatabase call.
		super(context, DB_NAME, null, DB_VERSION);
		this.context = context;
		appConfiguration = new AppConfiguration(context);


		// Computes the absolute path of DB_NAME inside the app's database directory once; the file
		// need not exist yet.
		databasePath = context.getDatabasePath(getDatabaseName()).toString();
	}

	/**
	 * Builds the full current schema in one pass for a fresh install, while an existing install
	 * reaches the same shape through the steps in onUpgrade. A column added here therefore also
	 * needs a new upgrade case.
	 */
	@Override
	public void onCreate(SQLiteDatabase database) {
		// message._id is not AUTOINCREMENT: rows take the server's message id, which
		// updateMessages and updateMessage use as the upsert key.
		database.execSQL("CREATE TABLE message ( _id INTEGER NOT NULL PRIMARY KEY, type CHAR(1) NOT NULL, datum INTEGER NOT NULL, sender_id INTEGER NOT NULL, sender TEXT NOT NULL, subject TEXT NOT NULL, message TEXT NOT NULL, von INTEGER, bis INTEGER, acknowledgement_requested INTEGER NOT NULL DEFAULT 0, feedback_mode TEXT, regards_students TEXT, regards_comm_groups TEXT, regards_institutions TEXT, read INTEGER, acknowledged INTEGER, feedbackGiven TEXT, adultCanAnswer INTEGER NOT NULL DEFAULT 0, final_bis INTEGER, excused INTEGER, deleted INTEGER, direction TEXT, reminded INTEGER, is_reminder INTEGER)");
		database.execSQL("CREATE TABLE message_recipient ( _id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, message_id INTEGER NOT NULL, recipient_id INTEGER NOT NULL, recipient TEXT NOT NULL, acknowledged INTEGER, feedback TEXT)");
		database.execSQL("CREATE TABLE message_cc ( _id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, message_id INTEGER NOT NULL, person_id INTEGER NOT NULL, person TEXT NOT NULL, is_admin INTEGER NOT NULL DEFAULT 0)");
		database.execSQL("CREATE TABLE message_read_by ( _id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, message_id INTEGER NOT NULL, person_id INTEGER NOT NULL)");
		// person._id is also the server's person id, the key that updatePersons upserts on and
		// that getPerson looks up.
		database.execSQL("CREATE TABLE person ( _id INTEGER NOT NULL PRIMARY KEY, type CHAR(1) NOT NULL, name TEXT NOT NULL, languages TEXT, firstName TEXT NOT NULL, lastName TEXT NOT NULL, sex CHAR(1) NOT NULL, birthday TEXT, comm_groups TEXT)");
		database.execSQL("CREATE TABLE adult_student ( _id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, adult_id INTEGER NOT NULL, student_id INTEGER NOT NULL)");
		database.execSQL("CREATE TABLE roles ( _id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, role TEXT NOT NULL)");
		database.execSQL("CREATE TABLE module ( _id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, module TEXT NOT NULL)");
		// _id is the server's attachment id. mimeType falls back to application/octet-stream when
		// an insert leaves it out, and opened starts as NULL.
		database.execSQL("CREATE TABLE attachment ( _id INTEGER NOT NULL PRIMARY KEY, fileSize INTEGER NOT NULL, storageType INTEGER NOT NULL, filename TEXT, mimeType TEXT NOT NULL DEFAULT 'application/octet-stream', opened INTEGER)");
		// The composite key rejects a second identical pair, which is why updateMessageAttachment
		// deletes the pair before inserting it again.
		database.execSQL("CREATE TABLE message_attachment ( message_id INTEGER NOT NULL, attachment_id INTEGER NOT NULL, PRIMARY KEY(message_id, attachment_id))");
		database.execSQL("CREATE TABLE " + TABLE_CALENDAR + " ( _id INTEGER NOT NULL PRIMARY KEY, server_calendar_id INTEGER, name TEXT )");
		// event._id is a local AUTOINCREMENT. Rows are identified across refreshes by
		// server_event_id, which may be NULL.
		database.execSQL("CREATE TABLE " + TABLE_EVENT + " ( _id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, server_event_id INTEGER, title TEXT NOT NULL, startDate INTEGER NOT NULL, previousStartDate INTEGER, endDate INTEGER, allDay INTEGER NOT NULL DEFAULT 0, calendar_id INTEGER NOT NULL, absenceDay INTEGER NOT NULL DEFAULT 0, highlight INTEGER NOT NULL DEFAULT 0, regards_children TEXT )");
		database.execSQL("CREATE TABLE " + TABLE_CONFIG + " ( _id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, key TEXT NOT NULL, value TEXT NOT NULL )");
		database.execSQL("CREATE TABLE link ( _id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, server_id INTEGER NOT NULL, linklist_name TEXT NOT NULL, previous_linklist_name TEXT NOT NULL, name TEXT NOT NULL, url TEXT NOT NULL, description TEXT NOT NULL, category TEXT NOT NULL)");
		database.execSQL("CREATE TABLE homework ( _id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, student_id INTEGER, previous_student_id INTEGER, owner_id INTEGER NOT NULL, owner_name TEXT NOT NULL, due INTEGER, comm_group_id INTEGER NOT NULL, previous_comm_group_id INTEGER, comm_group_name TEXT NOT NULL, text TEXT NOT NULL, response_requested INTEGER NOT NULL DEFAULT 0, responded INTEGER NOT NULL DEFAULT 0, server_id INTEGER NOT NULL DEFAULT 0, highlight INTEGER NOT NULL DEFAULT 0, responders_html TEXT, non_responders_html TEXT, responders_ratio TEXT, expanded INTEGER NOT NULL DEFAULT 0 )");
		database.execSQL("CREATE TABLE homework_attachment ( homework_server_id INTEGER NOT NULL, attachment_id INTEGER NOT NULL, PRIMARY KEY(homework_server_id, attachment_id))");
		database.execSQL("CREATE TABLE list ( _id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, student_id INTEGER, previous_student_id INTEGER, owner_id INTEGER NOT NULL, owner_name TEXT NOT NULL, deadline INTEGER, comm_group_id INTEGER, previous_comm_group_id INTEGER, institution_id INTEGER, previous_institution_id INTEGER, cg_or_inst_name TEXT NOT NULL, name TEXT NOT NULL, description TEXT, responder_type TEXT NOT NULL, max_responses_per_responder INTEGER, server_id INTEGER NOT NULL DEFAULT 0, highlight INTEGER NOT NULL DEFAULT 0, expanded INTEGER NOT NULL DEFAULT 0, options_json TEXT )");
		database.execSQL("CREATE TABLE list_attachment ( list_server_id INTEGER NOT NULL, attachment_id INTEGER NOT NULL, PRIMARY KEY(list_server_id, attachment_id))");
		// ptd._id holds the server's PTD id, which updatePTD writes and highlightPTD matches; day
		// is TEXT.
		database.execSQL("CREATE TABLE ptd ( _id INTEGER NOT NULL PRIMARY KEY, day TEXT NOT NULL, time_from INTEGER NOT NULL, time_to INTEGER NOT NULL, publish_status TEXT NOT NULL, highlight INTEGER NOT NULL DEFAULT 0, ptd_teacher_json TEXT )");
		Timber.tag(TAG).d("onCreate(): database created");
	}

	/**
	 * The switch cases have no break: execution enters at the stored version and falls through
	 * every later case, so each case holds only the step from its version to the next. For
	 * example, oldVersion 33 runs the steps of 33 (direction), 34 (opened) and 35 (reminded,
	 * is_reminder) and ends at 36. A version with no case, such as 36 itself, runs nothing.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
		Timber.tag(TAG).w("Upgrading database from version " + oldVersion + " to " + newVersion);

		switch (oldVersion) {
			case 1:
				sqLiteDatabase.execSQL("CREATE TABLE attachment ( _id INTEGER NOT NULL PRIMARY KEY, fileSize INTEGER NOT NULL, storageType INTEGER NOT NULL, filename TEXT, mimeType TEXT NOT NULL DEFAULT 'application/octet-stream')");
				sqLiteDatabase.execSQL("CREATE TABLE message_attachment ( message_id INTEGER NOT NULL, attachment_id INTEGER NOT NULL, PRIMARY KEY(message_id, attachment_id))");
			case 2:
				sqLiteDatabase.execSQL("CREATE TABLE message_read_by ( _id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, message_id INTEGER NOT NULL, person_id INTEGER NOT NULL)");
			case 3:
				sqLiteDatabase.execSQL("ALTER TABLE person ADD COLUMN birthday TEXT;");
			case 4:
				sqLiteDatabase.execSQL("ALTER TABLE message ADD COLUMN final_bis INTEGER;");
				sqLiteDatabase.execSQL("ALTER TABLE message ADD COLUMN excused INTEGER;");
			case 5:
				sqLiteDatabase.execSQL("CREATE TABLE calendar ( _id INTEGER NOT NULL PRIMARY KEY, server_calendar_id INTEGER, name TEXT )");
				sqLiteDatabase.execSQL("CREATE TABLE event ( _id INTEGER NOT NULL PRIMARY KEY, title TEXT NOT NULL, startDate INTEGER NOT NULL, endDate INTEGER, allDay INTEGER NOT NULL DEFAULT 0, calendar_id INTEGER NOT NULL )");
			case 6:
				// From version 6 up to 11, event is dropped and recreated at several steps, so any
				// existing event rows are discarded at each of them.
				sqLiteDatabase.execSQL("DROP TABLE event");
				sqLiteDatabase.execSQL("CREATE TABLE event ( _id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, server_event_id INTEGER, title TEXT NOT NULL, startDate INTEGER NOT NULL, endDate INTEGER, allDay INTEGER NOT NULL DEFAULT 0, calendar_id INTEGER NOT NULL )");
			case 7:
				sqLiteDatabase.execSQL("DROP TABLE event");
				sqLiteDatabase.execSQL("CREATE TABLE event ( _id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, server_event_id INTEGER, title TEXT NOT NULL, startDate INTEGER NOT NULL, previousStartDate INTEGER, endDate INTEGER, allDay INTEGER NOT NULL DEFAULT 0, calendar_id INTEGER NOT NULL )");
			case 8:
				sqLiteDatabase.execSQL("DROP TABLE event");
				sqLiteDatabase.execSQL("CREATE TABLE event ( _id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, server_event_id INTEGER, title TEXT NOT NULL, startDate INTEGER NOT NULL, previousStartDate INTEGER, endDate INTEGER, allDay INTEGER NOT NULL DEFAULT 0, calendar_id INTEGER NOT NULL, absenceDay INTEGER NOT NULL DEFAULT 0 )");
			case 9:
				sqLiteDatabase.execSQL("CREATE TABLE config ( _id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, key TEXT NOT NULL, value TEXT NOT NULL )");
			case 10:
				sqLiteDatabase.execSQL("ALTER TABLE message ADD COLUMN deleted INTEGER");
			case 11:
				sqLiteDatabase.execSQL("DROP TABLE event");
				sqLiteDatabase.execSQL("CREATE TABLE event ( _id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, server_event_id INTEGER, title TEXT NOT NULL, startDate INTEGER NOT NULL, previousStartDate INTEGER, endDate INTEGER, allDay INTEGER NOT NULL DEFAULT 0, calendar_id INTEGER NOT NULL, absenceDay INTEGER NOT NULL DEFAULT 0, highlight INTEGER NOT NULL DEFAULT 0 )");
			case 12:
				sqLiteDatabase.execSQL("CREATE TABLE link ( _id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, server_id INTEGER NOT NULL, linklist_name TEXT NOT NULL, name TEXT NOT NULL, url TEXT NOT NULL, description TEXT NOT NULL, category TEXT NOT NULL)");
			case 13:
				sqLiteDatabase.execSQL("DROP TABLE link");
				sqLiteDatabase.execSQL("CREATE TABLE link ( _id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, server_id INTEGER NOT NULL, linklist_name TEXT NOT NULL, previous_linklist_name TEXT NOT NULL, name TEXT NOT NULL, url TEXT NOT NULL, description TEXT NOT NULL, category TEXT NOT NULL)");
			case 14:
				sqLiteDatabase.execSQL("CREATE TABLE message_cc ( _id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, message_id INTEGER NOT NULL, person_id INTEGER NOT NULL, person TEXT NOT NULL)");
			case 15:
				// message is dropped and rebuilt with columns up to deleted, so all stored
				// messages are discarded. Later steps add direction, reminded and is_reminder,
				// which brings it level with onCreate.
				sqLiteDatabase.execSQL("DROP TABLE message");
				sqLiteDatabase.execSQL("CREATE TABLE message ( _id INTEGER NOT NULL PRIMARY KEY, type CHAR(1) NOT NULL, datum INTEGER NOT NULL, sender_id INTEGER NOT NULL, sender TEXT NOT NULL, subject TEXT NOT NULL, message TEXT NOT NULL, von INTEGER, bis INTEGER, acknowledgement_requested INTEGER NOT NULL DEFAULT 0, feedback_mode TEXT, regards_students TEXT, regards_comm_groups TEXT, regards_institutions TEXT, read INTEGER, acknowledged INTEGER, feedbackGiven TEXT, adultCanAnswer INTEGER NOT NULL DEFAULT 0, final_bis INTEGER, excused INTEGER, deleted INTEGER)");
				appConfiguration.deleteTimestamps();
			case 16:
				sqLiteDatabase.execSQL("ALTER TABLE message_cc ADD COLUMN is_admin INTEGER NOT NULL DEFAULT 0");
				appConfiguration.deleteTimestamps();
			case 17:
				sqLiteDatabase.execSQL("CREATE TABLE homework ( _id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, student_id INTEGER NOT NULL, previous_student_id INTEGER, owner_id INTEGER NOT NULL, owner_name TEXT NOT NULL, due INTEGER, comm_group_id INTEGER NOT NULL, comm_group_name TEXT NOT NULL, text TEXT NOT NULL )");
			case 18:
				sqLiteDatabase.execSQL("ALTER TABLE homework ADD COLUMN response_requested INTEGER NOT NULL DEFAULT 0");
			case 19:
				sqLiteDatabase.execSQL("ALTER TABLE homework ADD COLUMN responded INTEGER NOT NULL DEFAULT 0");
			case 20:
				sqLiteDatabase.execSQL("ALTER TABLE homework ADD COLUMN server_id INTEGER NOT NULL DEFAULT 0");
			case 21:
				sqLiteDatabase.execSQL("CREATE TABLE homework_attachment ( homework_server_id INTEGER NOT NULL, attachment_id INTEGER NOT NULL, PRIMARY KEY(homework_server_id, attachment_id))");
			case 22:
				sqLiteDatabase.execSQL("ALTER TABLE homework ADD COLUMN highlight INTEGER NOT NULL DEFAULT 0");
			case 23:
				// Rebuilding homework makes student_id nullable and adds the previous-group and
				// responder columns; stored homework rows are discarded.
				sqLiteDatabase.execSQL("DROP TABLE homework");
				sqLiteDatabase.execSQL("CREATE TABLE homework ( _id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, student_id INTEGER, previous_student_id INTEGER, owner_id INTEGER NOT NULL, owner_name TEXT NOT NULL, due INTEGER, comm_group_id INTEGER NOT NULL, previous_comm_group_id INTEGER, comm_group_name TEXT NOT NULL, text TEXT NOT NULL, response_requested INTEGER NOT NULL DEFAULT 0, responded INTEGER NOT NULL DEFAULT 0, server_id INTEGER NOT NULL DEFAULT 0, highlight INTEGER NOT NULL DEFAULT 0, responders_html TEXT, non_responders_html TEXT, responders_ratio TEXT )");
			case 24:
				sqLiteDatabase.execSQL("ALTER TABLE homework ADD COLUMN expanded INTEGER NOT NULL DEFAULT 0");
			case 25:
				sqLiteDatabase.execSQL("CREATE TABLE list ( _id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, student_id INTEGER, previous_student_id INTEGER, owner_id INTEGER NOT NULL, owner_name TEXT NOT NULL, deadline INTEGER, comm_group_id INTEGER, previous_comm_group_id INTEGER, institution_id INTEGER, previous_institution_id INTEGER, cg_or_inst_name TEXT NOT NULL, name TEXT NOT NULL, description TEXT, responder_type TEXT NOT NULL, max_responses_per_responder INTEGER, server_id INTEGER NOT NULL DEFAULT 0, highlight INTEGER NOT NULL DEFAULT 0, expanded INTEGER NOT NULL DEFAULT 0, options_json TEXT )");
				sqLiteDatabase.execSQL("CREATE TABLE list_attachment ( list_server_id INTEGER NOT NULL, attachment_id INTEGER NOT NULL, PRIMARY KEY(list_server_id, attachment_id))");
			case 26:
				sqLiteDatabase.execSQL("CREATE TABLE module ( _id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, module TEXT NOT NULL)");
			case 27:
				// This first version of ptd declares day as INTEGER; the step for 32 replaces the
				// table with a TEXT day.
				sqLiteDatabase.execSQL("CREATE TABLE ptd ( _id INTEGER NOT NULL PRIMARY KEY, day INTEGER NOT NULL, time_from INTEGER NOT NULL, time_to INTEGER NOT NULL, publish_status TEXT NOT NULL, highlight INTEGER NOT NULL DEFAULT 0, ptd_teacher_json TEXT )");
			case 28:
				sqLiteDatabase.execSQL("ALTER TABLE person ADD COLUMN comm_groups TEXT");
			case 29:
				sqLiteDatabase.execSQL("ALTER TABLE " + TABLE_EVENT + " ADD COLUMN regards_children TEXT");
			// Case 30 has no statement of its own and falls straight into 31.
			case 30:
			case 31:
				// The column can already exist, because the rebuild at case 15 declares
				// adultCanAnswer; any upgrade that passed through 15 makes this ALTER fail. The
				// SQLException is only logged, and the fall-through continues with 32.
				try {
					sqLiteDatabase.execSQL("ALTER TABLE message ADD COLUMN adultCanAnswer INTEGER NOT NULL DEFAULT 0");
				} catch (SQLException exception) {
					Log.w(TAG, "Altering message to add column adultCanAnswer (Looks like the column already exists): " + exception.getMessage());
				}
			case 32:
				// SQLite's ALTER TABLE cannot change a column's type, so ptd is dropped and
				// recreated to turn day into TEXT, and its rows are discarded.
				sqLiteDatabase.execSQL("DROP TABLE ptd");
				sqLiteDatabase.execSQL("CREATE TABLE ptd ( _id INTEGER NOT NULL PRIMARY KEY, day TEXT NOT NULL, time_from INTEGER NOT NULL, time_to INTEGER NOT NULL, publish_status TEXT NOT NULL, highlight INTEGER NOT NULL DEFAULT 0, ptd_teacher_json TEXT )");
			case 33:
				sqLiteDatabase.execSQL("ALTER TABLE message ADD COLUMN direction TEXT");
			case 34:
				sqLiteDatabase.execSQL("ALTER TABLE attachment ADD COLUMN opened INTEGER");
			case 35:
				sqLiteDatabase.execSQL("ALTER TABLE message ADD COLUMN reminded INTEGER");
				sqLiteDatabase.execSQL("ALTER TABLE message ADD COLUMN is_reminder INTEGER");
		}
		Timber.tag(TAG).d("database upgraded to version " + newVersion);
	}

	/**
	 * Returns the path resolved once in the constructor.
	 */
	public String getDatabasePath() {
		return databasePath;
	}

	/**
	 * Wipe all user related data
	 */
	public void wipe() {
		// Empties every table, including config, roles and module, but keeps the schema and
		// version. The DELETEs run without a surrounding transaction and no broadcast follows, so
		// listeners are not told and each statement takes effect on its own.
		SQLiteDatabase db = this.getWritableDatabase();

		db.execSQL("DELETE FROM message WHERE 1=1");
		db.execSQL("DELETE FROM message_recipient WHERE 1=1");
		db.execSQL("DELETE FROM message_cc WHERE 1=1");
		db.execSQL("DELETE FROM message_read_by WHERE 1=1");
		db.execSQL("DELETE FROM person WHERE 1=1");
		db.execSQL("DELETE FROM adult_student WHERE 1=1");
		db.execSQL("DELETE FROM roles WHERE 1=1");
		db.execSQL("DELETE FROM module WHERE 1=1");
		db.execSQL("DELETE FROM attachment WHERE 1=1");
		db.execSQL("DELETE FROM message_attachment WHERE 1=1");
		db.execSQL("DELETE FROM calendar WHERE 1=1");
		db.execSQL("DELETE FROM event WHERE 1=1");
		db.execSQL("DELETE FROM config WHERE 1=1");
		db.execSQL("DELETE FROM link WHERE 1=1");
		db.execSQL("DELETE FROM homework WHERE 1=1");
		db.execSQL("DELETE FROM homework_attachment WHERE 1=1");
		db.execSQL("DELETE FROM list WHERE 1=1");
		db.execSQL("DELETE FROM list_attachment WHERE 1=1");
		db.execSQL("DELETE FROM module WHERE 1=1");
		db.execSQL("DELETE FROM ptd WHERE 1=1");

		Timber.tag(TAG).w("Database wiped!");
	}

	/**
	 * Builds the Intent sent by notifyWatchersOfDataChanged. It has no target component, so it
	 * reaches whichever registered receivers match UPDATE and INTENT_CATEGORY.
	 */
	private Intent buildDataChangedIntent(String[] tablesChanged) {
		Intent intent = new Intent();
		intent.addCategory(INTENT_CATEGORY);
		intent.setAction(UPDATE);
		// The "tables" extra is a String[] of table names such as "message" or "person"; receivers
		// read it to decide whether to reload.
		intent.putExtra("tables", tablesChanged);

		return intent;
	}

	/**
	 * Treats a result as a reminder when the id the service reported (messageId) differs from the
	 * id of the message object it carries. For example, messageId 42 with object id 17 gives true,
	 * and the row is written under id 17.
	 */
	private boolean isMessageReminder(RenvevikService.GetMessageResult message){
		return message.messageId != message.object.getId().longValue();
	}

	/**
	 * Upserts a batch of message summaries and replaces their recipient, CC and read-by rows, all
	 * in one transaction. If any message row can be neither updated nor inserted, the loop still
	 * runs to the end but the transaction is not marked successful. The whole batch then rolls
	 * back, no person rows are written, no broadcast is sent, and false is returned.
	 */
	public boolean updateMessages(List<RenvevikService.GetMessageResult> messages) {
		boolean success = true;
		// Collects every Person met in the batch (students, recipients or feedback givers, and
		// CCs). They are stored by updatePersons only after the message transaction has committed.
		List<Person> persons = new ArrayList<>();
		SQLiteDatabase db = this.getWritableDatabase();

		db.beginTransaction();
		try {
			for (RenvevikService.GetMessageResult messageResult : messages) {
				ContentValues values = new ContentValues();
				Message message = messageResult.object;
				Long id = message.getId();

				// The flag is only ever set here, never cleared: a non-reminder leaves is_reminder
				// out of the values, so the UPDATE path keeps its old value and the INSERT path
				// leaves it NULL.
				if(isMessageReminder(messageResult)){
					values.put(COLUMN_IS_REMINDER, 1);
				}

				// Starts as "", so Emergency and SickLeave messages without details, and types
				// matched by none of the branches below, store an empty text.
				String detailsText = "";

				Person sender = message.getSender();

				values.put(COLUMN_UNDERSCORE_ID, id);
				values.put(COLUMN_MESSAGE_TYPE, message.getType());
				// Stored as whole seconds, dropping the milliseconds; for example, 12,345 ms
				// becomes 12.
				values.put(COLUMN_DATUM, message.getCreated().getTime() / 1000);

				values.put(COLUMN_SENDER, Utils.formatPersonName(sender));
				// A missing sender is stored as id -1, while the name comes from
				// Utils.formatPersonName(null).
				values.put(COLUMN_SENDER_ID, (sender == null ? -1 : sender.getId()));
				values.put(COLUMN_FEEDBACK_MODE, message.getFeedbackMode());
				values.put(COLUMN_ACKNOWLEDGEMENT_REQUESTED, message.isAcknowledgementRequested());

				// Users holding the administration, teacher or pto role see every student's name;
				// anyone else sees only the students for whom isUserParentOfStudent is true.
				// getUserRoles queries the roles table once for each message that has students.
				if (message.getStudents() != null && !message.getStudents().isEmpty()) {
					HashSet<String> roles = getUserRoles();
					List<String> studentNames = new ArrayList<>();
					for (Student student : message.getStudents()) {
						// Each student can cost several queries here, because
						// isUserParentOfStudent reloads the user's children and the user's own
						// person row on every call.
						if (roles.contains("administration") || roles.contains("teacher") || roles.contains("pto")) {
							studentNames.add(Utils.getStudentName(student));
						} else if (isUserParentOfStudent(student)) {
							studentNames.add(Utils.getStudentName(student));
						}
					}

					persons.addAll(message.getStudents());
					// Two visible names give "first, second". All students still go into persons
					// even when their names are hidden, and a message with no visible names stores
					// an empty string rather than NULL.
					values.put(COLUMN_REGARDS_STUDENTS, StringUtils.join(studentNames, ", "));
				}

				// These flags come from the service result wrapper, not from the Message object,
				// because they describe the current user's state for the message.
				values.put(COLUMN_READ, messageResult.read);
				values.put(COLUMN_ACKNOWLEDGED, messageResult.acknowledged);
				values.put(COLUMN_FEEDBACK_GIVEN, messageResult.feedbackGiven);
				values.put(COLUMN_DELETED, messageResult.deleted);
				values.put(COLUMN_ADULT_CAN_ANSWER, messageResult.adultCanAnswer);

				// Only normal messages carry communication-group and institution names; each set
				// is joined with ", " into its regards column.
				if (message instanceof NormalMessage) {
					detailsText = ((NormalMessage) message).getDetails();

					if (((NormalMessage) message).getRegardsCommGroups() != null && !((NormalMessage) message).getRegardsCommGroups().isEmpty()) {
						List<String> commGroupNames = new ArrayList<>();
						for (CommunicationGroup cgName : ((NormalMessage) message).getRegardsCommGroups()) {
							commGroupNames.add(cgName.getName());
						}

						values.put(COLUMN_REGARDS_COMM_GROUPS, StringUtils.join(commGroupNames, ", "));
					}

					if (((NormalMessage) message).getRegardsInstitutions() != null && !((NormalMessage) message).getRegardsInstitutions().isEmpty()) {
						List<String> instNames = new ArrayList<>();
						for (Institution instName : ((NormalMessage) message).getRegardsInstitutions()) {
							instNames.add(instName.getName());
						}

						values.put(COLUMN_REGARDS_INSTITUTIONS, StringUtils.join(instNames, ", "));
					}
				} else if (message instanceof EmergencyMessage) {
					EmergencyMessage emergencyMessage = (EmergencyMessage) message;

					if (emergencyMessage.getDetails() != null) {
						detailsText = emergencyMessage.getDetails();
					}
				} else if (message instanceof SickLeaveMessage) {
					SickLeaveMessage sickLeaveMessage = (SickLeaveMessage) message;

					// Each of von, bis and final_bis becomes seconds or NULL, and excused maps
					// true, false and null to 1, 0 and NULL. Putting an explicit null makes the
					// UPDATE path clear a value stored earlier.
					values.put(COLUMN_FROM, sickLeaveMessage.getVon() != null ? sickLeaveMessage.getVon().getTime() / 1000 : null);
					values.put(COLUMN_TO, sickLeaveMessage.getBis() != null ? sickLeaveMessage.getBis().getTime() / 1000 : null);
					values.put(COLUMN_FINAL_TO, sickLeaveMessage.getFinalBis() != null ? sickLeaveMessage.getFinalBis().getTime() / 1000 : null);
					values.put(COLUMN_EXCUSED, sickLeaveMessage.getExcused() != null ? (sickLeaveMessage.getExcused() ? 1 : 0) : null);

					if (sickLeaveMessage.getDetails() != null) {
						detailsText += sickLeaveMessage.getDetails();
					}
				}

				// The subject comes from Utils.getMessageSubject here, while updateMessage builds
				// it from the message's reason code itself.
				values.put(COLUMN_SUBJECT, Utils.getMessageSubject(message, context));
				values.put(COLUMN_MESSAGE, detailsText);
				values.put(COLUMN_DIRECTION, messageResult.direction);

				// Atomically try an UPDATE first
				int nRowsUpdated = db.update(TABLE_MESSAGE, values, COLUMN_UNDERSCORE_ID + " = ?", new String[]{String.valueOf(id)});
				// A return of 0 means no row has this _id yet, so the INSERT creates it. Columns
				// left out of values, such as reminded in this method, keep their stored value
				// when the UPDATE path is taken.
				if (nRowsUpdated == 0) {
					long newRowId = db.insert(TABLE_MESSAGE, null, values);
					// A failed INSERT only clears success. The remaining messages are still
					// processed, but the commit below is then skipped and everything rolls back.
					if (newRowId == -1) {
						success = false;
						Timber.tag(TAG).e("update: can neither INSERT nor UPDATE a row");
					} else {
						Timber.tag(TAG).d("update: successfully INSERTed a row (" + newRowId + ")");
					}
				} else {
					Timber.tag(TAG).d("update: successfully UPDATEd a row (" + nRowsUpdated + ")");
				}

				Set<Person> recipients = message.getRecipients();
				Set<MessageFeedback> feedback = message.getFeedback();
				// When the message lists recipients, its recipient rows are replaced wholesale.
				// Each row gets acknowledged = 1 if the person is in acknowledgedBy, plus the text
				// of the first MessageFeedback for that person that is not "undefined"; with no
				// such entry, feedback stays NULL.
				if (recipients != null && !recipients.isEmpty()) {
					db.delete(TABLE_MESSAGE_RECIPIENT, COLUMN_MESSAGE_ID + " = ?", new String[]{String.valueOf(id)});
					for (Person person : recipients) {
						values = new ContentValues();
						values.put(COLUMN_MESSAGE_ID, id);
						values.put(COLUMN_RECIPIENT_ID, person.getId());
						values.put(COLUMN_RECIPIENT, Utils.formatPersonName(person));

						Set<Person> acknowledgedBy = message.getAcknowledgedBy();
						// The membership test relies on Person's equals and hashCode, the same
						// ones used to match feedback entries to this recipient.
						if (acknowledgedBy != null && acknowledgedBy.contains(person)) {
							values.put(COLUMN_ACKNOWLEDGED, true);
						}

						// Entries for other people are skipped, and an "undefined" entry for this
						// person is passed over so that a later real feedback can still be picked.
						for (MessageFeedback fb : feedback) {
							if (!person.equals(fb.getPerson())) {
								continue;
							}

							String fbString = fb.getFeedback();
							if ("undefined".equals(fbString)) {
								continue;
							}

							values.put("feedback", fbString);
							break;
						}

						db.insert(TABLE_MESSAGE_RECIPIENT, null, values);
					}

					persons.addAll(recipients);
				} else if (!feedback.isEmpty()) {
					db.delete(TABLE_MESSAGE_RECIPIENT, COLUMN_MESSAGE_ID + " = ?", new String[]{String.valueOf(id)});

					Set<Person> acknowledgedBy = message.getAcknowledgedBy();
					for (MessageFeedback fb : feedback) {
						Person fbPerson = fb.getPerson();
						if (fbPerson == null) {
							continue;
						}

						values = new ContentValues();
						values.put(COLUMN_MESSAGE_ID, id);
						values.put(COLUMN_RECIPIENT_ID, fbPerson.getId());
						values.put(COLUMN_RECIPIENT, Utils.formatPersonName(fbPerson));

						if (acknowledgedBy != null && acknowledgedBy.contains(fbPerson)) {
							values.put(COLUMN_ACKNOWLEDGED, true);
						}

						String fbString = fb.getFeedback();
						if (!"undefined".equals(fbString)) {
							values.put("feedback", fbString);
						}

						db.insert(TABLE_MESSAGE_RECIPIENT, null, values);
						persons.add(fbPerson);
					}
				}

				Set<Person> ccs = message.getCCs();
				// A null CC set leaves the stored CC rows as they are, while an empty set clears
				// them.
				if (ccs != null) {
					db.delete(TABLE_MESSAGE_CC, COLUMN_MESSAGE_ID + " = ?", new String[]{String.valueOf(id)});
					for (Person cc : ccs) {
						// is_admin is true only for an Adult whose administered-institution set is
						// non-null and non-empty; any other Person is stored with 0.
						boolean isAdmin = (cc instanceof Adult? (((Adult) cc).getAdministeredInstitutions() == null? false : (((Adult) cc).getAdministeredInstitutions().size() > 0? true : false)) : false);
						values = new ContentValues();
						values.put(COLUMN_MESSAGE_ID, id);
						values.put(COLUMN_PERSON_ID, cc.getId());
						values.put(COLUMN_PERSON_NAME, Utils.formatPersonName(cc));
						values.put(COLUMN_IS_ADMIN, isAdmin);
						db.insert(TABLE_MESSAGE_CC, null, values);
					}

					persons.addAll(ccs);
				}

				Set<Person> readBy = message.getReadBy();
				// As with CCs, a null read-by set keeps the old rows and an empty one removes
				// them.
				if (readBy != null) {
					db.delete(TABLE_MESSAGE_READ_BY, COLUMN_MESSAGE_ID + " = ?", new String[]{String.valueOf(id)});
					for (Person person : readBy) {
						values = new ContentValues();
						values.put(COLUMN_MESSAGE_ID, id);
						values.put(COLUMN_PERSON_ID, person.getId());
						db.insert(TABLE_MESSAGE_READ_BY, null, values);
					}
				}
			}

			if (success) {
				db.setTransactionSuccessful();
			}
		} finally {
			db.endTransaction();
		}

		// The person rows are written in a separate transaction after the commit, and that step
		// broadcasts "person" itself. The message tables are announced only after it finishes.
		if (success) {
			updatePersons(persons, false);
			notifyWatchersOfDataChanged(new String[]{TABLE_MESSAGE, TABLE_MESSAGE_RECIPIENT, TABLE_MESSAGE_CC});
		}

		return success;
	}

	/**
	 * Single-message counterpart of updateMessages for a details result, with the same upsert and
	 * child-row replacement. Unlike the batch version, it also stores reminded, builds the subject
	 * from the message's reason code and orders the recipients before inserting them. It returns
	 * nothing; a failed upsert only skips the commit, the person update and the broadcast.
	 */
	public void updateMessage(RenvevikService.GetMessageDetailsResult result) {
		boolean success = true;
		List<Person> persons = new ArrayList<>();
		SQLiteDatabase db = this.getWritableDatabase();

		db.beginTransaction();
		try {
			ContentValues values = new ContentValues();
			Message message = result.object;
			Long id = message.getId();

			if(isMessageReminder(result)){
				values.put(COLUMN_IS_REMINDER, 1);
			}

			Person sender = message.getSender();

			values.put(COLUMN_UNDERSCORE_ID, id);
			values.put(COLUMN_MESSAGE_TYPE, message.getType());
			values.put(COLUMN_DATUM, message.getCreated().getTime() / 1000);
			values.put(COLUMN_SENDER, Utils.formatPersonName(sender));
			values.put(COLUMN_SENDER_ID, (sender == null ? -1 : sender.getId()));
			values.put(COLUMN_FEEDBACK_MODE, message.getFeedbackMode());
			values.put(COLUMN_ACKNOWLEDGEMENT_REQUESTED, message.isAcknowledgementRequested());

			if (message.getStudents() != null && !message.getStudents().isEmpty()) {
				HashSet<String> roles = getUserRoles();
				List<String> studentNames = new ArrayList<>();
				for (Student student : message.getStudents()) {
					if (roles.contains("administration") || roles.contains("teacher") || roles.contains("pto")) {
						studentNames.add(Utils.getStudentName(student));
					} else if (isUserParentOfStudent(student)) {
						studentNames.add(Utils.getStudentName(student));
					}
				}

				persons.addAll(message.getStudents());
				values.put(COLUMN_REGARDS_STUDENTS, StringUtils.join(studentNames, ", "));
			}

			values.put(COLUMN_READ, result.read);
			values.put(COLUMN_ACKNOWLEDGED, result.acknowledged);
			values.put(COLUMN_FEEDBACK_GIVEN, result.feedbackGiven);
			values.put(COLUMN_DELETED, result.deleted);
			values.put(COLUMN_ADULT_CAN_ANSWER, result.adultCanAnswer);
			values.put(COLUMN_IS_REMINDED, result.reminded);
			// Both start empty, so a message type matched by none of the branches stores an empty
			// subject and message text.
			String subject = "";
			String details = "";

			if (message instanceof NormalMessage) {
				subject = ((NormalMessage) message).getSubject();
				details = ((NormalMessage) message).getDetails();

				if (((NormalMessage) message).getRegardsCommGroups() != null && !((NormalMessage) message).getRegardsCommGroups().isEmpty()) {
					List<String> commGroupNames = new ArrayList<>();
					for (CommunicationGroup cgName : ((NormalMessage) message).getRegardsCommGroups()) {
						commGroupNames.add(cgName.getName());
					}

					values.put(COLUMN_REGARDS_COMM_GROUPS, StringUtils.join(commGroupNames, ", "));
				}

				if (((NormalMessage) message).getRegardsInstitutions() != null && !((NormalMessage) message).getRegardsInstitutions().isEmpty()) {
					List<String> instNames = new ArrayList<>();
					for (Institution instName : ((NormalMessage) message).getRegardsInstitutions()) {
						instNames.add(instName.getName());
					}

					values.put(COLUMN_REGARDS_INSTITUTIONS, StringUtils.join(instNames, ", "));
				}

			} else if (message instanceof EmergencyMessage) {
				EmergencyMessage emergencyMessage = (EmergencyMessage) message;

				// Known reason codes map to string resources, and any other code is stored as
				// received. For example, "absent" becomes the text of
				// R.string.form_content_reason_absent, while an unlisted code "x" is stored as
				// "x".
				switch (emergencyMessage.getReason()) {
					case "sickness_or_accident":
						subject = context.getString(R.string.form_content_reason_sickness_or_accident);
						break;
					case "absent":
						subject = context.getString(R.string.form_content_reason_absent);
						break;
					case "other":
						subject = context.getString(R.string.form_content_reason_other);
						break;
					default:
						subject = emergencyMessage.getReason();
						break;
				}

				if (emergencyMessage.getDetails() != null) {
					details = emergencyMessage.getDetails();
				}
			} else if (message instanceof SickLeaveMessage) {
				SickLeaveMessage sickLeaveMessage = (SickLeaveMessage) message;

				// Same mapping scheme for sick-leave reasons; "vacation" is shown with the
				// R.string.form_content_reason_holidays text and "consultation" with its own
				// resource.
				switch (sickLeaveMessage.getReason()) {
					case "sickness":
						subject = context.getString(R.string.form_content_reason_sickness);
						break;
					case "vacation":
						subject = context.getString(R.string.form_content_reason_holidays);
						break;
					case "other":
						subject = context.getString(R.string.form_content_reason_other);
						break;
					case "consultation":
						subject = context.getString(R.string.form_content_reason_consultation);
						break;
					default:
						subject = sickLeaveMessage.getReason();
						break;
				}

				values.put(COLUMN_FROM, sickLeaveMessage.getVon() != null ? sickLeaveMessage.getVon().getTime() / 1000 : null);
				values.put(COLUMN_TO, sickLeaveMessage.getBis() != null ? sickLeaveMessage.getBis().getTime() / 1000 : null);
				values.put(COLUMN_FINAL_TO, sickLeaveMessage.getFinalBis() != null ? sickLeaveMessage.getFinalBis().getTime() / 1000 : null);
				values.put(COLUMN_EXCUSED, sickLeaveMessage.getExcused() != null ? (sickLeaveMessage.getExcused() ? 1 : 0) : null);

				if (sickLeaveMessage.getDetails() != null) {
					// details is still "" at this point, so the append simply stores the
					// sick-leave details.
					details += sickLeaveMessage.getDetails();
				}
			}

			values.put(COLUMN_SUBJECT, subject);
			values.put(COLUMN_MESSAGE, details);
			values.put(COLUMN_DIRECTION, result.direction);

			// Atomically try an UPDATE first
			int nRowsUpdated = db.update(TABLE_MESSAGE, values, COLUMN_UNDERSCORE_ID + " = ?", new String[]{String.valueOf(id)});
			if (nRowsUpdated == 0) {
				long newRowId = db.insert(TABLE_MESSAGE, null, values);
				if (newRowId == -1) {
					success = false;
					Timber.tag(TAG).e("update: can neither INSERT nor UPDATE a row");
				} else {
					Timber.tag(TAG).d("update: successfully INSERTed a row (" + newRowId + ")");
				}
			} else {
				Timber.tag(TAG).d("update: successfully UPDATEd a row (" + nRowsUpdated + ")");
			}

			Set<Person> recipients = message.getRecipients();
			Set<MessageFeedback> feedback = message.getFeedback();
			if (recipients != null && !recipients.isEmpty()) {
				// Reorders the recipients with Utils.sortRecipientsByReadConf using
				// result.acknowledgedBy before any row is inserted, so their AUTOINCREMENT ids
				// follow that order. The per-row acknowledged flag below still comes from
				// message.getAcknowledgedBy().
				recipients = Utils.sortRecipientsByReadConf(recipients, result.acknowledgedBy);

				db.delete(TABLE_MESSAGE_RECIPIENT, COLUMN_MESSAGE_ID + " = ?", new String[]{String.valueOf(id)});
				for (Person person : recipients) {
					values = new ContentValues();
					values.put(COLUMN_MESSAGE_ID, id);
					values.put(COLUMN_RECIPIENT_ID, person.getId());
					values.put(COLUMN_RECIPIENT, Utils.formatPersonName(person));

					Set<Person> acknowledgedBy = message.getAcknowledgedBy();
					if (acknowledgedBy != null && acknowledgedBy.contains(person)) {
						values.put(COLUMN_ACKNOWLEDGED, true);
					}

					for (MessageFeedback fb : feedback) {
						if (!person.equals(fb.getPerson())) {
							continue;
						}

						String fbString = fb.getFeedback();
						if ("undefined".equals(fbString)) {
							continue;
						}

						values.put("feedback", fbString);
						break;
					}

					db.insert(TABLE_MESSAGE_RECIPIENT, null, values);
				}

				persons.addAll(recipients);
			} else if (!feedback.isEmpty()) {
				db.delete(TABLE_MESSAGE_RECIPIENT, COLUMN_MESSAGE_ID + " = ?", new String[]{String.valueOf(id)});

				Set<Person> acknowledgedBy = message.getAcknowledgedBy();
				for (MessageFeedback fb : feedback) {
					Person person = fb.getPerson();
					if (person == null) {
						continue;
					}

					values = new ContentValues();
					values.put(COLUMN_MESSAGE_ID, id);
					values.put(COLUMN_RECIPIENT_ID, person.getId());
					values.put(COLUMN_RECIPIENT, Utils.formatPersonName(person));

					if (acknowledgedBy != null && acknowledgedBy.contains(person)) {
						values.put(COLUMN_ACKNOWLEDGED, true);
					}

					String fbString = fb.getFeedback();
					if (!"undefined".equals(fbString)) {
						values.put("feedback", fbString);
					}

					db.insert(TABLE_MESSAGE_RECIPIENT, null, values);
					persons.add(person);
				}
			}

			Set<Person> ccs = message.getCCs();
			if (ccs != null) {
				db.delete(TABLE_MESSAGE_CC, COLUMN_MESSAGE_ID + " = ?", new String[]{String.valueOf(id)});
				for (Person cc : ccs) {
					boolean isAdmin = (cc instanceof Adult? (((Adult) cc).getAdministeredInstitutions() == null? false : (((Adult) cc).getAdministeredInstitutions().size() > 0? true : false)) : false);
					values = new ContentValues();
					values.put(COLUMN_MESSAGE_ID, id);
					values.put(COLUMN_PERSON_ID, cc.getId());
					values.put(COLUMN_PERSON_NAME, Utils.formatPersonName(cc));
					values.put(COLUMN_IS_ADMIN, isAdmin);
					db.insert(TABLE_MESSAGE_CC, null, values);
				}

				persons.addAll(ccs);
			}

			Set<Person> readBy = message.getReadBy();
			if (readBy != null) {
				db.delete(TABLE_MESSAGE_READ_BY, COLUMN_MESSAGE_ID + " = ?", new String[]{String.valueOf(id)});
				for (Person person : readBy) {
					values = new ContentValues();
					values.put(COLUMN_MESSAGE_ID, id);
					values.put(COLUMN_PERSON_ID, person.getId());
					db.insert(TABLE_MESSAGE_READ_BY, null, values);
				}
			}

			if (success) {
				db.setTransactionSuccessful();
			}
		} finally {
			db.endTransaction();
		}

		// As in updateMessages, persons are stored only after a successful commit, and then the
		// message tables are announced.
		if (success) {
			updatePersons(persons, false);
			notifyWatchersOfDataChanged(new String[]{TABLE_MESSAGE, TABLE_MESSAGE_RECIPIENT, TABLE_MESSAGE_CC});
		}
	}

	// Check if a userID is a parent of a studentID
	public boolean isUserParentOfStudent(Student student) {
		// Loads the user's children through adult_student and person on every call. The loop sets
		// isStudentChild as soon as one child has the student's id.
		List<PersonFields> childLst = getUsersChildrenList();
		boolean isStudentChild = false;

		for (PersonFields pf : childLst) {
			if (pf.id == student.getId()) {
				isStudentChild = true;
				break;
			}
		}

		// The primary contact is checked first. If it is null, the result is isStudentChild; if
		// its id equals getSelf()'s id, the result is true; any other primary contact gives
		// isStudentChild. For example, for user 5, a student whose primary contact is 5 counts as
		// the user's child even with no adult_student row.
		return (student.getPrimaryContact() == null) ? isStudentChild : (getSelf().getId() != student.getPrimaryContact().getId()) ? isStudentChild : true;
	}

	/**
	 * Returns every message except type 'S' that is not marked deleted, where a NULL deleted also
	 * counts as visible. The rows serve as the message list and as input for
	 * getUnreadMessageCounts.
	 */
	public Cursor getMessagesAllListCursor() {
		SQLiteDatabase db = this.getReadableDatabase();
		// Sort key: unread reminders 0, other unread messages 1, everything else 2, then newest
		// datum first. For example, an unread reminder from last month comes before a read message
		// from today. A NULL read fails both tests and lands in group 2. getUnreadMessageCounts
		// reads type by index 1, so the column order must stay.
		return db.rawQuery("SELECT m._id, m.type, m.datum, m.sender, m.subject, m.message, m.acknowledgement_requested, m.feedback_mode, m.regards_students, m.regards_comm_groups, m.acknowledged, m.feedbackGiven, m.adultCanAnswer, m.read, m.sender_id, m.regards_institutions, m.is_reminder FROM message " +
				"m WHERE m.type <> 'S' AND (m.deleted = 0 OR m.deleted IS NULL) GROUP BY m._id ORDER BY (CASE WHEN (m.is_reminder = 1 AND m.read = 0) THEN 0 WHEN m.read = 0 THEN 1 ELSE 2 END) ASC, m.datum DESC", null);
	}

	public Cursor getAbsenceAllListCursor() {
		SQLiteDatabase db = this.getReadableDatabase();
		// A missing preference gives null, which shows all absences.
		final String prefHideClosedAbsences = appConfiguration.get("schoolupdate_hide_closed_absences");

		// Only 'S' rows are returned. When the preference is exactly the text "true", rows with
		// excused set to 0 or 1 are dropped and only NULL-excused rows remain. Sorting by read
		// ascending puts NULL and 0 before 1, because SQLite orders NULL first; within each group
		// the newest comes first.
		return db.rawQuery("SELECT m._id, m.type, m.datum, m.sender, m.subject, m.message, m.acknowledgement_requested, m.feedback_mode, m.regards_students, m.regards_comm_groups, m.acknowledged, m.feedbackGiven, m.adultCanAnswer, m.read, m.excused, m.sender_id, m.regards_institutions, m.is_reminder FROM message "
				+ "m WHERE m.type = 'S' AND (m.deleted = 0 OR m.deleted IS NULL) "
				+ ((prefHideClosedAbsences != null && prefHideClosedAbsences.equals("true")) ? "AND m.excused IS NULL " : "")
				+ "GROUP BY m._id ORDER BY m.read asc, m.datum DESC", null);
	}

	/**
	 * Returns events that start at or after one day before now, so events that began within the
	 * last 24 hours still show.
	 */
	public Cursor getCalendarEventsCursor() {
		SQLiteDatabase db = this.getReadableDatabase();
        Date today = new Date();

		// The cutoff is now in seconds minus 86,400; at now = 1,000,000 s it is 913,600. End dates
		// are not considered, so an event that started two days ago is left out even if it is
		// still running. Ties on start are ordered by calendar_id descending.
		return db.rawQuery(
				"SELECT e._id, e.title, e.startDate, e.previousStartDate, e.endDate, e.allDay, e.calendar_id, e.absenceDay, e.highlight, e.server_event_id,   "
                    + " e.regards_children FROM event e "
					+ "WHERE e.startDate >= ? ORDER BY e.startDate ASC, e.calendar_id DESC", new String[]{String.valueOf(today.getTime() / 1000 - (3600*24))});
	}

	/**
	 * Returns links in _id order, which is the insertion order chosen by updateLinks, so each
	 * row's previous_linklist_name belongs to the row just before it.
	 */
	public Cursor getLinksCursor() {
		SQLiteDatabase db = this.getReadableDatabase();

		return db.rawQuery(
				"SELECT _id, server_id, linklist_name, previous_linklist_name, name, url, description, category FROM " + TABLE_LINK + " ORDER BY _id", null);
	}

	/**
	 * Rows come out in _id order, the insertion order of updateHomework: student homework by
	 * ascending student id first, then teacher homework.
	 */
	public Cursor getHomeworkCursor() {
		SQLiteDatabase db = this.getReadableDatabase();

		// For the teacher role, only rows that are expanded or that open a group are returned: a
		// student row whose student_id differs from previous_student_id or has none before it, or
		// a teacher row (student_id NULL) whose comm_group_id differs from the previous one. The
		// IS NULL tests are needed because comparing with NULL yields NULL, not true. The LEFT
		// JOINs give one row per linked attachment, or one row with NULL attachment columns.
		return db.rawQuery(
				"SELECT h._id, h.server_id, h.student_id, h.previous_student_id, h.owner_id, h.owner_name, h.due, h.comm_group_id, h.comm_group_name, h.text, h.response_requested, h.responded, h.highlight, a._id as attachment_id, a.storageType, a.filename, a.mimeType, h.previous_comm_group_id, h.responders_html, h.non_responders_html, h.responders_ratio, h.expanded FROM homework h LEFT JOIN " + (TABLE_HOMEWORK_ATTACHMENT + (" ha ON h.server_id = ha.homework_server_id LEFT JOIN " + (TABLE_ATTACHMENT + (" a ON ha.attachment_id = a._id " + ((getUserRoles().contains("teacher")) ? "WHERE ( h.expanded <> 0 OR ( h.student_id IS NOT NULL AND ( h.student_id <> h.previous_student_id OR h.previous_student_id IS NULL) ) OR (h.student_id IS NULL AND ( h.previous_comm_group_id IS NULL OR h.comm_group_id <> h.previous_comm_group_id) ) ) " : "") + "ORDER BY h._id")))), null);
	}

	/**
	 * roles is read once and decides below whether the group filter applies.
	 */
	public Cursor getListsCursor() {
		SQLiteDatabase db = this.getReadableDatabase();
		HashSet<String> roles = this.getUserRoles();

		// Same group-opener filter as getHomeworkCursor, for users holding the administration,
		// teacher or pto role, with a third kind of group: rows bound to an institution
		// (comm_group_id NULL) open a group when institution_id differs from
		// previous_institution_id. Other roles get every row.
		return db.rawQuery(
				"SELECT l._id, l.server_id, l.student_id, l.previous_student_id, l.owner_id, l.owner_name, l.deadline, l.comm_group_id, l.previous_comm_group_id, l.institution_id, l.previous_institution_id, l.cg_or_inst_name, l.name, l.description, l.responder_type, l.max_responses_per_responder, l.highlight, a._id as attachment_id, a.storageType, a.filename, a.mimeType, l.expanded, l.options_json FROM list l LEFT JOIN " + (TABLE_LIST_ATTACHMENT + (" ha ON l.server_id = ha.list_server_id LEFT JOIN " + (TABLE_ATTACHMENT + (" a ON ha.attachment_id = a._id " + (((roles.contains("administration") || roles.contains("teacher") || roles.contains("pto"))) ? "WHERE ( l.expanded <> 0 OR ( l.student_id IS NOT NULL AND ( l.student_id <> l.previous_student_id OR l.previous_student_id IS NULL) ) OR (l.student_id IS NULL AND l.institution_id IS NULL AND ( l.previous_comm_group_id IS NULL OR l.comm_group_id <> l.previous_comm_group_id) ) OR (l.student_id IS NULL AND l.comm_group_id IS NULL AND ( l.previous_institution_id IS NULL OR l.institution_id <> l.previous_institution_id) ) ) " : "") + "ORDER BY l._id")))), null);
	}

	/**
	 * Returns one row per attachment linked to the list with this server id, or a single row with
	 * NULL attachment columns; several rows come back if several list rows share the server id.
	 */
	public Cursor getList(long server_list_id){
		SQLiteDatabase db = this.getReadableDatabase();

		return db.rawQuery(
				"SELECT l._id, l.server_id, l.student_id, l.previous_student_id, l.owner_id, l.owner_name, l.deadline, l.comm_group_id, l.previous_comm_group_id, l.institution_id, l.previous_institution_id, l.cg_or_inst_name, l.name, l.description, l.responder_type, l.max_responses_per_responder, l.highlight, a._id as attachment_id, a.storageType, a.filename, a.mimeType, l.expanded, l.options_json FROM list l LEFT JOIN " + (TABLE_LIST_ATTACHMENT + (" ha ON l.server_id = ha.list_server_id LEFT JOIN " + (TABLE_ATTACHMENT + (" a ON ha.attachment_id = a._id " + ("WHERE l.server_id = ?"))))), new String[]{String.valueOf(server_list_id)});
	}

	/**
	 * Overwrites options_json on every row carrying this server id. No broadcast is sent, so open
	 * cursors do not learn of the change.
	 */
	public void updateListOptions(long server_list_id, String optionsJson) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(COLUMN_OPTIONS_JSON, optionsJson);
		db.update(TABLE_LIST, values, COLUMN_SERVER_ID + " = ?", new String[]{String.valueOf(server_list_id)});
	}

	/**
	 * day is TEXT, so the DESC order is a text comparison of the stored day values, the reverse of
	 * the order updatePTD inserts them in.
	 */
	public Cursor getPTDCursor() {
		SQLiteDatabase db = this.getReadableDatabase();

		return db.rawQuery(
				"SELECT p._id, p.day, p.time_from, p.time_to, p.publish_status, p.highlight, p.ptd_teacher_json FROM ptd p ORDER BY p.day DESC", null);
	}

	/**
	 * Assembles a MessageFields from the message row and its recipient, CC, attachment and read-by
	 * rows, using one cursor per table. When the id is unknown, only id is set, to
	 * NONEXISTENT_MESSAGE_ID, and the list fields stay null.
	 */
	public MessageFields getMessageById(long id) {

		MessageFields message = new MessageFields();
		SQLiteDatabase db = this.getReadableDatabase();

		// The column order of this SELECT fixes the indexes read below, so new columns belong at
		// the end.
		Cursor cursor = db.rawQuery("SELECT m._id, m.datum, m.sender, m.subject, m.message, m.type, m.von, m.bis, m.acknowledgement_requested, m.sender_id, m.feedback_mode, m.read, m.regards_students, m.regards_comm_groups, m.acknowledged, m.feedbackGiven, m.adultCanAnswer, m.final_bis, m.excused, m.deleted, m.regards_institutions, m.direction, m.reminded, m.is_reminder FROM " + TABLE_MESSAGE + " m WHERE m._id = ? ", new String[]{String.valueOf(id)});
		if (cursor.moveToNext()) {
			message.id = cursor.getLong(0);
			message.date = new Date(cursor.getLong(1) * 1000);
			message.sender = cursor.getString(2);
			message.subject = cursor.getString(3);
			message.message = cursor.getString(4);
			message.type = cursor.getString(5);

			// NULL von or bis becomes a null Date; stored seconds are turned back into
			// milliseconds.
			message.from = (cursor.isNull(6) ? null : new Date(cursor.getLong(6) * 1000));
			message.to = (cursor.isNull(7) ? null : new Date(cursor.getLong(7) * 1000));

			message.acknowledgementRequested = (cursor.getInt(8) != 0 ? true : false);
			message.senderId = cursor.getLong(9);
			message.feedbackMode = cursor.getString(10);
			// read, acknowledged and adultCanAnswer become true only for stored values above 0.
			message.read = (cursor.getInt(11) > 0 ? true : false);
			message.regardsStudents = (cursor.isNull(12) ? null : cursor.getString(12));
			message.regardsCommGroups = (cursor.isNull(13) ? null : cursor.getString(13));
			message.acknowledged = (cursor.getInt(14) > 0 ? true : false);
			message.feedbackGiven = cursor.getString(15);
			message.adultCanAnswer = (cursor.getInt(16) > 0 ? true : false);

			message.finalBis = (cursor.isNull(17) ? null : new Date(cursor.getLong(17) * 1000));
			message.excused = (cursor.isNull(18) ? null : (cursor.getInt(18) != 0 ? true : false));

			// Added recipients
			message.recipients = new ArrayList<>();
			message.ccs = new ArrayList<>();
			message.deleted = (cursor.isNull(19) ? null : (cursor.getInt(19) != 0 ? true : false));
			message.regardsInstitutions = (cursor.isNull(20) ? null : cursor.getString(20));
			message.direction = (cursor.isNull(21) ? null : cursor.getString(21));
			message.reminded = (cursor.isNull(22) ? false : (cursor.getInt(22) != 0));
			message.isReminder = (cursor.isNull(23) ? false : (cursor.getInt(23) != 0));


			// The LEFT JOIN keeps recipient rows even when the person table has no row for that
			// recipient id.
			Cursor recipientsCursor = db.rawQuery("SELECT mr.recipient_id, mr.recipient, mr.feedback, mr.acknowledged, p.lastName, p.firstName FROM " + TABLE_MESSAGE_RECIPIENT + " mr LEFT JOIN person p ON mr.recipient_id = p._id WHERE mr.message_id = ? ", new String[]{String.valueOf(id)});
			while (recipientsCursor.moveToNext()) {
				RecipientFields recipient = new RecipientFields();
				recipient.recipient_id = recipientsCursor.getLong(0);
				recipient.recipient = recipientsCursor.getString(1);
				recipient.feedback = recipientsCursor.getString(2);
				recipient.acknowledged = (recipientsCursor.getInt(3) > 0 ? true : false);
				// format_name is built as "lastName firstName" from the joined person row, unlike
				// recipient, which holds the name stored with the message.
				recipient.format_name = recipientsCursor.getString(4) + " " + recipientsCursor.getString(5);

				message.recipients.add(recipient);
			}

			recipientsCursor.close();

			Cursor ccsCursor = db.rawQuery("SELECT mr.person_id, mr.person, mr.is_admin FROM " + TABLE_MESSAGE_CC + " mr WHERE mr.message_id = ? ", new String[]{String.valueOf(id)});
			while (ccsCursor.moveToNext()) {
				CCFields cc = new CCFields();
				cc.person_id = ccsCursor.getLong(0);
				cc.person = ccsCursor.getString(1);
				cc.isAdmin = (ccsCursor.getInt(2) > 0 ? true : false);

				message.ccs.add(cc);
			}

			ccsCursor.close();

			// Added attachements
			message.attachments = new ArrayList<>();
			// The INNER JOIN drops message_attachment pairs whose attachment row is gone, for
			// example after deleteAttachment removed it.
			Cursor attachmentsCursor = db.rawQuery("SELECT a._id, a.mimeType, a.fileSize, a.filename, a.storageType FROM " + TABLE_ATTACHMENT + " a INNER JOIN " + TABLE_MESSAGE_ATTACHMENT + " ma ON a._id = ma.attachment_id WHERE ma.message_id = ?", new String[]{String.valueOf(id)});
			while (attachmentsCursor.moveToNext()) {
				AttachmentFields attachment = new AttachmentFields();
				attachment.id = attachmentsCursor.getLong(0);
				attachment.mimeType = attachmentsCursor.getString(1);
				attachment.fileSize = attachmentsCursor.getLong(2);
				attachment.filename = attachmentsCursor.getString(3);
				attachment.storageType = attachmentsCursor.getInt(4);

				message.attachments.add(attachment);
			}

			attachmentsCursor.close();

			message.readBy = new ArrayList<>();
			Cursor readBysCursor = db.rawQuery("SELECT mr.person_id FROM " + TABLE_MESSAGE_READ_BY + " mr WHERE mr.message_id = ?", new String[]{String.valueOf(id)});
			while (readBysCursor.moveToNext()) {
				ReadByFields readBy = new ReadByFields();
				readBy.person_id = readBysCursor.getLong(0);

				message.readBy.add(readBy);
			}

			readBysCursor.close();
		} else {
			// Only the id is set here; the list fields remain null, so callers must check the id
			// before iterating them.
			message.id = NONEXISTENT_MESSAGE_ID;
		}

		cursor.close();
		return message;
	}

	/**
	 * Convenience wrapper for one person; it runs the list version with notify = false, which
	 * broadcasts "person" afterwards.
	 */
	public void updatePersons(Person person) {
		List<Person> personsList = new ArrayList<>();
		personsList.add(person);
		updatePersons(personsList, false);
	}

	/**
	 * Upserts persons and, for adults with a student set, replaces their adult_student links.
	 * Passing notify = true suppresses the final broadcast, the reverse of what the name suggests:
	 * the recursive call below passes true, so only the outermost call announces "person".
	 */
	private void updatePersons(List<Person> persons, boolean notify) {
		boolean success = true;
		SQLiteDatabase db = this.getWritableDatabase();
		List<Long> processedPersons = new ArrayList<>();

		db.beginTransaction();
		List<Person> subPersons = new ArrayList<>();
		try {
			for (Person person : persons) {
				// Repeats are skipped by id, so a person met as both student and recipient is
				// written once, from its first occurrence in the list.
				if (processedPersons.contains(person.getId())) {
					continue;
				}

				processedPersons.add(person.getId());
				ContentValues values = new ContentValues();

				values.put(COLUMN_UNDERSCORE_ID, person.getId());
				// The person table's type column has the same name as the message type column, so
				// the message constant is reused here.
				values.put(COLUMN_MESSAGE_TYPE, person.getType());
				values.put(COLUMN_NAME, Utils.formatPersonName(person));
				values.put(COLUMN_FIRSTNAME, person.getFirstname());
				values.put(COLUMN_LASTNAME, person.getLastname());
				values.put(COLUMN_SEX, person.getSex());

				if (person instanceof Student) {
					Date birthday = ((Student) person).getBirthday();
					if (birthday != null) {
						// Written with simpleDateFormat as yyyy-MM-dd, the format getPerson
						// expects when parsing.
						values.put(COLUMN_BIRTHDAY, simpleDateFormat.format(birthday));
					}
					Set<CommunicationGroup> communicationGroups = person.getCommunicationGroups();
					StringBuilder cgString = new StringBuilder();
					if (communicationGroups != null && communicationGroups.size() > 0) {
						for (CommunicationGroup communicationGroup : communicationGroups) {
							cgString.append(communicationGroup.getName());
							cgString.append(", ");
						}
						// Every name is followed by ", ", and the last two characters are cut; for
						// example, groups "1a" and "2b" give "1a, 2b, " and then "1a, 2b". With no
						// groups, an empty string is stored.
						cgString = new StringBuilder(cgString.substring(0, cgString.length() - 2)); // remove trailing ", "
					}
					values.put(COLUMN_COMMUNICATION_GROUPS, cgString.toString());
				}

				// Each language id2 is followed by ";", keeping the trailing one; for example,
				// "x;y;". getPerson splits it back into [x, y].
				if (person.getLanguagesUnderstood() != null) {
					StringBuilder languages = new StringBuilder();
					for (Language lang : person.getLanguagesUnderstood()) {
						languages.append(lang.getId2());
						languages.append(";");
					}

					values.put(COLUMN_LANGUAGES, languages.toString());
				}

				// Atomically try an UPDATE first
				int nRowsUpdated = db.update(DB.TABLE_PERSON, values, DB.COLUMN_UNDERSCORE_ID + " = ?", new String[]{String.valueOf(person.getId())});
				// Same upsert as for messages: update by id, and insert when no row matched.
				if (nRowsUpdated == 0) {
					long newRowId = db.insert(DB.TABLE_PERSON, null, values);
					if (newRowId == -1) {
						success = false;
						Timber.tag(TAG).e("update: can neither INSERT nor UPDATE a row");
					} else {
						Timber.tag(TAG).d("update: successfully INSERTed a row (" + newRowId + ") into person");
					}
				} else {
					Timber.tag(TAG).d("update: successfully UPDATEd a row (" + nRowsUpdated + ") in person");
				}

				// A null student set leaves the adult's existing links alone, while an empty set
				// removes them all.
				if (person instanceof Adult && ((Adult) person).getStudents() != null) {
					// Links are replaced rather than merged, so a student missing from the new set
					// loses its link to this adult.
					int nRowsDeleted = db.delete(TABLE_ADULT_STUDENT, COLUMN_ADULT_ID + " = ?", new String[]{String.valueOf(person.getId())});
					Timber.tag(TAG).d("updatePerson: adult_student succesfully DELETEd " + nRowsDeleted + " rows for person: " + person.getFirstname());

					for (Student student : ((Adult) person).getStudents()) {
						ContentValues adultStudentConfig = new ContentValues();

						adultStudentConfig.put(COLUMN_ADULT_ID, person.getId());
						adultStudentConfig.put(COLUMN_STUDENT_ID, student.getId());

						long newRowId = db.insert(DB.TABLE_ADULT_STUDENT, null, adultStudentConfig);
						if (newRowId == -1) {
							success = false;
							Timber.tag(TAG).e("updatePerson: error adult_student row not INSERTED");
						} else {
							Timber.tag(TAG).d("updatePerson: successfully INSERTed rows (" + newRowId + ") into adult_student");
						}

						// The linked students are written after this transaction ends, so their
						// rows exist once the recursive call below returns.
						subPersons.add(student);
					}
				}
			}

			if (success) {
				db.setTransactionSuccessful();
			}
		} finally {
			db.endTransaction();
		}

		// The recursion runs in its own transaction even when this one rolled back. A further
		// level happens only if one of those students is itself an Adult with students.
		if (subPersons.size() > 0) {
			updatePersons(subPersons, true);
		}

		// Only a successful outermost call broadcasts; a failure in the recursive call does not
		// change this call's success.
		if (success && !notify) {
			notifyWatchersOfDataChanged(new String[]{"person"});
		}
	}

	/**
	 * Returns an empty list when appConfiguration is null; otherwise returns the children linked
	 * to the id stored under "user_id".
	 */
	public List<PersonFields> getUsersChildrenList() {
		if (appConfiguration == null) {
			return new ArrayList<>();
		}

		return getChildrenList(appConfiguration.getLong("user_id"));
	}

	public List<PersonFields> getChildrenList(long parentId) {
		List<PersonFields> personsList = new ArrayList<>();
		SQLiteDatabase db = this.getReadableDatabase();
		// The student ids are gathered and the cursor closed before getPerson runs, so only one
		// cursor is open at a time.
		Cursor cursor = db.rawQuery("SELECT student_id FROM adult_student WHERE adult_id = ? ", new String[]{String.valueOf(parentId)});

		List<Long> childs = new ArrayList<>();
		while (cursor.moveToNext()) {
			childs.add(cursor.getLong(0));
		}

		cursor.close();

		for (long studentId : childs) {
			// A student id with no person row gives an empty PersonFields whose id is 0.
			PersonFields odbch = getPerson(studentId);
			personsList.add(odbch);
		}

		return personsList;
	}

	/**
	 * Returns an empty PersonFields (id 0) when the stored user id has no person row.
	 */
	@kotlin.Deprecated(message = "Person moved to ProfileEntity in data.database.AppDatabase")
	public PersonFields getSelf() {
		return getPerson(appConfiguration.getLong("user_id"));
	}

	/**
	 * Reads one person row into PersonFields. With no row, every field keeps its default: id 0,
	 * strings and birthday null, and languagesUnderstood null.
	 */
	public PersonFields getPerson(Long id) {
		PersonFields person = new PersonFields();
		SQLiteDatabase db = this.getReadableDatabase();

		Cursor cursor = db.rawQuery("SELECT p._id, p.type, p.name, p.languages, p.firstName, p.lastName, p.sex, p.birthday, p.comm_groups FROM person p WHERE p._id = ? ", new String[]{String.valueOf(id)});
		if (cursor.moveToNext()) {
			person.id = cursor.getLong(0);
			person.type = cursor.getString(1);
			person.name = cursor.getString(2);

			// A NULL languages column gives an empty, modifiable list.
			if (cursor.isNull(3)) {
				person.languagesUnderstood = new ArrayList<>();
			} else {
				// StringUtils.split drops empty tokens, so the trailing ";" written by
				// updatePersons adds no empty entry. Arrays.asList returns a fixed-size list, so
				// callers cannot add to it.
				person.languagesUnderstood = Arrays.asList(StringUtils.split(cursor.getString(3), ';'));
			}

			person.firstName = cursor.getString(4);
			person.lastName = cursor.getString(5);
			person.sex = cursor.getString(6);
			person.birthday = null;
			if (!cursor.isNull(7)) {
				// An unparseable birthday is logged, and birthday stays null.
				try {
					person.birthday = simpleDateFormat.parse(cursor.getString(7));
				} catch (ParseException e) {
					Timber.tag(TAG).e(e);
				}
			}
			person.commGroups = (cursor.isNull(8) ? null : cursor.getString(8));
		}

		cursor.close();
		return person;
	}

	/**
	 * Replaces the whole roles table with the given set. If an insert fails, the transaction rolls
	 * back, the old roles remain, and no broadcast is sent.
	 */
	@kotlin.Deprecated(message = "Roles moved to ProfileEntity in data.database.AppDatabase")
	public void updateUserRoles(HashSet<String> roles) {
		boolean success = true;
		SQLiteDatabase db = this.getWritableDatabase();

		db.beginTransaction();
		try {
			// Delete old roles
			db.delete(TABLE_ROLES, null, null);

			for (String role : roles) {
				// Add each role to role table
				ContentValues config = new ContentValues();

				config.put(COLUMN_ROLE, role);
				long newRowId = db.insert(DB.TABLE_ROLES, null, config);
				if (newRowId == -1) {
					success = false;
					Timber.tag(TAG).e("update: error role not INSERTED");
				} else {
					Timber.tag(TAG).d("update: successfully INSERTed a row (" + newRowId + ") in roles");
				}
			}

			if (success) {
				db.setTransactionSuccessful();
			}
		} finally {
			db.endTransaction();
		}
		if(success){
			notifyWatchersOfDataChanged(new String[]{TABLE_ROLES});
		}
	}

	/**
	 * Replaces the whole module table with the given set; on a failed insert it rolls back,
	 * keeping the old modules, and sends no broadcast.
	 */
	@kotlin.Deprecated(message = "Modules moved to ProfileEntity in data.database.AppDatabase")
	public void updateModules(HashSet<String> modules) {
		boolean success = true;
		SQLiteDatabase db = this.getWritableDatabase();

		db.beginTransaction();
		try {
			// Delete old modules
			db.delete(TABLE_MODULE, null, null);

			for (String module : modules) {
				// Add each module to module table
				ContentValues config = new ContentValues();

				config.put(COLUMN_MODULE, module);
				long newRowId = db.insert(DB.TABLE_MODULE, null, config);
				if (newRowId == -1) {
					success = false;
					Timber.tag(TAG).e("update: error module not INSERTED");
				} else {
					Timber.tag(TAG).d("update: successfully INSERTed a row (" + newRowId + ") in module");
				}
			}

			if (success) {
				db.setTransactionSuccessful();
			}
		} finally {
			db.endTransaction();
		}
		if(success){
			notifyWatchersOfDataChanged(new String[]{TABLE_MODULE});
		}
	}

	/**
	 * Removes the message row outright instead of setting its deleted column. Rows keyed by this
	 * message id in the recipient, CC, read-by and attachment-link tables are left in place.
	 */
	public void setMessageDeleted(long msgId) {
		SQLiteDatabase db = this.getWritableDatabase();

		db.beginTransaction();
		try {
			db.delete(TABLE_MESSAGE, COLUMN_UNDERSCORE_ID + " = ?", new String[]{String.valueOf(msgId)});
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}

		notifyWatchersOfDataChanged(new String[]{TABLE_MESSAGE});
	}

	/**
	 * Removes several message rows in one statement, with one placeholder per id.
	 */
	public void setMessageListDeleted(List<Long> msgList) {
		SQLiteDatabase db = this.getWritableDatabase();
		int msgListSize = msgList.size();
		String[] newMsgList = new String[msgListSize];
		// size holds n - 1, the number of "?," pieces to repeat before the final "?". At least one
		// id is needed, because an empty list would make the char array length -1.
		String size = Integer.toString(msgListSize - 1);

		//Converter List<long> to String[]
		for (int i = 0; i < msgList.size(); i++) {
			newMsgList[i] = msgList.get(i).toString();
		}

		db.beginTransaction();
		try {
			// For 3 ids, a char array of length 2 becomes "?,?," and the closing "?" completes
			// "?,?,?". The ids are bound as strings, and casting _id to TEXT makes the comparison
			// text against text.
			db.delete(TABLE_MESSAGE, "CAST(" + COLUMN_UNDERSCORE_ID + " AS TEXT) IN (" + new String(new char[Integer.parseInt(size)]).replace("\0", "?,") + "?)", newMsgList);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}

		notifyWatchersOfDataChanged(new String[]{TABLE_MESSAGE});
	}

	/**
	 * Queries the roles table on every call with no caching, so callers that ask once per item pay
	 * one query each time.
	 */
	@kotlin.Deprecated(message = "Roles moved to ProfileEntity in data.database.AppDatabase")
	public HashSet<String> getUserRoles() {

		HashSet<String> roles = new HashSet<>();
		SQLiteDatabase db = this.getReadableDatabase();

		Cursor cursor = db.rawQuery("SELECT r.role FROM roles r ", new String[]{});
		while (cursor.moveToNext()) {
			roles.add(cursor.getString(0));
		}

		cursor.close();
		return roles;
	}

	@kotlin.Deprecated(message = "Modules moved to ProfileEntity in data.database.AppDatabase")
	public HashSet<String> getModules() {

		HashSet<String> modules = new HashSet<>();
		SQLiteDatabase db = this.getReadableDatabase();

		Cursor cursor = db.rawQuery("SELECT m.module FROM module m ", new String[]{});
		while (cursor.moveToNext()) {
			modules.add(cursor.getString(0));
		}

		cursor.close();
		return modules;
	}

	/**
	 * Replaces all config rows with the given set. Insert results are not checked, so the
	 * transaction commits unless an exception is thrown.
	 */
	public void updateConfig(Set<Config> configSet){
		SQLiteDatabase db = this.getWritableDatabase();

		db.beginTransaction();
		try {
			// Delete old config entries
			db.delete(TABLE_CONFIG, null, null);

			// Keys are not deduplicated; if the set yields two entries with the same key, both
			// rows are stored.
			for (Config config : configSet) {
				// Add each entry to config table
				ContentValues configValues = new ContentValues();

				configValues.put(COLUMN_CONFIG_KEY, config.getKey());
				configValues.put(COLUMN_CONFIG_VALUE, config.getValue());
				db.insert(DB.TABLE_CONFIG, null, configValues);
			}

			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}

		notifyWatchersOfDataChanged(new String[]{TABLE_CONFIG});
	}

	/**
	 * With duplicate keys, the row read last wins in the map.
	 */
	public HashMap<String, String> getConfig() {

		HashMap<String, String> configList = new HashMap<>();
		SQLiteDatabase db = this.getReadableDatabase();

		Cursor cursor = db.rawQuery("SELECT key, value FROM " + DB.TABLE_CONFIG, new String[]{});
		while (cursor.moveToNext()) {
			configList.put(cursor.getString(0), cursor.getString(1));
		}

		cursor.close();
		return configList;
	}

	/**
	 * Upserts attachment metadata by server id. opened is not among the values, so an UPDATE keeps
	 * the existing stamp and a new row starts with NULL.
	 */
	public void updateAttachments(List<AttachmentFields> attachments) {
		boolean success = true;
		SQLiteDatabase db = this.getWritableDatabase();

		db.beginTransaction();
		try {
			for (AttachmentFields fields : attachments) {
				ContentValues values = new ContentValues();

				values.put(COLUMN_UNDERSCORE_ID, fields.id);
				values.put(COLUMN_STORAGE_TYPE, fields.storageType);
				values.put(COLUMN_MIME_TYPE, fields.mimeType);
				values.put(COLUMN_FILE_NAME, fields.filename);
				values.put(COLUMN_FILE_SIZE, fields.fileSize);

				// Atomically try an UPDATE first
				int nRowsUpdated = db.update(DB.TABLE_ATTACHMENT, values, DB.COLUMN_UNDERSCORE_ID + " = ?", new String[]{String.valueOf(fields.id)});
				if (nRowsUpdated == 0) {
					long newRowId = db.insert(DB.TABLE_ATTACHMENT, null, values);
					if (newRowId == -1) {
						success = false;
						Timber.tag(TAG).e("update: can neither INSERT nor UPDATE a row");
					} else {
						Timber.tag(TAG).d("update: successfully INSERTed a row (" + newRowId + ")");
					}
				} else {
					Timber.tag(TAG).d("update: successfully UPDATEd a row (" + nRowsUpdated + ")");
				}
			}

			if (success) {
				db.setTransactionSuccessful();
			}
		} finally {
			db.endTransaction();
		}

		// The broadcast is sent even when a failed insert made the transaction roll back.
		notifyWatchersOfDataChanged(new String[]{"attachment"});
	}

	/**
	 * Links a message to an attachment. Doing this twice with the same pair leaves one row,
	 * because the old pair is deleted before the insert.
	 */
	public void updateMessageAttachment(long message_id, long attachment_id) {
		SQLiteDatabase db = this.getWritableDatabase();

		long newRowId = -1;
		db.beginTransaction();
		try {
			ContentValues values = new ContentValues();

			values.put(COLUMN_MESSAGE_ID, message_id);
			values.put(COLUMN_ATTACHMENT_ID, attachment_id);

			// Without the delete, a second insert of the same pair would break the composite
			// primary key and fail.
			db.delete(TABLE_MESSAGE_ATTACHMENT, COLUMN_MESSAGE_ID + " = ? AND " + COLUMN_ATTACHMENT_ID + " = ?", new String[]{String.valueOf(message_id), String.valueOf(attachment_id)});
			newRowId = db.insert(DB.TABLE_MESSAGE_ATTACHMENT, null, values);

			// The commit happens only when the insert succeeded, but the broadcast below is sent
			// either way.
			if (newRowId != -1) {
				Timber.tag(TAG).d("update: successfully INSERTed a row (" + newRowId + ")");

				db.setTransactionSuccessful();
			}
		} finally {
			db.endTransaction();
		}

		notifyWatchersOfDataChanged(new String[]{"message_attachment"});
	}

	/**
	 * Reports whether this message-attachment pair has a row; it does not check that the
	 * attachment row itself still exists.
	 */
	public boolean isAttachmentConnectedToMessage(long message_id, long attachment_id) {
		SQLiteDatabase db = this.getReadableDatabase();

		Cursor cursor = db.rawQuery("SELECT attachment_id FROM " + TABLE_MESSAGE_ATTACHMENT + " WHERE " + COLUMN_MESSAGE_ID + " = ? AND " + COLUMN_ATTACHMENT_ID + " = ? LIMIT 1", new String[]{String.valueOf(message_id), String.valueOf(attachment_id)});
		boolean exists = cursor.moveToNext();
		cursor.close();

		return exists;
	}

	/**
	 * homework_id is the homework's server id, which is what getHomeworkCursor joins on. The
	 * delete-then-insert keeps the pair unique, as for messages.
	 */
	public void updateHomeworkAttachment(long homework_id, long attachment_id) {
		SQLiteDatabase db = this.getWritableDatabase();
		long newRowId = -1;

		db.beginTransaction();
		try {
			db.delete(TABLE_HOMEWORK_ATTACHMENT, COLUMN_HOMEWORK_ID + " = ? AND " + COLUMN_ATTACHMENT_ID + " = ?", new String[]{String.valueOf(homework_id), String.valueOf(attachment_id)});

			ContentValues values = new ContentValues();

			values.put(COLUMN_HOMEWORK_ID, homework_id);
			values.put(COLUMN_ATTACHMENT_ID, attachment_id);

			newRowId = db.insert(TABLE_HOMEWORK_ATTACHMENT, null, values);

			if (newRowId != -1) {
				Timber.tag(TAG).d("update: successfully INSERTed a row (" + newRowId + ")");

				db.setTransactionSuccessful();
			}
		} finally {
			db.endTransaction();
		}

		notifyWatchersOfDataChanged(new String[]{TABLE_HOMEWORK_ATTACHMENT});
	}

	/**
	 * list_id is the list's server id, the join column used by getListsCursor and getList.
	 */
	public void updateListsAttachment(long list_id, long attachment_id) {
		SQLiteDatabase db = this.getWritableDatabase();
		long newRowId = -1;

		db.beginTransaction();
		try {
			db.delete(TABLE_LIST_ATTACHMENT, COLUMN_LIST_ID + " = ? AND " + COLUMN_ATTACHMENT_ID + " = ?", new String[]{String.valueOf(list_id), String.valueOf(attachment_id)});

			ContentValues values = new ContentValues();

			values.put(COLUMN_LIST_ID, list_id);
			values.put(COLUMN_ATTACHMENT_ID, attachment_id);

			newRowId = db.insert(TABLE_LIST_ATTACHMENT, null, values);

			if (newRowId != -1) {
				Timber.tag(TAG).d("update: successfully INSERTed a row (" + newRowId + ")");

				db.setTransactionSuccessful();
			}
		} finally {
			db.endTransaction();
		}

		notifyWatchersOfDataChanged(new String[]{TABLE_LIST_ATTACHMENT});
	}

	/**
	 * Returns the attachment's metadata, or an AttachmentFields with id -1 when no row exists.
	 * Every call also stamps opened with the current time.
	 */
	public AttachmentFields getAttachment(long id) {
		AttachmentFields attachment = new AttachmentFields();
		SQLiteDatabase db = this.getReadableDatabase();

		Cursor cursor = db.rawQuery("SELECT a._id, a.mimeType, a.fileSize, a.filename, a.storageType FROM " + TABLE_ATTACHMENT + " a WHERE a._id = ?", new String[]{String.valueOf(id)});
		if (cursor.moveToNext()) {
			attachment.id = cursor.getLong(0);
			attachment.mimeType = cursor.getString(1);
			attachment.fileSize = cursor.getLong(2);
			attachment.filename = cursor.getString(3);
			attachment.storageType = cursor.getInt(4);
		} else {
			attachment.id = -1;
		}

		cursor.close();

		// The stamp runs after the cursor is closed and also for unknown ids, where the UPDATE
		// simply matches no row.
		updateAttachmentOpenedDate(id);

		return attachment;
	}

	/**
	 * Builds unread counts keyed "E", "M", "S", "events", "homework", "lists" and "ptd". When
	 * appConfiguration is null, the map is returned empty.
	 */
	public HashMap<String, Integer> getUnreadMessageCounts() {
		HashMap<String, Integer> unreadList = new HashMap<String, Integer>();
		if (appConfiguration != null) {
			long userId = appConfiguration.getLong("user_id");
			SQLiteDatabase db = this.getReadableDatabase();

			// Reuses the list cursor, so deleted and 'S' messages are already excluded here.
			Cursor messages = getMessagesAllListCursor();

			int senderIdColumn = messages.getColumnIndex(DB.COLUMN_SENDER_ID);
			int readColumn = messages.getColumnIndex(DB.COLUMN_READ);
			int eCount = 0;
			int mCount = 0;
			while (messages.moveToNext()) {
				// The user's own messages never count as unread.
				if (messages.getLong(senderIdColumn) == userId) {
					continue;
				}

				if (messages.getInt(readColumn) == 0) {
					// Type is read by position 1 of getMessagesAllListCursor; types other than "E"
					// and "M" are not counted.
					String type = messages.getString(1);
					if (type.equals("E")) {
						eCount++;
					} else if (type.equals("M")) {
						mCount++;
					}
				}
			}
			unreadList.put("E", eCount);
			unreadList.put("M", mCount);

			messages.close();

			// The "S" count follows getAbsenceAllListCursor, so when the hide-closed preference is
			// on, closed absences are not counted.
			Cursor abseces = getAbsenceAllListCursor();

			senderIdColumn = abseces.getColumnIndex(DB.COLUMN_SENDER_ID);
			readColumn = abseces.getColumnIndex(DB.COLUMN_READ);
			int sCount = 0;
			while (abseces.moveToNext()) {
				if (abseces.getLong(senderIdColumn) == userId) {
					continue;
				}

				if (abseces.getInt(readColumn) == 0) {
					sCount++;
				}
			}

			unreadList.put("S", sCount);

			abseces.close();

			// Each COUNT(*) query returns exactly one row, so each loop runs once and always sets
			// its key.
			Cursor events = db.rawQuery("SELECT COUNT(*) FROM " + DB.TABLE_EVENT + " WHERE " + DB.COLUMN_HIGHLIGHT + " <> 0", null);
			while (events.moveToNext()) {
				unreadList.put("events", events.getInt(0));
			}
			events.close();

			Cursor efile = db.rawQuery("SELECT COUNT(*) FROM " + DB.TABLE_HOMEWORK + " WHERE " + DB.COLUMN_HIGHLIGHT + " <> 0", null);
			while (efile.moveToNext()) {
				unreadList.put("homework", efile.getInt(0));
			}
			efile.close();

			Cursor lists = db.rawQuery("SELECT COUNT(*) FROM " + DB.TABLE_LIST + " WHERE " + DB.COLUMN_HIGHLIGHT + " <> 0", null);
			while (lists.moveToNext()) {
				unreadList.put("lists", lists.getInt(0));
			}
			lists.close();

			Cursor ptd = db.rawQuery("SELECT COUNT(*) FROM " + DB.TABLE_PTD + " WHERE " + DB.COLUMN_HIGHLIGHT + " <> 0", null);
			while (ptd.moveToNext()) {
				unreadList.put("ptd", ptd.getInt(0));
			}

			ptd.close();

		}

		return unreadList;
	}

	/**
	 * Replaces the events of every calendar that appears in the incoming set, plus calendars -1
	 * and -2, and keeps the highlight flags across the rebuild. Events of other calendars stay
	 * untouched.
	 */
	public void updateCalendarEvents(Set<Event> events) {
		SQLiteDatabase db = this.getWritableDatabase();

		Date previousStartDate = null;

		db.beginTransaction();
		List<Event> events_list = new ArrayList<Event>(events);
		// Sorting uses Event's own ordering, and the previousStartDate chain below follows this
		// order across all calendars, not per calendar.
		Collections.sort(events_list);
		try {
			List<Long> highlights = new ArrayList<>();
			// Highlights are saved by server_event_id, because the rows get new _id values when
			// they are reinserted.
			Cursor cursor = db.query(TABLE_EVENT, new String[]{COLUMN_SERVER_EVENT_ID}, COLUMN_HIGHLIGHT + " != 0", null, null, null, null);
			while (cursor.moveToNext()) {
				highlights.add(cursor.getLong(0));
			}

			cursor.close();

			Set<Long> calendarIds = new HashSet<Long>();
			for (Event event : events_list) {
				calendarIds.add(event.getCalendar().getId());
			}
			// Calendars -1 and -2 are always cleared, even when no incoming event uses them.
			calendarIds.add(-1L);
			calendarIds.add(-2L);

			for (long id : calendarIds) {
				db.delete(TABLE_EVENT, COLUMN_CALENDAR_ID + " = ?", new String[]{String.valueOf(id)});
			}

			for (Event event : events_list) {
				ContentValues eventValues = new ContentValues();

				eventValues.put(COLUMN_SERVER_EVENT_ID, event.getId());
				eventValues.put(COLUMN_TITLE, event.getTitle());
				eventValues.put(COLUMN_START_DATE, event.getStartDate().getTime() / 1000);
				// The first event gets NULL; each later event gets the start of the event inserted
				// just before it.
				eventValues.put(COLUMN_PREVIOUS_START_DATE, (previousStartDate == null ? null : previousStartDate.getTime() / 1000));
				eventValues.put(COLUMN_END_DATE, (event.getEndDate() == null ? null : event.getEndDate().getTime() / 1000));
				eventValues.put(COLUMN_ALL_DAY, event.isAllDay() ? 1 : 0);
				eventValues.put(COLUMN_CALENDAR_ID, event.getCalendar().getId());
				eventValues.put(COLUMN_ABSENCE_DAY, event.isAbsenceDay() ? 1 : 0);
				eventValues.put(COLUMN_REGARDS_CHILDREN, event.getRegardsChildren());

				// highlight is not set, so new rows start at the schema default 0 until the
				// restore loop below.
				db.insert(TABLE_EVENT, null, eventValues);
				previousStartDate = event.getStartDate();
			}

			// Saved ids whose event is gone match no row and are dropped silently.
			for (long server_id : highlights) {
				ContentValues values = new ContentValues();
				values.put(COLUMN_HIGHLIGHT, true);
				db.update(TABLE_EVENT, values, COLUMN_SERVER_EVENT_ID + " = ?", new String[]{String.valueOf(server_id)});
			}

			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}

		notifyWatchersOfDataChanged(new String[]{TABLE_EVENT});
	}

	/**
	 * Marks every event row carrying this server event id as highlighted.
	 */
	public void highlightEvent(long server_id) {
		SQLiteDatabase db = this.getWritableDatabase();

		db.beginTransaction();
		try {

			ContentValues values = new ContentValues();
			values.put(COLUMN_HIGHLIGHT, true);
			db.update(TABLE_EVENT, values, COLUMN_SERVER_EVENT_ID + " = ?", new String[]{String.valueOf(server_id)});

			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}

		notifyWatchersOfDataChanged(new String[]{TABLE_EVENT});
	}

	/**
	 * Marks the homework row with this server id as highlighted; the flag is stored as 1.
	 */
	public void highlightHomework(long server_id) {
		SQLiteDatabase db = this.getWritableDatabase();

		db.beginTransaction();
		try {
			ContentValues values = new ContentValues();
			values.put(COLUMN_HIGHLIGHT, true);
			db.update(TABLE_HOMEWORK, values, COLUMN_SERVER_ID + " = ?", new String[]{String.valueOf(server_id)});

			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}

		notifyWatchersOfDataChanged(new String[]{TABLE_HOMEWORK});
	}

	/**
	 * Marks the list rows with this server id as highlighted.
	 */
	public void highlightList(long server_id) {
		SQLiteDatabase db = this.getWritableDatabase();

		db.beginTransaction();
		try {
			ContentValues values = new ContentValues();
			values.put(COLUMN_HIGHLIGHT, true);
			db.update(TABLE_LIST, values, COLUMN_SERVER_ID + " = ?", new String[]{String.valueOf(server_id)});

			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}

		notifyWatchersOfDataChanged(new String[]{TABLE_LIST});
	}

	/**
	 * Clears the highlight on every homework row, which brings the "homework" count in
	 * getUnreadMessageCounts to 0.
	 */
	public void removeHomeworkHighlights() {
		SQLiteDatabase db = this.getWritableDatabase();

		db.beginTransaction();
		try {
			ContentValues values = new ContentValues();
			values.put(COLUMN_HIGHLIGHT, false);
			db.update(TABLE_HOMEWORK, values, null, null);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}

		notifyWatchersOfDataChanged(new String[]{TABLE_HOMEWORK});
	}

	/**
	 * Clears the highlight on every event row.
	 */
	public void removeEventHighlights() {
		SQLiteDatabase db = this.getWritableDatabase();

		db.beginTransaction();
		try {
			ContentValues values = new ContentValues();
			values.put(COLUMN_HIGHLIGHT, false);
			db.update(TABLE_EVENT, values, null, null);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}

		notifyWatchersOfDataChanged(new String[]{TABLE_EVENT});
	}

	/**
	 * Clears the highlight on every list row.
	 */
	public void removeListHighlights() {
		SQLiteDatabase db = this.getWritableDatabase();

		db.beginTransaction();
		try {
			ContentValues values = new ContentValues();
			values.put(COLUMN_HIGHLIGHT, false);
			db.update(TABLE_LIST, values, null, null);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}

		notifyWatchersOfDataChanged(new String[]{TABLE_LIST});
	}

	/**
	 * The parameter is matched against ptd._id, which holds the server's PTD id.
	 */
	public void highlightPTD(long server_id) {
		SQLiteDatabase db = this.getWritableDatabase();
		db.beginTransaction();
		try {
			ContentValues values = new ContentValues();
			values.put(COLUMN_HIGHLIGHT, true);
			db.update(TABLE_PTD, values, COLUMN_UNDERSCORE_ID + " = ?", new String[]{String.valueOf(server_id)});
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}

		notifyWatchersOfDataChanged(new String[]{TABLE_PTD});
	}

	/**
	 * Clears the highlight on every PTD row.
	 */
	public void removePTDHighlights() {
		SQLiteDatabase db = this.getWritableDatabase();

		db.beginTransaction();
		try {
			ContentValues values = new ContentValues();
			values.put(COLUMN_HIGHLIGHT, false);
			db.update(TABLE_PTD, values, null, null);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}

		notifyWatchersOfDataChanged(new String[]{TABLE_PTD});
	}

	/**
	 * Replaces the whole link table. Each link row also gets the display name of its list and of
	 * the list stored just before it.
	 */
	public void updateLinks(List<LinkList> linkLists) {
		SQLiteDatabase db = this.getWritableDatabase();
		db.beginTransaction();
		try {
			// The chain starts at "", so the first stored link always differs from its
			// predecessor.
			String previousLinklistName = "";
			// Delete old links
			db.delete(TABLE_LINK, null, null);

			for (LinkList linkList : linkLists) {
				// Links are copied and sorted by Link's own ordering, so the incoming collection
				// is not reordered.
				List<Link> links = new ArrayList<Link>(linkList.getLinks());
				Collections.sort(links);
				for (Link link : links) {
					ContentValues linkValues = new ContentValues();
					linkValues.put(COLUMN_SERVER_ID, link.getId());
					linkValues.put(COLUMN_NAME_LINKS, link.getName());
					linkValues.put(COLUMN_URL, link.getUrl());
					linkValues.put(COLUMN_DESCRIPTION_LINKS, link.getDescription());
					linkValues.put(COLUMN_CATEGORY, link.getCategory());

					String newLinklistName;
					// A list bound to an institution shows as "institution (list)"; for example,
					// "Main" and "Info" give "Main (Info)".
					if (linkList.getInstitution() != null) {
						newLinklistName = linkList.getInstitution().getName() + " (" + linkList.getName() + ")";
					} else {
						List<String> cgNames = new ArrayList<String>();
						for (CommunicationGroup cg : linkList.getAssignedTo()) {
							cgNames.add(cg.getName());
						}

						String maintainer;
						if (linkList.getMaintainedBy() != null && linkList.getMaintainedBy().size() > 0) {
							// Only the first maintainer returned by the set's iterator is shown,
							// so the set's iteration order decides which one appears. It is cast
							// to Adult.
							Adult adult = (Adult) linkList.getMaintainedBy().iterator().next();

							maintainer = " - "
									+ (adult.getTitleFirst() == null ? "" : adult.getTitleFirst() + " ")
									+ adult.getFirstname()
									+ " "
									+ adult.getLastname()
									+ (adult.getTitleLast() == null ? "" : " " + adult.getTitleLast());
						} else {
							maintainer = "";
						}

						// Groups "1a" and "1b", list "Books" and a maintainer with titleFirst "Dr"
						// give "1a, 1b (Books - Dr Fn Ln)". With no maintainer, the " - ..." part
						// is left out.
						newLinklistName = StringUtils.join(cgNames, ", ") + " (" + linkList.getName() + maintainer + ")";
					}

					linkValues.put(COLUMN_LINK_LIST_NAME, newLinklistName);
					// The chain runs across list boundaries, so the first link of each list sees
					// the previous list's name and a reader can detect the change.
					linkValues.put(COLUMN_PREVIOUS_LINK_LIST_NAME, previousLinklistName);

					db.insert(TABLE_LINK, null, linkValues);

					previousLinklistName = newLinklistName;
				}

			}

			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}

		notifyWatchersOfDataChanged(new String[]{TABLE_LINK});
	}

	/**
	 * Matches on server_id, the server's homework id, not the local _id.
	 */
	public void setHomeworkResponded(long homeworkId) {
		SQLiteDatabase db = this.getWritableDatabase();
		db.beginTransaction();
		try {
			ContentValues values = new ContentValues();
			values.put(COLUMN_RESPONDED, true);
			db.update(TABLE_HOMEWORK, values, COLUMN_SERVER_ID + " = ?", new String[]{Long.toString(homeworkId)});

			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}

		notifyWatchersOfDataChanged(new String[]{TABLE_HOMEWORK});
	}

	/**
	 * Sets expanded on every homework row of one student or, when studentId is null, of one
	 * communication group. When both are null, nothing changes, but the transaction still commits
	 * and the broadcast is still sent.
	 */
	public void expandOrCollapseHomework(Long studentId, Long commGroupId, boolean expanded) {
		SQLiteDatabase db = this.getWritableDatabase();
		db.beginTransaction();
		try {
			ContentValues values = new ContentValues();
			values.put(COLUMN_EXPANDED, expanded);

			// A group id matches student rows too, so expanding a group also marks student
			// homework that shares that comm_group_id.
			if (studentId != null) {
				db.update(TABLE_HOMEWORK, values, COLUMN_STUDENT_ID + " = ?", new String[]{studentId.toString()});
			} else if (commGroupId != null) {
				db.update(TABLE_HOMEWORK, values, COLUMN_COMM_GROUP_ID + " = ?", new String[]{commGroupId.toString()});
			}

			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}

		notifyWatchersOfDataChanged(new String[]{TABLE_HOMEWORK});
	}

	/**
	 * Rebuilds the homework table from per-student homework and the teacher's own homework,
	 * keeping the highlights by server id and the expanded state by student or group. Everything
	 * happens in one transaction, so an exception leaves the previous table intact.
	 */
	public void updateHomework(HashMap<Long, List<HomeWork>> homework, List<RenvevikService.GetTeacherHomeworkResult> teacherHomework) {
		SQLiteDatabase db = this.getWritableDatabase();
		db.beginTransaction();
		try {
			// The current user's id decides the responded flag of each item.
			Long userId = appConfiguration.getLong("user_id");

			Set<Long> studentsExpanded = new HashSet<Long>();
			Set<Long> commGroupsExpanded = new HashSet<Long>();
			List<Long> highlights = new ArrayList<Long>();
			// The highlights are saved before the delete below, because the rows are recreated
			// with highlight 0.
			Cursor cursor = db.query(TABLE_HOMEWORK, new String[]{COLUMN_SERVER_ID}, COLUMN_HIGHLIGHT + " != 0", null, null, null, null);
			while (cursor.moveToNext()) {
				highlights.add(cursor.getLong(0));
			}
			cursor.close();

			// An expanded row with a student_id records that student; an expanded teacher row
			// records its comm group instead.
			cursor = db.query(TABLE_HOMEWORK, new String[]{COLUMN_STUDENT_ID, COLUMN_COMM_GROUP_ID}, COLUMN_EXPANDED + " != 0", null, null, null, null);
			while (cursor.moveToNext()) {
				if (!cursor.isNull(0)) {
					studentsExpanded.add(cursor.getLong(0));
				} else {
					commGroupsExpanded.add(cursor.getLong(1));
				}
			}
			cursor.close();

			// Every row is removed, including teacher rows, which are rebuilt from teacherHomework
			// further down.
			db.delete(TABLE_HOMEWORK, null, null);

			// Student ids are sorted ascending so each student's rows are contiguous and the
			// previous_student_id chain marks exactly one opener per student.
			List<Long> students = new ArrayList<Long>(homework.keySet());
			Collections.sort(students);
			Long previousStudent = null;
			for (Long student_id : students) {
				List<HomeWork> homeworks = new ArrayList<HomeWork>(homework.get(student_id));
				Collections.sort(homeworks);

				for (HomeWork item : homeworks) {
					CommunicationGroup cg = item.getCommunicationGroup();

					ContentValues itemValues = new ContentValues();
					boolean responded = false;
					// The flag becomes true if any response's responder id equals the user's id.
					if (item.getResponses() != null) {
						for (HomeWorkResponse response : item.getResponses()) {
							if (userId.longValue() == response.getResponder().getId()) {
								responded = true;
								break;
							}
						}
					}


					itemValues.put(COLUMN_SERVER_ID, item.getId());
					itemValues.put(COLUMN_STUDENT_ID, student_id);
					// NULL for the very first row; afterwards it holds the student of the row
					// inserted just before, and it equals student_id everywhere except on each
					// student's first row.
					itemValues.put(COLUMN_PREVIOUS_STUDENT_ID, previousStudent);
					itemValues.put(COLUMN_OWNER_ID, item.getOwner().getId());
					itemValues.put(COLUMN_OWNER_NAME, Utils.formatPersonName(item.getOwner()));
					itemValues.put(COLUMN_DUE, (item.getDue() == null ? null : item.getDue().getTime() / 1000));

					// Without a group, comm_group_id and comm_group_name are left out of the
					// values.
					if (cg != null) {
						itemValues.put(COLUMN_COMM_GROUP_ID, (cg.getId()));
						itemValues.put(COLUMN_COMM_GROUP_NAME, (cg.getName()));
					}

					itemValues.put(COLUMN_TEXT, item.getText());
					itemValues.put(COLUMN_RESPONSE_REQUESTED, item.isResponseRequested());
					itemValues.put(COLUMN_RESPONDED, responded);
					itemValues.put(COLUMN_HIGHLIGHT, 0);
					itemValues.put(COLUMN_EXPANDED, false);

					db.insert(TABLE_HOMEWORK, null, itemValues);

					previousStudent = student_id;
				}
			}

			// The group chain for teacher rows starts at NULL, so the first teacher row with a
			// group always opens one.
			Long previousCommGroup = null;
			for (RenvevikService.GetTeacherHomeworkResult result : teacherHomework) {
				List<HomeWork> teacherHomeworkList = new ArrayList<HomeWork>(result.homework);
				Collections.sort(teacherHomeworkList);
				for (HomeWork item : teacherHomeworkList) {
					ContentValues itemValues = new ContentValues();
					boolean responded = false;
					if (item.getResponses() != null) {
						for (HomeWorkResponse response : item.getResponses()) {
							if (userId.longValue() == response.getResponder().getId()) {
								responded = true;
								break;
							}
						}
					}

					StringBuilder respondersHTML = new StringBuilder();
					StringBuilder nonRespondersHTML = new StringBuilder();

					// Builds "<ul><li>First Last (label: P1 L1, P2 L2)</li>...</ul>", where the
					// label is the text of R.string.parents. Students without relatives get no
					// brackets, and an empty responder list leaves the HTML as an empty string.
					if (result.responders.get(item.getId()) != null) {
						List<RenvevikService.GetTeacherHomeworkResultResponse> responders = new ArrayList<RenvevikService.GetTeacherHomeworkResultResponse>(result.responders.get(item.getId()));
						Collections.sort(responders, new Comparator<RenvevikService.GetTeacherHomeworkResultResponse>() {
							@Override
							public int compare(RenvevikService.GetTeacherHomeworkResultResponse o1, RenvevikService.GetTeacherHomeworkResultResponse o2) {
								// Sorting compares lower-cased first names only; last names do not
								// break ties.
								return o1.student.getFirstname().toLowerCase().compareTo(o2.student.getFirstname().toLowerCase());
							}
						});

						if (responders.size() > 0) {
							respondersHTML = new StringBuilder("<ul>");
						}
						for (RenvevikService.GetTeacherHomeworkResultResponse response : responders) {
							respondersHTML.append("<li>");
							respondersHTML.append(response.student.getFirstname());
							respondersHTML.append(" ");
							respondersHTML.append(response.student.getLastname());

							// Every parent name is followed by ", ", and the last two characters
							// are cut before the closing bracket.
							if (response.student.getRelatives().size() > 0) {
								respondersHTML.append(" (");
								respondersHTML.append(context.getString(R.string.parents));
								respondersHTML.append(": ");
								for (Person parent : response.student.getRelatives()) {
									respondersHTML.append(parent.getFirstname());
									respondersHTML.append(" ");
									respondersHTML.append(parent.getLastname());
									respondersHTML.append(", ");
								}

								if (response.student.getRelatives().size() > 0) {
									respondersHTML = new StringBuilder(respondersHTML.substring(0, respondersHTML.length() - 2));
								}
								respondersHTML.append(")");
							}

							respondersHTML.append("</li>");
						}
						if (responders.size() > 0) {
							respondersHTML.append("</ul>");
						}
					}

					// Same layout for students who have not responded, also sorted by lower-cased
					// first name.
					if (result.nonResponders.get(item.getId()) != null) {
						List<Student> nonResponders = new ArrayList<Student>(result.nonResponders.get(item.getId()));
						Collections.sort(nonResponders, new Comparator<Student>() {
							@Override
							public int compare(Student o1, Student o2) {
								return o1.getFirstname().toLowerCase().compareTo(o2.getFirstname().toLowerCase());
							}
						});
						if (nonResponders.size() > 0) {
							nonRespondersHTML = new StringBuilder("<ul>");
						}
						for (Student nonResponder : nonResponders) {
							nonRespondersHTML.append("<li>");
							nonRespondersHTML.append(nonResponder.getFirstname());
							nonRespondersHTML.append(" ");
							nonRespondersHTML.append(nonResponder.getLastname());
							if (nonResponder.getRelatives().size() > 0) {
								nonRespondersHTML.append(" (");
								nonRespondersHTML.append(context.getString(R.string.parents));
								nonRespondersHTML.append(": ");
								for (Person parent : nonResponder.getRelatives()) {
									nonRespondersHTML.append(parent.getFirstname());
									nonRespondersHTML.append(" ");
									nonRespondersHTML.append(parent.getLastname());
									nonRespondersHTML.append(", ");
								}

								if (nonResponder.getRelatives().size() > 0) {
									nonRespondersHTML = new StringBuilder(nonRespondersHTML.substring(0, nonRespondersHTML.length() - 2));
								}

								nonRespondersHTML.append(")");
							}

							nonRespondersHTML.append("</li>");
						}
						if (nonResponders.size() > 0) {
							nonRespondersHTML.append("</ul>");
						}
					}

					// Written only when both maps have an entry for the item. It counts responders
					// against non-responders, not against the total; for example, 3 responders and
					// 5 non-responders give "3/5".
					String responderRatio = null;
					if (result.responders.get(item.getId()) != null && result.nonResponders.get(item.getId()) != null) {
						responderRatio = String.format(Locale.getDefault(), "%d/%d",
								result.responders.get(item.getId()).size(),
								result.nonResponders.get(item.getId()).size());
					}

					CommunicationGroup cg = item.getCommunicationGroup();

					itemValues.put(COLUMN_SERVER_ID, item.getId());
					// The explicit null marks a teacher row, which the cursors recognise by
					// student_id IS NULL.
					itemValues.put(COLUMN_STUDENT_ID, (Long) null);
					// Every teacher row gets the student id of the last student row inserted, or
					// NULL when there was none.
					itemValues.put(COLUMN_PREVIOUS_STUDENT_ID, previousStudent);
					itemValues.put(COLUMN_OWNER_ID, item.getOwner().getId());
					itemValues.put(COLUMN_OWNER_NAME, Utils.formatPersonName(item.getOwner()));
					itemValues.put(COLUMN_DUE, (item.getDue() == null ? null : item.getDue().getTime() / 1000));
					// This holds the group of the last teacher row that had one; a row without a
					// group leaves the chain unchanged.
					itemValues.put(COLUMN_PREVIOUS_COMM_GROUP_ID, previousCommGroup);
					itemValues.put(COLUMN_TEXT, item.getText());
					itemValues.put(COLUMN_RESPONSE_REQUESTED, item.isResponseRequested());
					itemValues.put(COLUMN_RESPONDED, responded);
					itemValues.put(COLUMN_HIGHLIGHT, 0);
					itemValues.put(COLUMN_RESPONDERS_HTML, respondersHTML.toString());
					itemValues.put(COLUMN_NON_RESPONDERS_HTML, nonRespondersHTML.toString());
					itemValues.put(COLUMN_RESPONDERS_RATIO, responderRatio);
					itemValues.put(COLUMN_EXPANDED, false);

					// A teacher item without a group stores no group columns.
					if (cg != null) {
						itemValues.put(COLUMN_COMM_GROUP_ID, cg.getId());
						itemValues.put(COLUMN_COMM_GROUP_NAME, cg.getName());
						previousCommGroup = cg.getId();
					}

					db.insert(TABLE_HOMEWORK, null, itemValues);
				}
			}

			// Saved highlights are reapplied by server id; ids no longer present match nothing.
			for (long server_id : highlights) {
				ContentValues values = new ContentValues();
				values.put(COLUMN_HIGHLIGHT, true);
				db.update(TABLE_HOMEWORK, values, COLUMN_SERVER_ID + " = ?", new String[]{String.valueOf(server_id)});
			}

			// expandOrCollapseHomework opens a nested transaction on the same connection. Its
			// setTransactionSuccessful only marks the inner level, and the outer commit below
			// decides. Each call also broadcasts before that outer commit.
			for (Long studentId : studentsExpanded) {
				expandOrCollapseHomework(studentId, null, true);
			}

			for (Long commGroupId : commGroupsExpanded) {
				expandOrCollapseHomework(null, commGroupId, true);
			}

			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}

		notifyWatchersOfDataChanged(new String[]{TABLE_HOMEWORK});
	}

	/**
	 * Rebuilds the list table from per-student lists and the teacher's own lists, keeping
	 * highlights and the expanded state per student, group and institution. A JSON serialization
	 * error rolls back the whole rebuild.
	 */
	public void updateLists(HashMap<Long, List<at.renvevik.model.List>> lists, List<RenvevikService.GetTeacherListsResult> teacherLists) {
		SQLiteDatabase db = this.getWritableDatabase();
		db.beginTransaction();
		// A fresh ObjectMapper per call, used only to serialize list options into options_json.
		ObjectMapper objectMapper = new ObjectMapper();
		objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		try {
			Set<Long> listsStudentsExpanded = new HashSet<Long>();
			Set<Long> listsCommGroupsExpanded = new HashSet<Long>();
			Set<Long> listsInstitutionsExpanded = new HashSet<Long>();
			List<Long> highlights = new ArrayList<Long>();
			Cursor cursor = db.query(TABLE_LIST, new String[]{COLUMN_SERVER_ID}, COLUMN_HIGHLIGHT + " != 0", null, null, null, null);
			while (cursor.moveToNext()) {
				highlights.add(cursor.getLong(0));
			}
			cursor.close();

			// Unlike homework, each non-null id of an expanded row is recorded, so one row can
			// restore expansion for a student, a group and an institution at once.
			cursor = db.query(TABLE_LIST,
					new String[]{COLUMN_STUDENT_ID, COLUMN_COMM_GROUP_ID, COLUMN_INSTITUTION_ID},
					COLUMN_EXPANDED + " != 0",
					null,
					null,
					null,
					null);
			while (cursor.moveToNext()) {
				if (!cursor.isNull(0)) {
					listsStudentsExpanded.add(cursor.getLong(0));
				}
				if (!cursor.isNull(1)) {
					listsCommGroupsExpanded.add(cursor.getLong(1));
				}
				if (!cursor.isNull(2)) {
					listsInstitutionsExpanded.add(cursor.getLong(2));
				}
			}
			cursor.close();
			// The delete takes effect only if the transaction commits, so a later JSON error keeps
			// the old lists.
			db.delete(TABLE_LIST, null, null);

			List<Long> students = new ArrayList<Long>(lists.keySet());
			Collections.sort(students);
			Long previousStudent = null;
			for (Long student_id : students) {
				List<at.renvevik.model.List> listEntries = new ArrayList<at.renvevik.model.List>(lists.get(student_id));
				Collections.sort(listEntries);

				for (at.renvevik.model.List item : listEntries) {
					ContentValues itemValues = new ContentValues();

					// Student lists store no previous group or institution ids; only
					// previous_student_id forms their chain.
					itemValues.put(COLUMN_STUDENT_ID, student_id);
					itemValues.put(COLUMN_PREVIOUS_STUDENT_ID, previousStudent);
					itemValues.put(COLUMN_OWNER_ID, item.getOwner().getId());
					itemValues.put(COLUMN_OWNER_NAME, Utils.formatPersonName(item.getOwner()));
					itemValues.put(COLUMN_DEADLINE, (item.getDeadline() == null ? null : item.getDeadline().getTime() / 1000));
					itemValues.put(COLUMN_COMM_GROUP_ID, (item.getCommunicationGroup() == null ? null : item.getCommunicationGroup().getId()));
					itemValues.put(COLUMN_INSTITUTION_ID, (item.getInstitution() == null ? null : item.getInstitution().getId()));
					// A list with no communication group takes its institution's name instead.
					String cgOrInstName;
					if (item.getCommunicationGroup() != null) {
						cgOrInstName = item.getCommunicationGroup().getName();
					} else {
						cgOrInstName = item.getInstitution().getName();
					}
					itemValues.put(COLUMN_CG_OR_INST_NAME, cgOrInstName);
					itemValues.put(COLUMN_NAME_LISTS, item.getName());
					itemValues.put(COLUMN_DESCRIPTION_LISTS, item.getDescription());
					itemValues.put(COLUMN_RESPONDER_TYPE, item.getResponderType());
					itemValues.put(COLUMN_MAX_RESPONSES_PER_RESPONDER, item.getMaxResponsesPerResponder());
					itemValues.put(COLUMN_SERVER_ID, item.getId());
					itemValues.put(COLUMN_HIGHLIGHT, 0);
					itemValues.put(COLUMN_EXPANDED, false);

					// Options are serialized with Jackson; a failure throws
					// JsonProcessingException, which jumps to the catch below.
					if(item.getOptions() != null) {
						itemValues.put(COLUMN_OPTIONS_JSON, objectMapper.writeValueAsString(item.getOptions()));
					}

					db.insert(TABLE_LIST, null, itemValues);

					previousStudent = student_id;
				}
			}

			// The group and institution chains for teacher rows both start at NULL.
			Long previousCommGroup = null;
			Long previousInstitution = null;
			for (RenvevikService.GetTeacherListsResult result : teacherLists) {
				List<at.renvevik.model.List> listEntries = new ArrayList<at.renvevik.model.List>(result.lists);
				Collections.sort(listEntries);

				for (at.renvevik.model.List item : listEntries) {
					ContentValues itemValues = new ContentValues();

					// Explicit nulls mark a teacher row, which getListsCursor tells apart from
					// student rows by student_id IS NULL.
					itemValues.put(COLUMN_STUDENT_ID, (Long) null);
					itemValues.put(COLUMN_PREVIOUS_STUDENT_ID, (Long) null);
					itemValues.put(COLUMN_OWNER_ID, item.getOwner().getId());
					itemValues.put(COLUMN_OWNER_NAME, Utils.formatPersonName(item.getOwner()));
					itemValues.put(COLUMN_DEADLINE, (item.getDeadline() == null ? null : item.getDeadline().getTime() / 1000));
					itemValues.put(COLUMN_COMM_GROUP_ID, (item.getCommunicationGroup() == null ? null : item.getCommunicationGroup().getId()));
					itemValues.put(COLUMN_PREVIOUS_COMM_GROUP_ID, previousCommGroup);
					itemValues.put(COLUMN_INSTITUTION_ID, (item.getInstitution() == null ? null : item.getInstitution().getId()));
					itemValues.put(COLUMN_PREVIOUS_INSTITUTION_ID, previousInstitution);
					String cgOrInstName;
					if (item.getCommunicationGroup() != null) {
						cgOrInstName = item.getCommunicationGroup().getName();
					} else {
						cgOrInstName = item.getInstitution().getName();
					}
					itemValues.put(COLUMN_CG_OR_INST_NAME, cgOrInstName);
					itemValues.put(COLUMN_NAME_LISTS, item.getName());
					itemValues.put(COLUMN_DESCRIPTION_LISTS, item.getDescription());
					itemValues.put(COLUMN_RESPONDER_TYPE, item.getResponderType());
					itemValues.put(COLUMN_MAX_RESPONSES_PER_RESPONDER, item.getMaxResponsesPerResponder());
					itemValues.put(COLUMN_SERVER_ID, item.getId());
					itemValues.put(COLUMN_HIGHLIGHT, 0);
					itemValues.put(COLUMN_EXPANDED, false);

					if(item.getOptions() != null) {
						itemValues.put(COLUMN_OPTIONS_JSON, objectMapper.writeValueAsString(item.getOptions()));
					}

					db.insert(TABLE_LIST, null, itemValues);

					// Each chain changes only on rows carrying that kind of id, so an institution
					// row does not reset the group chain.
					if (item.getCommunicationGroup() != null) {
						previousCommGroup = item.getCommunicationGroup().getId();
					}

					if (item.getInstitution() != null) {
						previousInstitution = item.getInstitution().getId();
					}
				}
			}

			// Highlights are restored by server id after all rows are inserted.
			for (long server_id : highlights) {
				ContentValues values = new ContentValues();
				values.put(COLUMN_HIGHLIGHT, true);
				db.update(TABLE_LIST, values, COLUMN_SERVER_ID + " = ?", new String[]{String.valueOf(server_id)});
			}

			// The expansion restore uses nested transactions and per-call broadcasts, as in
			// updateHomework.
			for (Long studentId : listsStudentsExpanded) {
				expandOrCollapseList(studentId, null, null, true);
			}

			for (Long commGroupId : listsCommGroupsExpanded) {
				expandOrCollapseList(null, commGroupId, null, true);
			}

			for (Long institutionId : listsInstitutionsExpanded) {
				expandOrCollapseList(null, null, institutionId, true);
			}

			db.setTransactionSuccessful();
		} catch (JsonProcessingException e) {
			Timber.tag(TAG).e(e);
			return;
		} finally {
			db.endTransaction();
		}

		notifyWatchersOfDataChanged(new String[]{TABLE_LIST});
	}

	/**
	 * The first non-null argument decides the match: student, then group, then institution. With
	 * all three null, nothing changes, but the commit and broadcast still happen.
	 */
	public void expandOrCollapseList(Long studentId, Long commGroupId, Long institutionId, boolean expanded) {
		SQLiteDatabase db = this.getWritableDatabase();
		db.beginTransaction();
		try {
			ContentValues values = new ContentValues();
			values.put(COLUMN_EXPANDED, expanded);

			// A student id matches every list row of that student, whatever its group or
			// institution.
			if (studentId != null) {
				db.update(TABLE_LIST, values, COLUMN_STUDENT_ID + " = ?", new String[]{studentId.toString()});
			} else if (commGroupId != null) {
				db.update(TABLE_LIST, values, COLUMN_COMM_GROUP_ID + " = ?", new String[]{commGroupId.toString()});
			} else if (institutionId != null) {
				db.update(TABLE_LIST, values, COLUMN_INSTITUTION_ID + " = ?", new String[]{institutionId.toString()});
			}

			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}

		notifyWatchersOfDataChanged(new String[]{TABLE_LIST});
	}

	/**
	 * Replaces the PTD table, keeping highlights by PTD id. A JSON error rolls the replacement
	 * back and skips the broadcast.
	 */
	public void updatePTD(List<PTD> ptds) {
		SQLiteDatabase db = this.getWritableDatabase();
		db.beginTransaction();
		ObjectMapper objectMapper = new ObjectMapper();
		objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		try {
			List<Long> highlights = new ArrayList<Long>();
			// ptd._id is the server's PTD id, so saved highlights still match after the rows are
			// reinserted.
			Cursor cursor = db.query(TABLE_PTD, new String[]{COLUMN_UNDERSCORE_ID}, COLUMN_HIGHLIGHT + " != 0", null, null, null, null);
			while (cursor.moveToNext()) {
				highlights.add(cursor.getLong(0));
			}
			cursor.close();

			// This delete is undone if the options serialization below fails.
			db.delete(TABLE_PTD, null, null);

			// Sorts the caller's list itself, in place, by comparing the day strings as text.
			Collections.sort(ptds, (o1, o2) -> {
				String date1 = o1.getDay();
				String date2 = o2.getDay();
				return date1.compareTo(date2);
			});

			for (PTD ptd : ptds) {
				ContentValues itemValues = new ContentValues();

				// The server id becomes the primary key, so two PTDs with the same id would make
				// the second insert fail.
				itemValues.put(COLUMN_UNDERSCORE_ID, ptd.getId());
				itemValues.put(COLUMN_DAY, ptd.getDay());
				// Times given as "HH:mm:ss" are stored as seconds counted from 00:00:00.
				itemValues.put(COLUMN_TIME_FROM, convertToSeconds(ptd.getFrom()));
				itemValues.put(COLUMN_TIME_TO, convertToSeconds(ptd.getTo()));
				itemValues.put(COLUMN_PUBLISH_STATUS, ptd.getPublishStatus());
				itemValues.put(COLUMN_HIGHLIGHT, 0);

				// A PTD without teachers leaves ptd_teacher_json NULL.
				if(ptd.getPtdTeachers() != null) {
					itemValues.put(COLUMN_PTD_TEACHER_JSON, objectMapper.writeValueAsString(ptd.getPtdTeachers()));
				}

				db.insert(TABLE_PTD, null, itemValues);

			}

			// Restores the saved highlights by the same server ids.
			for (long ptd_id : highlights) {
				ContentValues values = new ContentValues();
				values.put(COLUMN_HIGHLIGHT, true);
				db.update(TABLE_PTD, values, COLUMN_UNDERSCORE_ID + " = ?", new String[]{String.valueOf(ptd_id)});
			}

			db.setTransactionSuccessful();
		} catch (JsonProcessingException e) {
			// Returning here skips the broadcast, and the transaction rolls back in finally.
			Timber.tag(TAG).e(e);
			return;
		} finally {
			db.endTransaction();
		}

		notifyWatchersOfDataChanged(new String[]{TABLE_PTD});
	}

	/**
	 * Parses "H:M:S" into seconds; for example, "08:30:15" gives 8·3600 + 30·60 + 15 = 30615. The
	 * text needs at least three colon-separated numeric parts, or parsing throws.
	 */
	private int convertToSeconds(String time) {
		String[] parts = time.split(":");
		return (Integer.parseInt(parts[0]) * 3600)
				+ (Integer.parseInt(parts[1]) * 60)
				+ (Integer.parseInt(parts[2]));
	}

	/**
	 * Returns the attachments whose opened stamp is more than `days` whole days old; it deletes
	 * nothing itself. Attachments without a stamp are stamped now and not returned, so their age
	 * counts from this call.
	 */
	public List<AttachmentFields> getUnusedAttachments(int days) {
		long currentTimeSeconds = System.currentTimeMillis() / 1000;
		List<AttachmentFields> attachmentsToDelete = new LinkedList<>();

		Cursor cursor = getReadableDatabase().rawQuery("SELECT _id, mimeType, fileSize, filename, storageType, opened FROM " + DB.TABLE_ATTACHMENT, null);
		while (cursor.moveToNext()) {
			AttachmentFields attachment = new AttachmentFields();
			attachment.id = cursor.getLong(0);
			attachment.mimeType = cursor.getString(1);
			attachment.fileSize = cursor.getLong(2);
			attachment.filename = cursor.getString(3);
			attachment.storageType = cursor.getInt(4);

			// A 0 here means the attachment has never been stamped; it is stamped now and skipped
			// for this run.
			int opened = cursor.getInt(5);
			if (opened == 0) {
				updateAttachmentOpenedDate(attachment.id); // No opened date yet, so start counting from now
				continue;
			}

			// Whole days since the stamp are compared with days. With days = 7, an age of 8.5 days
			// gives 8 > 7 and is listed, while 7.9 days gives 7 and is kept.
			if (((currentTimeSeconds - opened) / 60 / 60 / 24) > days) {
				attachmentsToDelete.add(attachment);
			}
		}

		cursor.close();

		return attachmentsToDelete;
	}

	/**
	 * Removes only the attachment row, without a broadcast. The link rows in message_attachment,
	 * homework_attachment and list_attachment stay in place.
	 */
	public void deleteAttachment(long attachmentId) {
		SQLiteDatabase db = this.getWritableDatabase();

		db.beginTransaction();
		try {
			db.execSQL("DELETE FROM " + DB.TABLE_ATTACHMENT + " WHERE " + DB.COLUMN_UNDERSCORE_ID + " = " + attachmentId);

			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Sends a local broadcast only, so receivers in other processes do not get it.
	 */
	private void notifyWatchersOfDataChanged(String[] tablesChanged) {
		LocalBroadcastManager.getInstance(context).sendBroadcast(buildDataChangedIntent(tablesChanged));
	}

	/**
	 * Stamps opened with the current time in seconds. No broadcast is sent, because this only
	 * feeds getUnusedAttachments.
	 */
	private void updateAttachmentOpenedDate(long attachmentId) {
		SQLiteDatabase db = this.getWritableDatabase();

		db.beginTransaction();
		try {
			ContentValues values = new ContentValues();
			// Seconds since the epoch, the same unit getUnusedAttachments subtracts from the
			// current time.
			values.put(COLUMN_ATTACHMENT_OPENED, System.currentTimeMillis() / 1000);
			db.update(TABLE_ATTACHMENT, values, COLUMN_UNDERSCORE_ID + " = ?", new String[]{String.valueOf(attachmentId)});
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * An inner, non-static class, so an instance always belongs to a DB; getPerson fills it and
	 * leaves id 0 when no row exists.
	 */
	public class PersonFields {
		public long id;
		public String type;
		public String name;
		public String firstName;
		public String lastName;
		public String sex;
		public Date birthday;
		public String commGroups;
		/**
		 * Copied from the languages column; null when getPerson found no row.
		 */
		public List<String> languagesUnderstood;

		public long getId() {
			return id;
		}
	}

	/**
	 * Used both as input to updateAttachments and as output of the attachment readers;
	 * getAttachment sets id to -1 for an unknown attachment.
	 */
	public class AttachmentFields {
		public long id;
		public long fileSize;
		public int storageType;
		public String mimeType;
		public String filename;
	}

	/**
	 * Holds one person id from message_read_by.
	 */
	public class ReadByFields {
		public long person_id;
	}

	/**
	 * recipient is the name stored with the message row, while format_name is rebuilt from the
	 * person table's last and first names.
	 */
	public class RecipientFields {
		public long recipient_id;
		public String recipient;
		public String feedback;
		/**
		 * Built as "lastName firstName" by getMessageById.
		 */
		public String format_name;
		public boolean acknowledged;
	}

	/**
	 * isAdmin mirrors the is_admin flag written by the message updaters for adults who administer
	 * an institution.
	 */
	public class CCFields {
		public long person_id;
		public String person;
		public boolean isAdmin;
	}

	/**
	 * Filled by getMessageById; id equals NONEXISTENT_MESSAGE_ID when the message was not found,
	 * and then the list fields stay null.
	 */
	public class MessageFields {
		public long id;
		public String type;
		public Date date;
		public String sender;
		public String subject;
		public String message;

		/**
		 * Set only for sick-leave messages; null when the stored column is NULL.
		 */
		public Date from;
		public Date to;

		public boolean acknowledgementRequested;
		public long senderId;
		public String feedbackMode;
		public boolean read;
		public String regardsStudents;
		public String regardsCommGroups;
		public String regardsInstitutions;
		public ArrayList<RecipientFields> recipients;
		public ArrayList<AttachmentFields> attachments;
		public boolean acknowledged;
		public String feedbackGiven;
		public boolean adultCanAnswer;
		public Date finalBis;
		/**
		 * excused and deleted stay null when the stored column is NULL, which keeps "unknown"
		 * apart from false.
		 */
		public Boolean excused;
		public Boolean deleted;
		public ArrayList<ReadByFields> readBy;
		public ArrayList<CCFields> ccs;
		public String direction;
		/**
		 * getMessageById never leaves reminded or isReminder null: a NULL column is read as false.
		 */
		public Boolean reminded;
		public Boolean isReminder;
	}

}
