/*
 * Loads one cursor from DB, chosen by a content key string, and reloads it when the app reports
 * that tables it reads have changed. The constructor maps the key to the table names its query
 * depends on; onStartLoading registers a local broadcast receiver and onReset unregisters it, so
 * updates are heard between those two calls. loadInBackground dispatches on the same key to the
 * matching DB cursor method. The receiver reads the changed-table names from the update intent and
 * calls onContentChanged only when they overlap this loader's list.
 */
package at.renvevik.db;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.loader.content.CursorLoader;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

public class DatabaseLoader extends CursorLoader {
    public static final String ABSENCE_ALL_URI = "at.renvevik.db.absence.all";
    public static final String CALENDAR_EVENTS_URI = "at.renvevik.db.calendar.events";
    public static final String HOMEWORK_URI = "at.renvevik.db.homework";
    public static final String LINKS_URI = "at.renvevik.db.links";
    public static final String LISTS_URI = "at.renvevik.db.lists";
    public static final String MESSAGES_ALL_URI = "at.renvevik.db.messages.all";
    public static final String PTD_URI = "at.renvevik.db.ptd";

    private static final String TAG = "DatabaseLoader";
    /**
     * Tables whose change makes this loader reload; set once per key in the constructor and empty
     * for an unknown key, so such a loader never reacts to updates.
     */
    private final String[] mAffectedTables;

    /**
     * Intent extra under which senders of the update broadcast must put the String array of
     * changed table names.
     */
    public static final String KEY_TABLES = "tables";

    public static final String TABLE_PTD = "ptd";
    public static final String TABLE_PERSON = "person";
    public static final String TABLE_EVENT = "event";
    public static final String TABLE_MESSAGE = "message";
    public static final String TABLE_MESSAGE_RECIPIENT = "message_recipient";
    public static final String TABLE_HOMEWORK = "homework";
    public static final String TABLE_ATTACHMENT = "attachment";
    public static final String TABLE_LIST = "list";
    public static final String TABLE_MODULE = "module";

    /**
     * Field initializers run after super(context), so getContext already returns the given context
     * here.
     */
    private final DB db = DB.getInstance(getContext());

    private String mContentUri;

    public DatabaseLoader(@NonNull Context context, String contentUri) {
        super(context);
        mContentUri = contentUri;

        // A null contentUri makes this String switch throw NullPointerException. The absence and
        // all-messages keys share the person and message tables, so a change to either table
        // reloads loaders for both keys.
        switch (contentUri) {
            case ABSENCE_ALL_URI:
            case MESSAGES_ALL_URI:
                mAffectedTables = new String[] {TABLE_PERSON, TABLE_MESSAGE};
                break;

            case CALENDAR_EVENTS_URI:
                mAffectedTables = new String[] {TABLE_EVENT};
                break;

            case HOMEWORK_URI:
                mAffectedTables = new String[] {TABLE_HOMEWORK, "homework_attachment"};
                break;

            case LINKS_URI:
                mAffectedTables = new String[] {"link"};
                break;

            case LISTS_URI:
                mAffectedTables = new String[] {"list", "list_attachment"};
                break;

            case PTD_URI:
                mAffectedTables = new String[] {TABLE_PTD};
                break;

            default:
                mAffectedTables = new String[0];
                break;
        }
    }

    @Override
    protected void onStartLoading() {
        super.onStartLoading();

        IntentFilter filter = new IntentFilter();
        filter.addAction("at.renvevik.update");
        // An intent matches only if every category it carries is listed here, so an update sent
        // with no category still matches.
        filter.addCategory("at.renvevik.db");

        LocalBroadcastManager.getInstance(getContext()).registerReceiver(this.mDataUpdatedBroadcastReceiver, filter);
    }

    @Override
    protected void onReset() {
        super.onReset();
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(this.mDataUpdatedBroadcastReceiver);
    }

    @Override
    public Cursor loadInBackground() {
        switch (mContentUri) {
            case PTD_URI:
                return db.getPTDCursor();
            case ABSENCE_ALL_URI:
                return db.getAbsenceAllListCursor();
            case MESSAGES_ALL_URI:
                return db.getMessagesAllListCursor();
            case CALENDAR_EVENTS_URI:
                return db.getCalendarEventsCursor();
            case HOMEWORK_URI:
                return db.getHomeworkCursor();
            case LINKS_URI:
                return db.getLinksCursor();
            case LISTS_URI:
                return db.getListsCursor();
            // An unknown key loads nothing and returns null.
            default:
                return null;
        }
    }

    private BroadcastReceiver mDataUpdatedBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if(!"at.renvevik.update".equals(action)) {
                Timber.tag(TAG).e("Unknown intent received: Action = " + action + " at mDataUpdatedBroadcastReceiver");
                return;
            }

            String[] affectedTables = intent.getStringArrayExtra(KEY_TABLES);
            if(affectedTables == null) {
                Timber.tag(TAG).w("update intent received but no affected tables extra was set!");
                return;
            }

            // Reload only if one of this loader's tables was changed
            boolean isUpdatedRequired = false;
            // Example: loader tables {homework, homework_attachment} and changed tables {event,
            // homework_attachment}; homework matches nothing, homework_attachment matches the
            // second entry, so the loader reloads. Once the flag is set, the check at the top of
            // the outer loop skips the remaining tables.
            for (String tableThis : DatabaseLoader.this.mAffectedTables) {
                if(isUpdatedRequired) {
                    break;
                }
                for (String tableOther : affectedTables) {
                    if (tableThis.equals(tableOther)) {
                        isUpdatedRequired = true;
                        break;
                    }
                }
            }

            if(isUpdatedRequired) {
                Timber.tag(TAG).d("This update concerns me - Updating loader (me = " + StringUtils.join(DatabaseLoader.this.mAffectedTables, ":") + ", affected tables = " + StringUtils.join(affectedTables, ":") + ")");
                // onContentChanged forces a new load if the loader is started and otherwise marks
                // the content as changed for the next start.
                DatabaseLoader.this.onContentChanged();
            }
        }
    };
}
