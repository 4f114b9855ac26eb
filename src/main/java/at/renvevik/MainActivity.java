/*
 * Hosts the app's main screen: one container whose fragments (message and absence lists, calendar,
 * homework, lists, PTD, help, settings, forms and detail views) are swapped in by the navigation
 * drawer and by the fragment listener callbacks implemented here. Work that touches the server
 * goes to the bound RenvevikService, either through doDataSyncTask with a task id and a Bundle or
 * through direct calls from loader methods and worker threads. Task results come back as local
 * broadcasts, which serviceBroadcastReceiver turns into toasts, bus events and screen changes. The
 * user's roles, read once from DB in onCreate, pick the theme, the role line and which service
 * query runs. The receivers are registered only between onResume and onPause.
 */
package at.renvevik;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import at.renvevik.db.DB;
import at.renvevik.dialogs.NewMessageSelectorDialog;
import at.renvevik.model.Adult;
import at.renvevik.model.CommGroupParticipantNumberResponse;
import at.renvevik.model.CommunicationGroup;
import at.renvevik.model.ConfigEntity;
import at.renvevik.model.InfoForm;
import at.renvevik.model.Institution;
import at.renvevik.model.Language;
import at.renvevik.model.LanguageItem;
import at.renvevik.model.MessageTemplate;
import at.renvevik.model.Student;
import at.renvevik.model.WebInstanceItem;
import at.renvevik.mvp.contracts.SearchMessagesContract;
import at.renvevik.mvp.ui.homework.HomeworkCreationFragment;
import at.renvevik.mvp.ui.homework.HomeworkListFragment;
import at.renvevik.mvp.ui.infoform.InfoFormDialogFragment;
import at.renvevik.mvp.ui.message.details.MessageDetailsFragment;
import at.renvevik.mvp.ui.message.form.MessageAbsenceFormFragment;
import at.renvevik.mvp.ui.message.form.MessageEmergencyFormFragment;
import at.renvevik.mvp.ui.message.form.MessageFormFragment;
import at.renvevik.mvp.ui.message.search.SearchMessagesFragment;
import at.renvevik.mvp.ui.registration.RegistrationActivity;
import at.renvevik.mvp.ui.settings.StorageUsagePresenter;
import at.renvevik.next.feature.settings.EditContactDataFragment;
import at.renvevik.next.feature.settings.SettingsFragment;
import at.renvevik.presentation.core.BaseFragment;
import at.renvevik.presentation.dialog.AppUpdateDialogFragment;
import at.renvevik.presentation.help.HelpFragment;
import at.renvevik.presentation.recommendations.RecommendationsFragment;
import at.renvevik.services.RenvevikService;
import at.renvevik.ui.BrandingImagePagerAdapter;
import at.renvevik.ui.calendar.fragments.CreateEventFragment;
import at.renvevik.ui.lists.ListsListFragment;
import at.renvevik.ui.ptd.PTDFragment;
import at.renvevik.util.Localizer;
import at.renvevik.util.Utils;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.squareup.otto.Subscribe;
import com.viewpagerindicator.CirclePageIndicator;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.DateFormatUtils;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * Each listener method is a callback that fragments use to navigate or to fetch data. The loaders
 * run their service call on the caller's thread. On any exception they log it and return null,
 * false or an empty list instead of throwing, so callers must handle those values. Screen switches
 * come in two kinds. Top-level screens pop the whole back stack and replace the container. Forms
 * and detail views are added on top with addToBackStack(null), so back returns to the screen
 * below.
 */
public class MainActivity extends BaseActivity implements NavigationDrawerFragment.NavigationDrawerCallbacks, MessagesListFragment.Listener, MessageDetailsFragment.Listener, MessageFormFragment.Listener, RecipientsListFragment.Listener, MessageAbsenceFormFragment.Listener, MessageEmergencyFormFragment.Listener, SearchMessagesContract.Listener, CalendarEventsFragment.CalendarListCallback {
    private static final String TAG = MainActivity.class.getSimpleName();
    /**
     * Module name looked up in db.getModules() by onOpenMessageSelector. Teachers, administration
     * and PTO users get the dialog that also offers emergency and absence forms only when this
     * module is present.
     */
    private static final String MODULE_EMERGENCY = "emergency";

    /**
     * appConfig key for the upload size limit. checkMaximumFileUploadSize starts
     * BACKGROUND_TASK_GET_MAX_UPLOAD_FILES_SIZE while it reads -1.
     */
    public static final String KEY_MAX_UPLOAD_SIZE = "max_file_upload_size";
    /**
     * Fragment argument that tells a list, calendar or PTD screen whether to sync on open. The
     * drawer paths pass true. The paths that follow a send pass false, because a sync task has
     * just been started.
     */
    public static final String KEY_SYNC = "sync";
    /**
     * Config key whose mere presence in db.getConfig(), whatever its value, makes setRoleText show
     * role_paedagogue instead of role_teacher for teachers.
     */
    public static final String KEY_PAEDAGOGE_HACK = "paedagoge_hack";
    /**
     * Fragment argument naming the content URI that a MessagesListFragment lists:
     * at.renvevik.db.messages.all for messages or at.renvevik.db.absence.all for absences.
     */
    public static final String KEY_CONTENT_URI = "contentUri";
    /**
     * Argument key of the start date that openCloseAbsence passes, converted from milliseconds to
     * whole seconds.
     */
    public static final String KEY_VON_DATE = "vonDate";
    /**
     * openPDFinPDFViewer sets this type on its view intent. openDocument uses whatever type its
     * caller passes, and this class reads none of the other MIME constants.
     */
    public static final String MIME_TYPE_APPLICATION_PDF = "application/pdf";
    public static final String MIME_TYPE_WORD_LONG = "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
    public static final String MIME_TYPE_WORD_SHORT = "application/msword";
    public static final String MIME_TYPE_EXCEL_LONG = "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";
    public static final String MIME_TYPE_EXCEL_SHORT = "application/vnd.ms-excel";
    public static final String MIME_TYPE_START_IMAGE = "image/";
    /**
     * Extras of a BACKGROUND_TASK_RESPOND_TO_LIST_OPTION result that give the answered list item
     * and row. A missing extra is read as LIST_ITEM_POSITION_DEFAULT_VALUE, so a
     * RespondedToListOptionEvent can carry -1.
     */
    public static final String KEY_LIST_ITEM_POSITION = "list_item_position";
    public static final String KEY_LIST_ITEM_ROW_POSITION = "list_item_row_position";
    public static final int LIST_ITEM_POSITION_DEFAULT_VALUE = -1;
    /**
     * Authority passed to FileProvider.getUriForFile when a document or PDF is handed to a viewer
     * app. FileProvider resolves it against a provider declared with the same authority in the
     * manifest, so the two must stay equal.
     */
    public static final String FILE_PROVIDER_AUTHORITY = "at.renvevik.fileprovider";

    /**
     * Window for the double back press that leaves the app from the root screen. Example: a first
     * press at 10,000 ms stores that time. A second press at 11,500 ms exits because 10,000 +
     * 2,000 > 11,500, while one at 12,500 ms shows the toast again.
     */
    private static final int TIME_INTERVAL = 2000; // 2000 milliseconds
    /**
     * Keys of the version check JSON: a top-level current_version string, and a your_version_info
     * object holding a boolean supported and a deadline in ISO 8601 form that may be absent or
     * null.
     */
    private static final String KEY_DEADLINE = "deadline";
    private static final String KEY_YOUR_VERSION_INFO = "your_version_info";
    private static final String KEY_SUPPORTED = "supported";
    private static final String KEY_VERSION_NAME = "current_version";
    /**
     * appConfig int compared in initFirstScreen and written there after the welcome overlay check.
     * Logout wipes appConfig without restoring this key, so the check runs again after the next
     * login.
     */
    public static final String KEY_LAST_VERSION = "LASTVERSION";
    /**
     * Stored as message_refresh_code after checkForUpdateRefresh deletes the sync timestamps. A
     * stored value below this one, or 0 when none is stored, triggers the deletion once. Raising
     * the constant makes every install do it once more.
     */
    private static final int MESSAGE_REFRESH_CODE = 1;
    /**
     * Seven days in milliseconds: 7 × 24 × 3,600 × 1,000 = 604,800,000, which still fits in an
     * int. A supported version gets the non-forced update dialog when its deadline lies this close
     * or closer, or already lies in the past.
     */
    private static final int FORCE_UPDATE_DATE_DIFFERENCE = 604_800_000; // 7 days
    private final FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
    /**
     * Null when the layout holds no fragment with id navigation_drawer. showIndicator and
     * hideIndicator check for that.
     */
    private NavigationDrawerFragment mNavigationDrawerFragment;
    /**
     * Role names read once in onCreate. Nothing in this class reloads them, so the theme, the role
     * line and the role-based queries keep the roles from creation time.
     */
    private HashSet<String> personRoles;
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * These three views are set only when setupActionBar finds a support action bar. setRoleText
     * and checkConnection write to them.
     */
    private TextView txtRole;
    private TextView txtSubtitle;
    private TextView connectionErrorBar;
    private DB db;
    /**
     * Holds the branding image pager. Top-level list screens show it, while forms, details, help
     * and settings hide it. onBackPressed sets it from the fragment that comes back.
     */
    private View headerImageContainer;
    private ViewPager pagerImage;
    private CirclePageIndicator pageIndicatorImg;
    /**
     * Time of the last back press on the root screen. It is 0 until the first press, so the first
     * press never exits.
     */
    private long onBackPressedTime;
    /**
     * The last intent handed to handleNavigationFromNotification. onResume compares it by
     * reference so each intent is acted on once.
     */
    private Intent handledIntent;

    /**
     * Handles results the service broadcasts on "at.renvevik.service.result", keyed by
     * "taskId". A missing id reads as -1 and matches no branch.
     */
    private final BroadcastReceiver serviceBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int taskId = intent.getIntExtra("taskId", -1);

            // These ids are the send tasks started below: BACKGROUND_TASK_SEND_NORMAL_MESSAGES and
            // its _MULTIPLE variant for normal messages with one or several attachments,
            // BACKGROUND_TASK_SEND_ABSENCE_MESSAGE and its _MULTIPLE variant for absences,
            // BACKGROUND_TASK_SEND_EMERGENCY_MESSAGES for emergencies. They all share the
            // success/failure handling and the MessageSendEvent.
            if (taskId == RenvevikService.BACKGROUND_TASK_SEND_NORMAL_MESSAGES
                    || taskId == RenvevikService.BACKGROUND_TASK_SEND_ABSENCE_MESSAGE
                    || taskId == RenvevikService.BACKGROUND_TASK_SEND_EMERGENCY_MESSAGES
                    || taskId == RenvevikService.BACKGROUND_TASK_SEND_NORMAL_MESSAGES_MULTIPLE
                    || taskId == RenvevikService.BACKGROUND_TASK_SEND_ABSENCE_MESSAGE_MULTIPLE) {
                // A result without the success extra counts as a failure. The MessageSendEvent is
                // posted for both outcomes, before any screen change.
                boolean success = intent.getBooleanExtra("success", false);
                RenvevikApplication.bus.post(new MessageSendEvent(success));
                if (success) {
                    String typeOfRefreshing;
                    Bundle bundle = new Bundle();
                    // Only the single-attachment absence (BACKGROUND_TASK_SEND_ABSENCE_MESSAGE)
                    // limits the refresh to "s". Every other send refreshes "mer" through
                    // BACKGROUND_TASK_SYNC_MESSAGES.
                    if (taskId == RenvevikService.BACKGROUND_TASK_SEND_ABSENCE_MESSAGE) {
                        typeOfRefreshing = "s";
                    } else {
                        typeOfRefreshing = "mer";
                    }
                    bundle.putString("messages_types", typeOfRefreshing);
                    doDataSyncTask(RenvevikService.BACKGROUND_TASK_SYNC_MESSAGES, bundle);

                    // Only the emergency and the single-attachment absence get their own text. The
                    // normal sends and the multiple-attachment absence all show the generic success
                    // text, even though the multiple-attachment absence then opens the absence list.
                    int messageId = (taskId == RenvevikService.BACKGROUND_TASK_SEND_EMERGENCY_MESSAGES) ? R.string.emergency_success
                            : (taskId == RenvevikService.BACKGROUND_TASK_SEND_ABSENCE_MESSAGE) ? R.string.sickleave_success
                            : R.string.normalmessage_success;
                    Toast.makeText(getApplicationContext(), messageId, Toast.LENGTH_LONG).show();

                    // After a successful send the list matching the message kind replaces the
                    // current screen, without a new sync, because BACKGROUND_TASK_SYNC_MESSAGES was
                    // just started.
                    if (taskId == RenvevikService.BACKGROUND_TASK_SEND_ABSENCE_MESSAGE
                            || taskId == RenvevikService.BACKGROUND_TASK_SEND_ABSENCE_MESSAGE_MULTIPLE) {
                        openAbsenceList(false);
                    } else {
                        openMessagesList(false);
                    }
                } else {
                    Timber.tag(TAG).e("send message error!");
                    // The exception extra is only logged. What the user sees depends on errorCode
                    // below.
                    if (intent.hasExtra("exception")) {
                        Timber.tag(TAG).e("   Exception: " + intent.getSerializableExtra("exception").toString());
                    }

                    // errorCode -9 is the case this code logs as quota exceeded. Any other value,
                    // including 0 when the extra is missing, shows err_sending_message followed by
                    // the errorMessage extra. String concatenation turns a missing errorMessage
                    // into the text null.
                    int errorCode = intent.getIntExtra("errorCode", 0);
                    if (errorCode == -9) {
                        Timber.tag(TAG).e("   quota exceeded.");
                        Toast.makeText(getApplicationContext(), R.string.message_quota_exceeded, Toast.LENGTH_LONG).show();
                    } else {
                        String errorMsg = getString(R.string.err_sending_message) + " " + intent.getStringExtra("errorMessage");
                        Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (taskId == RenvevikService.BACKGROUND_TASK_GIVE_MESSAGE_FEEDBACK) {
                // The feedback event is posted for both outcomes so a waiting screen can update. A
                // toast appears only on failure.
                RenvevikApplication.bus.post(new RespondedToSendFeedbackEvent(intent.getBooleanExtra("success", false)));
                if (!intent.getBooleanExtra("success", false))
                    Toast.makeText(getApplicationContext(), R.string.send_feedback_fail, Toast.LENGTH_LONG).show();
            } else if (taskId == RenvevikService.BACKGROUND_TASK_MARK_MESSAGE_ACKNOWLEDGE) {
                if (intent.getBooleanExtra("success", false)) {
                    Toast.makeText(getApplicationContext(), R.string.send_acknowledge_success, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getApplicationContext(), R.string.send_acknowledge_failed, Toast.LENGTH_LONG).show();
                }
            } else if (taskId == RenvevikService.BACKGROUND_TASK_CHANGE_PASSWORD) {
                // Success shows a toast and pops the top back stack entry. Failure posts a
                // PasswordChangedEvent carrying the service's errorCode (0 when absent) and shows
                // nothing here, leaving the message to the event's subscriber.
                if (intent.getBooleanExtra("success", false)) {
                    Toast.makeText(getApplicationContext(), R.string.changing_password_success, Toast.LENGTH_SHORT).show();
                    getSupportFragmentManager().popBackStack();
                } else {
                    int errorCode = intent.getIntExtra("errorCode", 0);
                    RenvevikApplication.bus.post(new PasswordChangedEvent(false, errorCode));
                }
            } else if (taskId == RenvevikService.BACKGROUND_TASK_DELETE_MESSAGE) {
                // A successful delete goes through onOpenMessagesList, which clears the back stack
                // and reopens the list with a sync. On failure, only a MessageDetailsFragment
                // currently in the container is told, through onMessageDeletionError.
                if (intent.getBooleanExtra("success", false)) {
                    onOpenMessagesList();

                    Toast.makeText(getApplicationContext(), R.string.deleting_message_success, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getApplicationContext(), R.string.error_deleting_message, Toast.LENGTH_LONG).show();

                    Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.container);
                    if (currentFragment instanceof MessageDetailsFragment) {
                        ((MessageDetailsFragment) currentFragment).onMessageDeletionError();
                    }
                }
            } else if (taskId == RenvevikService.BACKGROUND_TASK_REPORT_OPENED_LINK) {
                // The service reports the opened link first, and the url is handed to an
                // ACTION_VIEW intent only after that result arrives. The result's success flag is
                // not read, so the link opens either way.
                String link = intent.getStringExtra("url");

                Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                browserIntent.setData(Uri.parse(link));
                startActivity(browserIntent);
            } else if (taskId == RenvevikService.BACKGROUND_TASK_RESPOND_TO_HOMEWORK) {
                if (intent.getBooleanExtra("success", false)) {
                    Toast.makeText(getApplicationContext(), R.string.respond_to_homework_success, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getApplicationContext(), R.string.respond_to_homework_error, Toast.LENGTH_LONG).show();
                }
            } else if (taskId == RenvevikService.BACKGROUND_TASK_RESPOND_TO_LIST_OPTION) {
                // Only a success posts the event with the answered positions. A failure produces
                // neither an event nor a toast.
                boolean isSuccess = intent.getBooleanExtra("success", false);
                if (isSuccess) {
                    RenvevikApplication.bus.post(new RespondedToListOptionEvent(
                            intent.getIntExtra(KEY_LIST_ITEM_POSITION, LIST_ITEM_POSITION_DEFAULT_VALUE),
                            intent.getIntExtra(KEY_LIST_ITEM_ROW_POSITION, LIST_ITEM_POSITION_DEFAULT_VALUE)
                    ));
                }
            } else if (taskId == RenvevikService.BACKGROUND_TASK_SELECT_TIMESLOT) {
                if (intent.getBooleanExtra("success", false)) {
                    Toast.makeText(getApplicationContext(), R.string.select_timeslot_success, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getApplicationContext(), R.string.select_timeslot_failed, Toast.LENGTH_LONG).show();
                }
            } else if (taskId == RenvevikService.BACKGROUND_TASK_FREE_TIMESLOT) {
                if (intent.getBooleanExtra("success", false)) {
                    Toast.makeText(getApplicationContext(), R.string.cancel_timeslot_success, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getApplicationContext(), R.string.cancel_timeslot_failed, Toast.LENGTH_LONG).show();
                }
            } else if (taskId == RenvevikService.BACKGROUND_TASK_GET_BRANDING) {
                // A branding failure is only logged. This receiver does nothing on success.
                if (!intent.getBooleanExtra("success", false)) {
                    Timber.tag(TAG).e("Error getting branding!");
                }
            } else if (taskId == RenvevikService.GET_MESSAGE_DETAILS) {
                // A failed detail fetch shows the generic sync_error toast. Success is silent.
                if (!intent.getBooleanExtra("success", false)) {
                    Toast.makeText(MainActivity.this, R.string.sync_error, Toast.LENGTH_SHORT).show();

                    Timber.tag(TAG).e("Error while trying to get message details");
                }
            } else if (taskId == RenvevikService.BACKGROUND_TASK_LOGOUT) {
                // termsAccepted is a boxed Long and is written back below only when it is not
                // null.
                Long termsAccepted = appConfig.getLong("terms_accepted");
                String pushToken = appConfig.get("push_token");
                String redirectWebInstanceUrl = appConfig.get("redirect_web_instance_url");
                String redirectWebInstanceData = appConfig.get("redirect_web_instance_data");
                String username = appConfig.get("username");
                String password = appConfig.get("password");

                // Logout, triggered by BACKGROUND_TASK_LOGOUT from onOpenLogout, forceLogout or
                // changeWebInstance. These values are read before wipe() because wipe() clears
                // everything. They are written back afterwards so the push token, the terms
                // acceptance and a chosen web instance survive logout. The order read, wipe,
                // restore must stay.
                appConfig.wipe();
                if (StringUtils.isNotEmpty(pushToken)) {
                    appConfig.put("push_token", pushToken);
                }
                if (termsAccepted != null) {
                    appConfig.put("terms_accepted", termsAccepted);
                }
                // username and password are restored only together with a stored redirect URL, so
                // they survive logout only when a web instance was chosen, as changeWebInstance
                // arranges. The redirect data is written back with the URL even if it is empty.
                if (StringUtils.isNotEmpty(redirectWebInstanceUrl)) {
                    appConfig.put("redirect_web_instance_url", redirectWebInstanceUrl);
                    appConfig.put("redirect_web_instance_data", redirectWebInstanceData);
                    appConfig.put("username", username);
                    appConfig.put("password", password);
                }
                // Local data is cleared after the config: first the database, then internal
                // storage. RegistrationActivity then starts, and finish() removes this activity so
                // back cannot return to it.
                db.wipe();
                Utils.clearInternalStorage(getApplicationContext());
                startActivity(new Intent(MainActivity.this, RegistrationActivity.class));
                finish();
            } else if (taskId == RenvevikService.BACKGROUND_TASK_FREE_TIMESLOT_HACK) {
                // These results rerun the matching timeslot task at once with the result intent's
                // own extras. The user then sees the toast of the BACKGROUND_TASK_FREE_TIMESLOT or
                // BACKGROUND_TASK_SELECT_TIMESLOT result that follows.
                doDataSyncTask(RenvevikService.BACKGROUND_TASK_FREE_TIMESLOT, intent.getExtras());
            } else if (taskId == RenvevikService.BACKGROUND_TASK_SELECT_TIMESLOT_HACK) {
                doDataSyncTask(RenvevikService.BACKGROUND_TASK_SELECT_TIMESLOT, intent.getExtras());
            }
        }
    };

    /**
     * Refreshes the role and subtitle line when "at.renvevik.update" lists an affected table of
     * interest.
     */
    private final BroadcastReceiver dataUpdatedBroadcastReceiver = new BroadcastReceiver() {
        // Shadows the activity's TAG, so log lines from this receiver carry their own tag.
        private static final String TAG = "MessageFragment.BR";

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Any intent whose action is null or different is logged and dropped.
            if (action == null || !action.equals("at.renvevik.update")) {
                Timber.tag(TAG).e("Unknown intent received: Action = " + action);
                return;
            }

            // The tables extra lists the names of the updated tables. Without it nothing can be
            // matched.
            String[] extra = intent.getStringArrayExtra("tables");
            if (extra == null) {
                Timber.tag(TAG).e("update intent received but no affected tables extra was set!");
                return;
            }

            // Only refresh the role text if one of these tables was updated.
            String[] interestingTargets = {
                    "config"
            };

            // Nested search for any name shared by the targets and the updated tables, leaving
            // both loops on the first hit. Example: tables {messages, config} match at config and
            // refresh the role line, while {messages} alone does not.
            boolean matchFound = false;
            for (String target : interestingTargets) {
                for (String updatedTarget : extra) {
                    if (target.equals(updatedTarget)) {
                        matchFound = true;
                        break;
                    }
                }

                if (matchFound) {
                    break;
                }
            }

            if (matchFound) {
                setRoleText();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated activity keeps the screens it restores: its intent was handled before.
        if (savedInstanceState != null) {
            handledIntent = getIntent();
        }

        crashlytics.log(TAG + ": Application is launched");

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        db = DB.getInstance(MainActivity.this);
        // The roles must be loaded before setColorScheme reads them.
        personRoles = db.getUserRoles();

        // setTheme must run before setContentView so the layout is inflated with the role's theme.
        // A theme set afterwards would not reach views already created.
        setColorScheme();

        setContentView(R.layout.activity_main);

        // checkIfLoggedIn may start RegistrationActivity and call finish(), but finish() does not
        // return from onCreate, so the steps below still run.
        checkIfLoggedIn();
        appConfig.loadServerConfig();
        // Order matters from here. setupActionBar reads db through setRoleText, and
        // initNavigationDrawerFragment needs the inflated layout. clearStorage deletes attachment
        // rows and files synchronously on this thread.
        setupHeaderImageSlider();
        setupActionBar();
        bindToService();
        initNavigationDrawerFragment();
        clearStorage();

        checkPushNotificationPermission();
    }

    private void checkPushNotificationPermission() {
        // POST_NOTIFICATIONS is a runtime permission from Android 13 (API 33) on, so nothing is
        // asked on older versions. The dialog appears on every create while notifications are off,
        // and cancel only closes it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (!NotificationManagerCompat.from(this).areNotificationsEnabled()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(getString(R.string.notifications_permission_dialog_description))
                        .setTitle(getString(R.string.notifications_permission_dialog_title))
                        .setCancelable(true)
                        .setPositiveButton(getString(R.string.grant_permission), (dialog, id) -> {
                            // Request code 1 identifies this request in the permission result
                            // callback.
                            requestPermissions(new String[]{Manifest.permission.POST_NOTIFICATIONS}, 1);
                        })
                        .setNegativeButton(getString(R.string.cancel), (dialog, id) -> {
                            dialog.cancel();
                        });

                AlertDialog alert = builder.create();
                alert.show();
            }
        }
    }

    private void checkIfLoggedIn() {
        // Only an empty value or the string false counts as logged out. Any other stored value
        // lets the main screen open.
        String isLoggedIn = appConfig.get("loggedin");
        if (isLoggedIn.isEmpty() || isLoggedIn.equals("false")) {
            startActivity(new Intent(getApplicationContext(), RegistrationActivity.class));
            finish();

            crashlytics.log(TAG + ": User is not logged in, redirected to the Login page");
        }
    }

    private void setColorScheme() {
        // Roles are checked in a fixed priority order and the first match wins, so a user who is
        // both teacher and relative gets the teachers' theme. A user with none of the five roles
        // falls back to the parents' theme, and the role set is logged.
        if (personRoles.contains("administration")) {
            setTheme(R.style.SchoolupdateManagers);
            crashlytics.log(TAG + ": User is logged in as Administration, redirected to Main page");
        } else if (personRoles.contains("teacher")) {
            setTheme(R.style.SchoolupdateTeachers);
            crashlytics.log(TAG + ": User is logged in as Teacher, redirected to Main page");
        } else if (personRoles.contains("pto")) {
            setTheme(R.style.SchoolupdatePTO);
            crashlytics.log(TAG + ": User is logged in as PTO, redirected to Main page");
        } else if (personRoles.contains("relative")) {
            setTheme(R.style.SchoolupdateParents);
            crashlytics.log(TAG + ": User is logged in as Parent/Relative, redirected to Main page");
        } else if (personRoles.contains("student")) {
            setTheme(R.style.SchoolupdateStudents);
            crashlytics.log(TAG + ": User is logged in as Student, redirected to Main page");
        } else {
            Timber.tag(TAG).e("Can't determine theme according to roles, falling back to default theme: " + personRoles.toString());
            setTheme(R.style.SchoolupdateParents);
        }
    }

    private void setupHeaderImageSlider() {
        headerImageContainer = findViewById(R.id.rlMainHeaderImageContainer);
        pagerImage = findViewById(R.id.pagerImage);
        pageIndicatorImg = findViewById(R.id.pageIndicatorImage);

        // The adapter gets this activity as its context. onBrandingUpdatedEvent later replaces it
        // with a new adapter rather than updating this one.
        BrandingImagePagerAdapter adapter = new BrandingImagePagerAdapter(this);
        pagerImage.setAdapter(adapter);
        pageIndicatorImg.setViewPager(pagerImage);
    }

    private void setupActionBar() {
        // setupActionBar runs again from refreshTopBanner. Each run rereads the username and
        // inflates a new custom view, which replaces the text view fields.
        String username = appConfig.get("username");

        crashlytics.log(TAG + ": User: " + username);

        ActionBar actionBar = getSupportActionBar();
        // Without a support action bar, the role, subtitle and connection views stay null.
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayShowHomeEnabled(false);
            LayoutInflater inflator = LayoutInflater.from(this);
            View actionbarView = inflator.inflate(R.layout.actionbar, null);
            TextView txtName = actionbarView.findViewById(R.id.txtName);
            connectionErrorBar = actionbarView.findViewById(R.id.actionbarNoConnection);
            txtRole = actionbarView.findViewById(R.id.txtRole);
            txtSubtitle = actionbarView.findViewById(R.id.txtSubtitle);
            txtName.setText(username);
            setRoleText();

            ActionBar.LayoutParams lp = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
            actionBar.setCustomView(actionbarView, lp);
            actionBar.setDisplayShowCustomEnabled(true);

            // After setCustomView, the inflated view's parent is the Toolbar, and clearing its
            // content insets lets the custom view span the full width. The cast expects the
            // support action bar to be backed by a Toolbar.
            Toolbar parent = (Toolbar) actionbarView.getParent();
            parent.setContentInsetsAbsolute(0, 0);
        }
    }

    private void initNavigationDrawerFragment() {
        // setup navigation drawer
        mNavigationDrawerFragment = (NavigationDrawerFragment) getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
        if (mNavigationDrawerFragment != null) {
            mNavigationDrawerFragment.setUp(R.id.navigation_drawer, findViewById(R.id.drawer_layout));
        }
    }

    private void initFirstScreen() {
        // Called from handleNavigationFromNotification when the back stack is empty. It installs
        // the full messages list with a sync, committed allowing state loss and without a back
        // stack entry, so back from it reaches the exit check.
        MessagesListFragment fragment = new MessagesListFragment();

        Bundle args = new Bundle();
        args.putString(KEY_CONTENT_URI, "at.renvevik.db.messages.all");
        args.putBoolean(KEY_SYNC, true);
        fragment.setArguments(args);

        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment, MessagesListFragment.TAG).commitAllowingStateLoss();

        // Show the welcome overlay once to students and relatives
        int appConfigVersion = appConfig.getInt(KEY_LAST_VERSION, 0);
        // This block runs only while the stored KEY_LAST_VERSION is below the fixed threshold, and
        // it then stores the threshold so later calls skip it. Inside, the overlay appears only
        // for students or relatives whose is_welcome_overlay_shown flag is unset. Its button hides
        // it and sets the flag.
        if (appConfigVersion < 799326270) {
            if ((personRoles.contains("student") || personRoles.contains("relative")) && !appConfig.getBoolean("is_welcome_overlay_shown", false)) {
                final View overlay = findViewById(R.id.welcomeOverlay);

                View btnOverlay = findViewById(R.id.buttonNoticed);
                btnOverlay.setOnClickListener(v -> {
                    overlay.setVisibility(View.GONE);
                    appConfig.put("is_welcome_overlay_shown", true);
                });

                TextView txtLogin = findViewById(R.id.userLogin);
                txtLogin.setText(appConfig.get("username"));

                overlay.setVisibility(View.VISIBLE);
            }

            appConfig.put(KEY_LAST_VERSION, 799326270);
        }
    }

    private void clearStorage() {
        // KEEP_TIME_FOREVER, which is also the default, turns off cleanup. Any other value is the
        // age in days passed to getUnusedAttachments.
        int amountOfDays = appConfig.getInt("keep_files_duration", StorageUsagePresenter.KEEP_TIME_FOREVER);

        if (amountOfDays == StorageUsagePresenter.KEEP_TIME_FOREVER) { // no storage clearance
            return;
        }

        boolean isAnythingDeleted = false;

        // Each unused attachment is removed from the database first and then from disk. Example:
        // keep_files_duration 30 passes 30 to getUnusedAttachments. isAnythingDeleted only
        // controls the single crash log line.
        List<DB.AttachmentFields> unusedAttachments = db.getUnusedAttachments(amountOfDays);
        for (DB.AttachmentFields attachment : unusedAttachments) {
            db.deleteAttachment(attachment.id);
            Utils.deleteAttachment(this, attachment);

            isAnythingDeleted = true;
        }

        if (isAnythingDeleted) {
            crashlytics.log("Old attachments have been removed. Selected storage time: " + amountOfDays);
        }
    }

    private void checkInformationForm() {
        // The service is taken now: the activity drops it when destroyed, which may come first.
        RenvevikService service = renvevikService;
        // The info form is fetched on a new thread. It is shown only when its id differs from
        // last_info_id, which is -1 when unset. If it has an image path, the image must be stored
        // first, and a failed store skips the form.
        Executors.newSingleThreadExecutor().execute(() -> {
            InfoForm informationForm = service.getInformationForm();
            if (informationForm == null) {
                crashlytics.log("Info form not found");
                return;
            }

            if (appConfig.getLong("last_info_id", -1) != informationForm.getId()) {
                // A null image path means there is nothing to download, so gotAttachment is true
                // without a service call.
                boolean gotAttachment = (informationForm.getImagePath() == null || service.getInfoFormImage(informationForm.getImagePath()));
                if (!gotAttachment) {
                    crashlytics.log("Problem with saving attachment for info form " + informationForm.getId());
                    return;
                }
            } else {
                crashlytics.log("The user has already seen info form " + informationForm.getId());
                return;
            }

            Handler mainHandler = new Handler(Looper.getMainLooper());
            // Back on the main thread, the dialog is dropped if the activity is closing. It is
            // also not shown after state saving, because committing a fragment transaction then
            // throws.
            mainHandler.post(() -> {
                if (isFinishing() || isDestroyed()) {
                    return;
                }

                // The dialog receives appConfig directly. Nothing in this method writes
                // last_info_id.
                InfoFormDialogFragment dialogFragment = new InfoFormDialogFragment(informationForm, appConfig);
                FragmentManager fm = getSupportFragmentManager();
                if (!fm.isStateSaved()) {
                    dialogFragment.show(fm, "InfoFormDialogFragment");
                } else {
                    crashlytics.log("Cannot show InfoFormDialogFragment because state is already saved.");
                }
            });
        });
    }

    private void checkForUpdateRefresh() {
        // Runs on the main thread from serviceReady and touches only appConfig.
        int currentCode = appConfig.getInt("message_refresh_code", 0);
        if (currentCode < MESSAGE_REFRESH_CODE) {
            Timber.tag(TAG).i("Refreshing ids list");
            appConfig.deleteTimestamps();
            appConfig.put("message_refresh_code", MESSAGE_REFRESH_CODE);
        }
    }

    /**
     * This class starts every background task through this method. A null Bundle becomes an empty
     * one, so the service always gets extras. renvevikService must already be set when this is
     * called.
     */
    public void doDataSyncTask(int taskId, Bundle extras) {
        if (extras == null) {
            extras = new Bundle();
        }
        this.renvevikService.runTask(taskId, extras);
    }

    private void updateInstitutionConfig() {
        // Runs on its own thread after a five-second pause. Every key and value the service
        // returns is written into appConfig, and the localization is then reapplied on the main
        // thread. Any exception, including an interrupted sleep, is printed and skips the
        // localization step.
        Executors.newSingleThreadExecutor().execute(() -> {
            try {
                Thread.sleep(5000); // wait a bit before fetching the config
                for (ConfigEntity entity : renvevikService.getInstitutionConfig()) {
                    appConfig.put(entity.getKey(), entity.getValue());
                }

                Handler mainHandler = new Handler(Looper.getMainLooper());
                mainHandler.post(() -> Localizer.Companion.updateApplicationLocalization(appConfig, getBaseContext()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    private void scheduleAppVersionChecking() {
        // The check runs on a worker thread. An exception or an empty response ends it with
        // nothing more than the log line.
        Executors.newSingleThreadExecutor().execute(() -> {
            String response = null;
            try {
                response = renvevikService.checkVersion();
            } catch (Exception e) {
                Timber.tag(TAG).e(e);
            }
            if (StringUtils.isEmpty(response)) {
                return;
            }

            Boolean isSupported;
            Date deadline = null;
            String currentVersion;

            // A missing key, a wrong type or an unparsable deadline ends the check here. isNull is
            // true both for an absent deadline and for a JSON null, so either one leaves deadline
            // null.
            try {
                JSONObject jsonObject = new JSONObject(response);
                JSONObject yourVersionInfo = jsonObject.getJSONObject(KEY_YOUR_VERSION_INFO);
                currentVersion = jsonObject.getString(KEY_VERSION_NAME);

                isSupported = yourVersionInfo.getBoolean(KEY_SUPPORTED);
                if (!yourVersionInfo.isNull(KEY_DEADLINE)) {
                    String deadlineAsString = yourVersionInfo.getString(KEY_DEADLINE);
                    deadline = DateFormatUtils.ISO_8601_EXTENDED_DATETIME_TIME_ZONE_FORMAT.parse(deadlineAsString);
                }
            } catch (Exception e) {
                Timber.tag(TAG).e(e);
                crashlytics.log(TAG + ": scheduleAppVersionChecking: " + e);
                return;
            }
            final Date deadlineValue = deadline;

            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(() -> {
                if (isDestroyed()) {
                    return;
                }

                // An unsupported version gets the forced dialog whatever the deadline. Otherwise
                // the non-forced dialog appears when the deadline is at most seven days ahead.
                // Example: a deadline three days out gives diff 259,200,000 ≤ 604,800,000, so it
                // shows, while ten days out gives 864,000,000 and nothing appears.
                if (!isSupported) {
                    new AppUpdateDialogFragment(true, currentVersion).show(getSupportFragmentManager(), "AppUpdateDialogFragment");
                } else if (deadlineValue != null) {
                    long currentTimeMillis = new Date().getTime();
                    long diff = deadlineValue.getTime() - currentTimeMillis;
                    if (diff <= FORCE_UPDATE_DATE_DIFFERENCE) {
                        new AppUpdateDialogFragment(false, currentVersion).show(getSupportFragmentManager(), "AppUpdateDialogFragment");
                    }
                }
            });
        });
    }

    @Override
    protected void onNewIntent(Intent i) {
        super.onNewIntent(i);

        // Kept as the activity's intent: onResume, which follows, handles it.
        setIntent(i);
    }

    /**
     * Sends synchronously on the calling thread. Failures are logged and not reported back to the
     * caller.
     */
    public void sendBugMessage(String email, String reportContent, String debugLogPath) {
        try {
            renvevikService.sendBugReport(email, reportContent, debugLogPath);
        } catch (Exception e) {
            Timber.tag(TAG).e(e);
            crashlytics.log(TAG + ": SendBugMessage: " + e);
        }
    }

    /**
     * Builds the role line from the roles in a fixed order, each label followed by a comma and a
     * space. The subtitle lists the children's first names, each wrapped in an HTML font tag with
     * a color from Utils.generateChildColorHTML.
     */
    private void setRoleText() {
        List<DB.PersonFields> childrenList = db.getUsersChildrenList();
        final StringBuilder roleText = new StringBuilder();
        final StringBuilder subtitle = new StringBuilder();
        HashMap<String, String> appConfigMap = db.getConfig();

        if (this.personRoles.contains("teacher")) {
            if (appConfigMap.containsKey(KEY_PAEDAGOGE_HACK)) {
                roleText.append(getString(R.string.role_paedagogue)).append(", ");
            } else {
                roleText.append(getString(R.string.role_teacher)).append(", ");
            }
        }

        if (this.personRoles.contains("administration")) {
            roleText.append(getString(R.string.role_management)).append(", ");
        }

        if (this.personRoles.contains("pto")) {
            roleText.append(getString(R.string.role_pto)).append(", ");
        }

        // For relatives, the parent label gets a dash after it, before the comma, so the trimmed
        // line ends with the dash. Example: teacher plus relative gives role_teacher, a comma,
        // then role_parent followed by a dash and a space.
        if (this.personRoles.contains("relative")) {
            roleText.append(getString(R.string.role_parent)).append(" - ").append(", ");
            for (DB.PersonFields student : childrenList) {
                String childName = student.firstName;

                crashlytics.log(TAG + ": Children: " + childName);

                String colorHex = Utils.generateChildColorHTML(childName);
                subtitle.append("<font color=\"#").append(colorHex).append("\">")
                        .append(childName).append("</font>, ");
            }
        }

        // Every non-empty builder ends in a comma and a space, so removing the last two characters
        // drops exactly that separator. An empty builder is left as it is, so a student-only user
        // gets an empty role line.
        if (roleText.length() > 2) { // Removing unnecessary comma and whitespace
            roleText.deleteCharAt(roleText.length() - 1);
            roleText.deleteCharAt(roleText.length() - 1);
        }

        if (subtitle.length() > 2) {
            subtitle.deleteCharAt(subtitle.length() - 1);
            subtitle.deleteCharAt(subtitle.length() - 1);
        }

        txtRole.setText(roleText.toString());
        // The subtitle is parsed as HTML so each child name keeps its color.
        txtSubtitle.setText(Html.fromHtml(subtitle.toString()));
    }

    /**
     * Runs the startup steps that need renvevikService. The version, connection, info form and
     * institution config checks move to their own threads. checkMaximumFileUploadSize and
     * checkForUpdateRefresh run on this thread.
     */
    @Override
    protected void serviceReady() {
        scheduleAppVersionChecking();
        checkConnection();
        checkMaximumFileUploadSize();
        checkInformationForm();
        checkForUpdateRefresh();
        updateInstitutionConfig();
    }

    private void checkMaximumFileUploadSize() {
        long maximumFileUploadSize = appConfig.getLong(KEY_MAX_UPLOAD_SIZE);
        // -1 means no limit is stored yet, and BACKGROUND_TASK_GET_MAX_UPLOAD_FILES_SIZE is
        // started to obtain it.
        if (maximumFileUploadSize == -1) {
            doDataSyncTask(RenvevikService.BACKGROUND_TASK_GET_MAX_UPLOAD_FILES_SIZE, null);
        }
    }

    private void checkConnection() {
        // The host test runs off the main thread. On failure the bar appears, waits 5,000 ms,
        // fades out over 400 ms and is set to GONE when the animation ends. A success changes
        // nothing.
        Executors.newSingleThreadExecutor().execute(() -> {
            boolean isConnected = renvevikService.testHostConnection();
            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(() -> {
                if (!isConnected) {
                    connectionErrorBar.setVisibility(View.VISIBLE);

                    Animation outAnimation = new AlphaAnimation(1.0f, 0.0f);
                    outAnimation.setStartOffset(5000);
                    outAnimation.setDuration(400);
                    outAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            connectionErrorBar.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });

                    connectionErrorBar.setAnimation(outAnimation);
                }
            });
        });
    }

    private void handleNavigationFromNotification(Intent intent) {
        // For a notification intent, the first true flag in this order wins: calendar, homework,
        // list, ptd. After them comes a message id other than -1, which opens the messages list
        // with a sync; the id itself is not used here. A notification intent with none of these
        // leaves the current screen unchanged.
        if (intent.getBooleanExtra("fromNotification", false)) {
            if (intent.getBooleanExtra("calendar", false)) {
                onOpenCalendar();
                return;
            }
            if (intent.getBooleanExtra("homework", false)) {
                onOpenHomework();
                return;
            }
            if (intent.getBooleanExtra("list", false)) {
                onOpenLists();
                return;
            }
            if (intent.getBooleanExtra("ptd", false)) {
                onOpenPTD();
                return;
            }
            if (intent.getLongExtra("openMessageWithId", -1) != -1) {
                onOpenMessagesList();
            }
        } else {
            // The first screen is installed only when no back stack entries exist, so an opened
            // detail screen is kept.
            if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                initFirstScreen();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        crashlytics.log(TAG + ": onResume. Activity is out of the background.");

        // Receivers are registered on every resume and unregistered in onPause, so results
        // broadcast while the activity is paused do not reach it.
        registerServiceBroadcastReceiver();
        registerDataUpdatedBroadcastReceiver();

        // Each intent is handled once, on the first resume after it came, so a later return keeps
        // the screen the user is on.
        if (getIntent() != handledIntent) {
            handledIntent = getIntent();
            handleNavigationFromNotification(getIntent());
        }
    }

    private void registerServiceBroadcastReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("at.renvevik.service.result");
        intentFilter.addCategory("at.renvevik.service");
        // Registered with LocalBroadcastManager, so only broadcasts sent through the same manager
        // inside this app's process can reach it.
        LocalBroadcastManager.getInstance(this).registerReceiver(serviceBroadcastReceiver, intentFilter);

    }

    private void registerDataUpdatedBroadcastReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("at.renvevik.update");
        intentFilter.addCategory("at.renvevik.db");
        LocalBroadcastManager.getInstance(this).registerReceiver(dataUpdatedBroadcastReceiver, intentFilter);
    }

    @Override
    protected void onPause() {
        // An IllegalArgumentException from the base onPause is logged and swallowed, so the
        // receivers below are still unregistered.
        try {
            super.onPause();
        } catch (IllegalArgumentException e) {
            Timber.tag(TAG).e(e);
            crashlytics.log(TAG + e.getMessage());
        }

        crashlytics.log(TAG + ": onPause. Activity go to background.");

        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(this);
        // Pairs with the registration in onResume.
        lbm.unregisterReceiver(this.serviceBroadcastReceiver);
        lbm.unregisterReceiver(this.dataUpdatedBroadcastReceiver);
    }

    /**
     * Top-level switch to the messages list. The back stack is cleared when allowed, the container
     * is replaced under MessagesListFragment.TAG, and the header is shown. sync false is used
     * right after a send, whose success path has already started BACKGROUND_TASK_SYNC_MESSAGES.
     */
    public void openMessagesList(boolean sync) {
        FragmentManager fm = getSupportFragmentManager();

        // The back stack is popped only while the manager is alive and its state not yet saved.
        // The replace is committed allowing state loss either way.
        if (!fm.isDestroyed() && !fm.isStateSaved()) {
            fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);// clear back stack
        }

        MessagesListFragment fragment = new MessagesListFragment();
        Bundle args = new Bundle();
        args.putString(KEY_CONTENT_URI, "at.renvevik.db.messages.all");
        args.putBoolean(KEY_SYNC, sync);
        fragment.setArguments(args);
        fm.beginTransaction().replace(R.id.container, fragment, MessagesListFragment.TAG).commitAllowingStateLoss();
        headerImageContainer.setVisibility(View.VISIBLE);

        crashlytics.log(TAG + ": User clicked 'Messages List' button, sync: " + sync);
    }

    @Override
    public void onOpenMessagesList() {
        openMessagesList(true);
    }

    /**
     * The message must exist in the database, because its isReminder flag and attachments are read
     * from it before the details screen opens.
     */
    @Override
    public void onOpenMessage(long messageId, String contentUriInbox) {
        MessageDetailsFragment fragment = new MessageDetailsFragment();
        DB.MessageFields messageFields = db.getMessageById(messageId);

        Bundle args = new Bundle();
        args.putLong("messageId", messageId);
        args.putBoolean("isReminder", messageFields.isReminder);
        fragment.setArguments(args);

        List<DB.AttachmentFields> attachments = messageFields.attachments;
        if (attachments != null && !attachments.isEmpty()) {
            for (DB.AttachmentFields attachmentFields : attachments) {
                // Fetch attachments whose file size is still unknown before opening the message.
                if (attachmentFields.fileSize == 0) {
                    AsyncTask<Void, Void, Void> asyncTask = new AsyncTask<Void, Void, Void>() {
                        @Override
                        protected Void doInBackground(Void... voids) {
                            try {
                                renvevikService.fetchAttachment(attachmentFields);
                            } catch (Exception e) {
                                Timber.tag(TAG).e(e);
                            }
                            return null;
                        }
                    }.execute();

                    // get() waits for each fetch before the next attachment is checked, so the
                    // calling thread stays blocked until every attachment of unknown size has been
                    // fetched. A fetch that throws is only logged inside the task, but a failure
                    // of get() itself is rethrown as a RuntimeException.
                    try {
                        asyncTask.get();
                    } catch (Exception e) {
                        Timber.tag(TAG).e(e);
                        throw new RuntimeException(e);
                    }
                }
            }
        }

        // The details screen is added over the list with a back stack entry, so back returns to
        // the list. The header is hidden while it is open.
        getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).addToBackStack(null).commitAllowingStateLoss();

        headerImageContainer.setVisibility(View.GONE);

        crashlytics.log(TAG + ": User opened message with ID: " + messageId);
    }

    /**
     * Staff roles are tried in the order administration, teacher, pto. A relative or student gets
     * null, and so does any exception.
     */
    @Override
    public List<Student> onLoadStudents(String query) {
        try {
            if (personRoles.contains("administration")) {
                return renvevikService.getStudentsOfAdministratedSchools(query);
            } else if (personRoles.contains("teacher")) {
                return renvevikService.getStudentsOfOwnClasses(query);
            } else if (personRoles.contains("pto")) {
                return renvevikService.getStudentsOfPTOedSchools(query);
            }
        } catch (Exception e) {
            Timber.tag(TAG).e(e);
        }
        return null;
    }

    @Override
    public void onOpenRecipientsList(RecipientsListFragment.RecipientsSelectedListener listener, ArrayList<CommunicationGroup> selectedGroups, ArrayList<Student> selectedStudents, ArrayList<Institution> selectedInstitutions, int recipientsFilter, boolean allowMultipleSelection, boolean allowMixed) {
        // The listener is used to communicate the selection back to the fragment that supplied it.
        RecipientsListFragment nextFragment = new RecipientsListFragment();
        nextFragment.setListener(listener);
        Bundle args = new Bundle();
        args.putSerializable("selectedGroups", selectedGroups);
        args.putSerializable("selectedStudents", selectedStudents);
        args.putSerializable("selectedInstitutions", selectedInstitutions);
        args.putBoolean("selectMultiple", allowMultipleSelection);
        args.putBoolean("showTabs", allowMixed);
        args.putInt("startMode", recipientsFilter);
        nextFragment.setArguments(args);

        getSupportFragmentManager().beginTransaction().add(R.id.container, nextFragment).addToBackStack(null).commitAllowingStateLoss();
    }

    /**
     * Same as the overload above, plus the selected_filter argument.
     */
    @Override
    public void onOpenRecipientsList(RecipientsListFragment.RecipientsSelectedListener listener, ArrayList<CommunicationGroup> selectedGroups, ArrayList<Student> selectedStudents, ArrayList<Institution> selectedInstitutions, int recipientsFilter, boolean allowMultipleSelection, boolean allowMixed, String selectedFilter) {

        RecipientsListFragment nextFragment = new RecipientsListFragment();
        nextFragment.setListener(listener);
        Bundle args = new Bundle();
        args.putSerializable("selectedGroups", selectedGroups);
        args.putSerializable("selectedStudents", selectedStudents);
        args.putSerializable("selectedInstitutions", selectedInstitutions);
        args.putBoolean("selectMultiple", allowMultipleSelection);
        args.putBoolean("showTabs", allowMixed);
        args.putInt("startMode", recipientsFilter);
        args.putString("selected_filter", selectedFilter);
        nextFragment.setArguments(args);

        getSupportFragmentManager().beginTransaction().add(R.id.container, nextFragment).addToBackStack(null).commitAllowingStateLoss();
    }


    /**
     * administration takes precedence, and teacher and pto both get getOwnClasses. Other roles get
     * null.
     */
    @Override
    public List<CommunicationGroup> onLoadOwnClasses() {
        try {
            if (personRoles.contains("administration")) {
                return renvevikService.getClassesOfAdministeredInstitutions();
            } else if (personRoles.contains("teacher") || personRoles.contains("pto")) {
                return renvevikService.getOwnClasses();
            }
        } catch (Exception e) {
            Timber.tag(TAG).e(e);
        }
        return null;
    }

    /**
     * Only administration and pto load institutions. Teachers and all other roles get null.
     */
    @Override
    public List<Institution> onLoadInstitutions() {
        try {
            if (personRoles.contains("administration")) {
                return renvevikService.getAdministeredInstitutions();
            } else if (personRoles.contains("pto")) {
                return renvevikService.getAssignedToInstitutions();
            }
        } catch (Exception e) {
            Timber.tag(TAG).e(e);
        }
        return null;
    }

    /**
     * Pops only the top back stack entry.
     */
    @Override
    public void businessFinished() {
        getSupportFragmentManager().popBackStack();
    }

    /**
     * The Bundle keys are the ones the service reads for this task: adult ids go under teachers
     * and the acknowledgement text under feedbackMode. putBoolean unboxes forStudent and
     * forRelative, so neither may be null. The outcome comes back through
     * serviceBroadcastReceiver.
     */
    @Override
    public void onSendMessage(ArrayList<Long> studentIds, ArrayList<Long> recipientGroupIds, ArrayList<Long> adultIds, ArrayList<Long> institutionIds, ArrayList<Long> ccIds, String subject, String text, boolean requestConfirmation, String ackText, File attachment, Boolean forStudent, Boolean forRelative) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("students", studentIds);
        bundle.putSerializable("groups", recipientGroupIds);
        bundle.putSerializable("teachers", adultIds);
        bundle.putSerializable("institutions", institutionIds);
        bundle.putSerializable("ccs", ccIds);
        bundle.putString("subject", subject);
        bundle.putString("details", text);
        bundle.putBoolean("acknowledgementRequested", requestConfirmation);
        bundle.putString("feedbackMode", ackText);
        bundle.putSerializable("attachment", attachment);
        bundle.putBoolean("message_for_student", forStudent);
        bundle.putBoolean("message_for_parent", forRelative);

        doDataSyncTask(RenvevikService.BACKGROUND_TASK_SEND_NORMAL_MESSAGES, bundle);
    }

    @Override
    public void onSendMessageMultipleAttachments(ArrayList<Long> studentIds, ArrayList<Long> recipientGroupIds, ArrayList<Long> adultIds, ArrayList<Long> institutionIds, ArrayList<Long> ccIds, String subject, String text, boolean requestConfirmation, String ackText, ArrayList<File> attachments, Boolean forStudent, Boolean forRelative) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("students", studentIds);
        bundle.putSerializable("groups", recipientGroupIds);
        bundle.putSerializable("teachers", adultIds);
        bundle.putSerializable("institutions", institutionIds);
        bundle.putSerializable("ccs", ccIds);
        bundle.putString("subject", subject);
        bundle.putString("details", text);
        bundle.putBoolean("acknowledgementRequested", requestConfirmation);
        bundle.putString("feedbackMode", ackText);
        // The same "attachment" key as the single-file send, but here it holds an ArrayList<File>.
        // BACKGROUND_TASK_SEND_NORMAL_MESSAGES_MULTIPLE tells the service which one to expect.
        bundle.putSerializable("attachment", attachments);
        bundle.putBoolean("message_for_student", forStudent);
        bundle.putBoolean("message_for_parent", forRelative);

        doDataSyncTask(RenvevikService.BACKGROUND_TASK_SEND_NORMAL_MESSAGES_MULTIPLE, bundle);
    }

    /**
     * The absence list opens at once without a sync. On success, the receiver starts the sync and
     * opens the list again. childId is stored as a Serializable, so a null id is allowed in the
     * Bundle.
     */
    @Override
    public void onSendAbsenceMessage(Long childId, String type, Date from, Date until, String comment, File attachment, boolean selfCreatedAbsence) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("childId", childId);
        bundle.putString("reason", type);
        bundle.putSerializable("date_from", from);
        bundle.putSerializable("date_to", until);
        bundle.putString("details", comment);
        bundle.putSerializable("attachment", attachment);
        bundle.putBoolean("selfCreatedAbsence", selfCreatedAbsence);

        doDataSyncTask(RenvevikService.BACKGROUND_TASK_SEND_ABSENCE_MESSAGE, bundle);
        openAbsenceList(false);
    }

    /**
     * Unlike the single-file variant, this method changes no screen. The absence list opens only
     * from the receiver's success branch.
     */
    @Override
    public void onSendAbsenceMessageMultipleAttachments(Long childId, String type, Date from, Date until, String comment, ArrayList<File> attachments, boolean selfCreatedAbsence) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("childId", childId);
        bundle.putString("reason", type);
        bundle.putSerializable("date_from", from);
        bundle.putSerializable("date_to", until);
        bundle.putString("details", comment);
        bundle.putSerializable("attachment", attachments);
        bundle.putBoolean("selfCreatedAbsence", selfCreatedAbsence);

        doDataSyncTask(RenvevikService.BACKGROUND_TASK_SEND_ABSENCE_MESSAGE_MULTIPLE, bundle);
    }

    /**
     * A failure returns null, which callers must tell apart from an empty result.
     */
    @Override
    public List<Adult> onLoadTeachers(String personQuery) {
        try {
            return renvevikService.getTeachersOfChildren(personQuery);
        } catch (Exception e) {
            Timber.tag(TAG).e(e);
        }
        return null;
    }

    @Override
    public List<Adult> onLoadAdminsAndTeachersPTO(String personQuery) {
        try {
            return renvevikService.getTeachersOrAdminsOfPTOedSchools(personQuery);
        } catch (Exception e) {
            Timber.tag(TAG).e(e);
        }
        return null;
    }


    @Override
    public void onOpenRelativeRecipientsList(RecipientsListFragment.RecipientsSelectedListener listener, ArrayList<Adult> selectedTeachers) {
        // The listener is used to communicate the selection back to the fragment that supplied it.
        RecipientsListFragment nextFragment = new RecipientsListFragment();
        nextFragment.setListener(listener);
        Bundle args = new Bundle();
        args.putSerializable("selectedAdults", selectedTeachers);
        args.putBoolean("selectMultiple", true);
        args.putBoolean("showTabs", false);
        // MODE_TEACHER_RECIPIENTS with a single tab and multiple selection, for picking adults.
        args.putInt("startMode", RecipientsListFragment.MODE_TEACHER_RECIPIENTS);
        nextFragment.setArguments(args);

        getSupportFragmentManager().beginTransaction().add(R.id.container, nextFragment).addToBackStack(null).commitAllowingStateLoss();
    }

    @Override
    public void onOpenCCsList(RecipientsListFragment.RecipientsSelectedListener listener, ArrayList<Adult> selectedTeachers) {
        RecipientsListFragment nextFragment = new RecipientsListFragment();
        nextFragment.setListener(listener);
        Bundle args = new Bundle();
        args.putSerializable("selectedAdults", selectedTeachers);
        args.putBoolean("selectMultiple", true);
        args.putBoolean("showTabs", false);
        // The same adult picker as above but with MODE_ADMINS_AND_TEACHERS_RECIPIENTS_PTO. It is
        // used for CC recipients.
        args.putInt("startMode", RecipientsListFragment.MODE_ADMINS_AND_TEACHERS_RECIPIENTS_PTO);
        nextFragment.setArguments(args);

        getSupportFragmentManager().beginTransaction().add(R.id.container, nextFragment).addToBackStack(null).commitAllowingStateLoss();
    }

    /**
     * Opens the messages list without a sync right away. On success, the receiver starts the sync
     * and opens the list again.
     */
    @Override
    public void onSendEmergencyMessage(ArrayList<Long> studentIds, String type, String text) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("students", studentIds);
        bundle.putString("reason", type);
        bundle.putString("details", text);

        doDataSyncTask(RenvevikService.BACKGROUND_TASK_SEND_EMERGENCY_MESSAGES, bundle);

        openMessagesList(false);
    }

    /**
     * The cast only changes the static element type. The same list object is passed to the
     * service.
     */
    @Override
    public List<Language> onLoadLanguagesOfStudentRelatives(List<? extends Student> students) {
        try {
            return renvevikService.getCommonLanguagesForStudentRelatives((List<Student>) students);
        } catch (Exception e) {
            Timber.tag(TAG).e(e);
            return null;
        }
    }

    @Override
    public List<Language> onLoadLanguagesOfStudentClassHeads(long studentId) {
        try {
            return renvevikService.getCommonLanguagesForStudentClassHeads(studentId);
        } catch (Exception e) {
            Timber.tag(TAG).e(e);
            return null;
        }
    }

    /**
     * Returns null on failure, so callers must handle a missing translation.
     */
    @Override
    public String translateString(String text) {
        try {
            return renvevikService.translateString(text);
        } catch (Exception e) {
            Timber.tag(TAG).e(e);
            return null;
        }
    }

    /**
     * A failure yields an empty list rather than null.
     */
    @Override
    public List<MessageTemplate> fetchMessageTemplates() {
        try {
            return renvevikService.fetchMessageTemplates();
        } catch (Exception e) {
            Timber.tag(TAG).e(e);
            return new ArrayList<>();
        }
    }

    @Override
    public boolean deleteMessageTemplate(Long id) {
        try {
            return renvevikService.deleteMessageTemplate(id);
        } catch (Exception e) {
            Timber.tag(TAG).e(e);
            return false;
        }
    }

    /**
     * A template name already in use stops creation: its id goes into existingId and false is
     * returned. The caller can then tell a duplicate (existingId set) from a failure. Example: if
     * the name belongs to template 42, existingId becomes 42 and nothing is created. An exception
     * also returns false but leaves existingId untouched.
     */
    @Override
    public boolean createMessageTemplate(String name, String subject, String details, AtomicLong existingId) {
        try {
            Long duplicateId = renvevikService.checkIfTemplateExists(name);
            if (duplicateId != null) {
                existingId.set(duplicateId);
                return false;
            } else {
                return renvevikService.createMessageTemplate(name, subject, details);
            }
        } catch (Exception e) {
            Timber.tag(TAG).e(e);
            return false;
        }
    }

    /**
     * force true skips the name check and updates directly. Otherwise any template that
     * checkIfTemplateExists finds under that name stops the update, and its id is reported through
     * existingTemplateId. force is unboxed, so it must not be null.
     */
    @Override
    public boolean updateMessageTemplate(Long id, String name, String subject, String details, AtomicLong existingTemplateId, Boolean force) {
        try {
            if (!force) {
                Long duplicateId = renvevikService.checkIfTemplateExists(name);
                if (duplicateId != null) {
                    existingTemplateId.set(duplicateId);
                    return false;
                }
            }
            return renvevikService.updateMessageTemplate(id, name, subject, details);
        } catch (Exception e) {
            Timber.tag(TAG).e(e);
            return false;
        }
    }

    // Load the available translation languages
    public List<LanguageItem> loadLanguageList() {
        try {
            return renvevikService.loadLanguageList();
        } catch (Exception e) {
            Timber.tag(TAG).e(e);
            return null;
        }
    }

    /**
     * Returns null on failure, like the other loaders.
     */
    public List<WebInstanceItem> loadWebInstancesList() {
        try {
            return renvevikService.loadWebInstances();
        } catch (Exception e) {
            Timber.tag(TAG).e(e);
            return null;
        }
    }

    public String getRedirectData() {
        try {
            return renvevikService.getRedirectData();
        } catch (Exception e) {
            Timber.tag(TAG).e(e);
            return null;
        }
    }

    /**
     * The new instance is stored before logout. The logout branch of serviceBroadcastReceiver
     * keeps these two keys, plus username and password, across appConfig.wipe() before it starts
     * the registration screen.
     */
    public void changeWebInstance(String url, String data) {
        appConfig.put("redirect_web_instance_url", url);
        appConfig.put("redirect_web_instance_data", data);

        forceLogout();
    }

    /**
     * false covers both a refused change and an exception.
     */
    public boolean changeTranslationLanguage(String language) {
        try {
            return renvevikService.changeTranslationLanguage(language);
        } catch (Exception e) {
            Timber.tag(TAG).e(e);
            return false;
        }
    }

    // Updates the user info and refreshes the top banner.
    public void refreshTopBanner() {
        // The user info is refreshed on a worker thread. The action bar is rebuilt on the main
        // thread whether or not the refresh succeeded, from whatever appConfig then holds.
        Executors.newSingleThreadExecutor().execute(() -> {
            boolean isSuccess = true;
            try {
                this.renvevikService.updateUserInfo();
            } catch (Exception e) {
                isSuccess = false;
                Timber.tag(TAG).e(e);
            }

            crashlytics.log(TAG + ": Refreshing top banner. Result: " + isSuccess);

            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(this::setupActionBar);
        });
    }

    /**
     * The ids string is passed through unchanged. Null is returned on failure.
     */
    @Override
    public CommGroupParticipantNumberResponse getContactsCounts(String ids) {
        try {
            return renvevikService.getCommGroupsRecipientsCounters(ids);
        } catch (Exception e) {
            Timber.tag(TAG).e(e);
            return null;
        }
    }

    private void openCalendar() {
        // Same top-level pattern as openMessagesList: clear the back stack when allowed, replace
        // the container with a tagged fragment, and show the header. The calendar always opens
        // with a sync.
        FragmentManager fm = getSupportFragmentManager();

        if (!fm.isDestroyed() && !fm.isStateSaved()) {
            fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);// clear back stack
        }

        CalendarEventsFragment fragment = new CalendarEventsFragment();
        Bundle args = new Bundle();
        args.putBoolean(KEY_SYNC, true);
        fragment.setArguments(args);

        fm.beginTransaction().replace(R.id.container, fragment, CalendarEventsFragment.TAG).commitAllowingStateLoss();

        headerImageContainer.setVisibility(View.VISIBLE);

        crashlytics.log(TAG + ": User clicked 'Calendar' button.");
    }

    private void openHomework() {
        FragmentManager fm = getSupportFragmentManager();

        if (!fm.isDestroyed() && !fm.isStateSaved()) {
            fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);// clear back stack
        }

        // HomeworkListFragment gets no arguments, so no sync flag is passed.
        fm.beginTransaction().replace(R.id.container, new HomeworkListFragment(), "HomeworkListFragment").commitAllowingStateLoss();

        headerImageContainer.setVisibility(View.VISIBLE);

        crashlytics.log(TAG + ": User clicked 'Homework List' button.");
    }

    private void openLists() {
        FragmentManager fm = getSupportFragmentManager();

        if (!fm.isDestroyed() && !fm.isStateSaved()) {
            fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);// clear back stack
        }

        fm.beginTransaction().replace(R.id.container, new ListsListFragment(), ListsListFragment.TAG).commitAllowingStateLoss();

        headerImageContainer.setVisibility(View.VISIBLE);

        crashlytics.log(TAG + ": User clicked 'Lists' button.");
    }

    private void openPTD() {
        FragmentManager fm = getSupportFragmentManager();

        if (!fm.isDestroyed() && !fm.isStateSaved()) {
            fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);// clear back stack
        }

        PTDFragment fragment = new PTDFragment();
        Bundle args = new Bundle();
        args.putBoolean(KEY_SYNC, true);
        fragment.setArguments(args);

        fm.beginTransaction().replace(R.id.container, fragment, "PTDFragment").commitAllowingStateLoss();

        headerImageContainer.setVisibility(View.VISIBLE);

        crashlytics.log(TAG + ": User clicked 'PTD' button, sync: true");
    }

    @Override
    public void onOpenCalendar() {
        openCalendar();
    }

    @Override
    public void onOpenHomework() {
        openHomework();
    }

    /**
     * Logout needs confirmation here. OK starts BACKGROUND_TASK_LOGOUT, whose result branch in
     * serviceBroadcastReceiver wipes the data and returns to registration. Cancel does nothing.
     */
    @Override
    public void onOpenLogout() {
        new AlertDialog.Builder(this)
                .setMessage(R.string.really_logout)
                .setTitle(R.string.menu_logout)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.ok, (dialog, which) -> doDataSyncTask(RenvevikService.BACKGROUND_TASK_LOGOUT, null))
                .create().show();
    }

    public void forceLogout() {
        // Skips the confirmation dialog. changeWebInstance calls it this way.
        doDataSyncTask(RenvevikService.BACKGROUND_TASK_LOGOUT, null);
    }

    @Override
    public void onOpenHelp() {
        // Help and settings are top-level screens that hide the header, unlike the list screens.
        // HelpFragment receives an empty Bundle.
        FragmentManager fm = getSupportFragmentManager();

        if (!fm.isDestroyed() && !fm.isStateSaved()) {
            fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);// clear back stack
        }

        HelpFragment fragment = new HelpFragment();

        Bundle args = new Bundle();
        fragment.setArguments(args);

        fm.beginTransaction().replace(R.id.container, fragment, "HelpFragment").commitAllowingStateLoss();

        headerImageContainer.setVisibility(View.GONE);

        crashlytics.log(TAG + ": User clicked 'Help' button.");
    }

    @Override
    public void onOpenLinks() {
        FragmentManager fm = getSupportFragmentManager();
        if (!fm.isDestroyed() && !fm.isStateSaved()) {
            fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);// clear back stack
        }

        fm.beginTransaction().replace(R.id.container, new RecommendationsFragment(), "RecommendationFragment").commitAllowingStateLoss();

        // Set headerImageContainer visible
        headerImageContainer.setVisibility(View.VISIBLE);

        crashlytics.log(TAG + ": User clicked 'Link List(Recommendations)' button");
    }

    @Override
    public void onOpenLists() {
        openLists();
    }

    @Override
    public void onOpenPTD() {
        openPTD();
    }

    @Override
    public void openImageInImageViewer(String attachment) {
        // A null file name is ignored. Otherwise the viewer is added over the current screen with
        // a back stack entry.
        if (attachment != null) {
            Bundle args = new Bundle();
            args.putString("filename", attachment);

            Fragment nextFragment = new ImageViewerFragment();
            nextFragment.setArguments(args);

            getSupportFragmentManager().beginTransaction().add(R.id.container, nextFragment).addToBackStack(null).commitAllowingStateLoss();
        }
    }

    /**
     * The three form openers add their fragment over the current screen with a back stack entry
     * and hide the header, so back returns to the screen below.
     */
    private void openNewEmergencyMessageForm() {
        getSupportFragmentManager().beginTransaction().add(R.id.container, new MessageEmergencyFormFragment()).addToBackStack(null).commitAllowingStateLoss();
        headerImageContainer.setVisibility(View.GONE);

        crashlytics.log(TAG + ": User clicked 'New emergency message' button");
    }

    private void openNewAbsenceMessageForm() {
        getSupportFragmentManager().beginTransaction().add(R.id.container, new MessageAbsenceFormFragment()).addToBackStack(null).commitAllowingStateLoss();
        headerImageContainer.setVisibility(View.GONE);

        crashlytics.log(TAG + ": User clicked 'New absence message' button");
    }

    private void openNewMessageForm() {
        getSupportFragmentManager().beginTransaction().add(R.id.container, new MessageFormFragment()).addToBackStack(null).commitAllowingStateLoss();
        headerImageContainer.setVisibility(View.GONE);

        crashlytics.log(TAG + ": User clicked 'New Message' button");
    }

    @Override
    public void onOpenMessageSelector() {
        // Staff roles are tested first, so a teacher who is also a relative takes the staff path.
        // Staff see the selector dialog only when the emergency module is enabled, and the plain
        // form otherwise. Relatives and students always get the plain form. Users with none of
        // these roles get nothing.
        if (this.personRoles.contains("teacher") || this.personRoles.contains("administration") || this.personRoles.contains("pto")) {
            if (this.db.getModules().contains(MODULE_EMERGENCY)) {
                openNewMessageSelectionDialog();
            } else {
                openNewMessageForm();
            }
        } else if (this.personRoles.contains("relative") || this.personRoles.contains("student")) {
            openNewMessageForm();
        }

    }

    private void openNewMessageSelectionDialog() {
        FragmentManager fm = getSupportFragmentManager();
        // A destroyed fragment manager cannot show the dialog, so the call is dropped.
        if (fm.isDestroyed()) {
            return;
        }

        NewMessageSelectorDialog dialog = new NewMessageSelectorDialog();
        // Routes each of the dialog's three choices to the matching form opener of this activity.
        dialog.setListener(new NewMessageSelectorDialog.Listener() {
            @Override
            public void onOpenNewMessageForm() {
                MainActivity.this.openNewMessageForm();
            }

            @Override
            public void onOpenNewEmergencyMessageForm() {
                MainActivity.this.openNewEmergencyMessageForm();
            }

            @Override
            public void onOpenNewAbsenceMessageForm() {
                MainActivity.this.openNewAbsenceMessageForm();
            }
        });
        dialog.show(fm, "NewMessageSelectorDialog");
    }

    @Override
    public void onOpenCreateAbsenceForm() {
        MessageAbsenceFormFragment nextFragment = new MessageAbsenceFormFragment();
        getSupportFragmentManager().beginTransaction().add(R.id.container, nextFragment).addToBackStack(null).commitAllowingStateLoss();
        headerImageContainer.setVisibility(View.GONE);
    }

    public RenvevikService getService() {
        return this.renvevikService;
    }

    @Override
    public void onOpenSearchMessages() {
        SearchMessagesFragment nextFragment = new SearchMessagesFragment();
        getSupportFragmentManager().beginTransaction().add(R.id.container, nextFragment, "SearchMessagesFragment").addToBackStack(null).commitAllowingStateLoss();
        headerImageContainer.setVisibility(View.GONE);
    }

    @Override
    public boolean deleteSelectedMessage(List<Long> messagesIds) {
        try {
            return renvevikService.deleteMessageList(messagesIds);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private void openAbsenceList(boolean sync) {
        // Same as openMessagesList, but it lists absences and uses the tag
        // MessagesListFragment.TAG_ABSENCE, so the two lists carry different tags.
        FragmentManager fm = getSupportFragmentManager();

        if (!fm.isDestroyed() && !fm.isStateSaved()) {
            fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);// clear back stack
        }

        MessagesListFragment fragment = new MessagesListFragment();
        Bundle args = new Bundle();
        args.putString(KEY_CONTENT_URI, "at.renvevik.db.absence.all");
        args.putBoolean(KEY_SYNC, sync);
        fragment.setArguments(args);
        fm.beginTransaction().replace(R.id.container, fragment, MessagesListFragment.TAG_ABSENCE).commitAllowingStateLoss();

        headerImageContainer.setVisibility(View.VISIBLE);

        crashlytics.log(TAG + ": User clicked 'Absence List' button, sync: " + sync);
    }

    @Override
    public void onOpenAbsenceList() {
        openAbsenceList(true);
    }

    /**
     * The start date goes out as whole seconds by integer division, so 90,500 ms becomes 90;
     * vonDate must not be null. The back stack entry is named CloseAbsenceFragment.
     */
    @Override
    public void openCloseAbsence(long messageId, Date minimumDate, Date vonDate) {
        Bundle bundle = new Bundle();
        bundle.putLong("messageId", messageId);
        bundle.putLong(MainActivity.KEY_VON_DATE, vonDate.getTime() / 1000);

        CloseAbsenceFragment nextFragment = new CloseAbsenceFragment();
        nextFragment.setArguments(bundle);

        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.container, nextFragment)
                .addToBackStack("CloseAbsenceFragment")
                .commitAllowingStateLoss();
    }

    @Override
    public void openPDFinPDFViewer(String path) {
        try {
            // The file is shared as a content URI from the FileProvider. Read permission is
            // granted explicitly to each package that can handle the intent, since setFlags leaves
            // only FLAG_ACTIVITY_NO_HISTORY on it. No viewer gives no_pdf_viewer. Any other
            // failure, such as a path outside the provider's roots, gives other_error_opening_pdf.
            Intent intent = new Intent(Intent.ACTION_VIEW);

            Uri photoURI = FileProvider.getUriForFile(this, FILE_PROVIDER_AUTHORITY, new File(path));

            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            intent.setDataAndType(photoURI, MIME_TYPE_APPLICATION_PDF);

            List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

            for (ResolveInfo resolveInfo : resInfoList) {
                grantUriPermission(resolveInfo.activityInfo.packageName, photoURI, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }

            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Timber.tag(TAG).e(e);
            Toast.makeText(this, R.string.no_pdf_viewer, Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            Timber.tag(TAG).e(e);
            Toast.makeText(this, R.string.other_error_opening_pdf, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void openDocument(String path, String mimeType) {
        // Works like openPDFinPDFViewer with the caller's MIME type, but catches only
        // ActivityNotFoundException. Other exceptions from getUriForFile or the grants reach the
        // caller.
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);

            Uri photoURI = FileProvider.getUriForFile(this, FILE_PROVIDER_AUTHORITY, new File(path));

            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            intent.setDataAndType(photoURI, mimeType);

            List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            for (ResolveInfo resolveInfo : resInfoList) {
                grantUriPermission(resolveInfo.activityInfo.packageName, photoURI, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }

            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            Toast.makeText(this, R.string.no_app_to_open_this_document, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onCreateNewHomework() {
        // Homework creation and calendar event creation open as forms over the current screen,
        // with the header hidden.
        getSupportFragmentManager().beginTransaction().add(R.id.container, new HomeworkCreationFragment()).addToBackStack(null).commitAllowingStateLoss();
        headerImageContainer.setVisibility(View.GONE);
    }

    @Override
    public void deleteMessage(long messageId) {
        Bundle bundle = new Bundle();
        bundle.putLong("messageId", messageId);

        doDataSyncTask(RenvevikService.BACKGROUND_TASK_DELETE_MESSAGE, bundle);
    }

    @Override
    public void onBackPressed() {
        FragmentManager fragmentManager = getSupportFragmentManager();

        // With entries on the back stack, back pops one and the header follows the last fragment
        // in the manager's list. Settings and contact editing hide it, and a BaseFragment decides
        // through getRequestedImageHeader. Any other fragment causes a ClassCastException, whose
        // handler shows the header.
        if (fragmentManager.getBackStackEntryCount() > 0) {
            super.onBackPressed();
            try {
                List<Fragment> fragments = getSupportFragmentManager().getFragments();
                Fragment fragment = fragments.get(fragments.size() - 1);
                if (fragment instanceof SettingsFragment || fragment instanceof EditContactDataFragment) {
                    headerImageContainer.setVisibility(View.GONE);
                    return;
                }
                boolean isHeaderImageRequested = ((BaseFragment) fragment).getRequestedImageHeader();
                if (isHeaderImageRequested) {
                    headerImageContainer.setVisibility(View.VISIBLE);
                } else {
                    headerImageContainer.setVisibility(View.GONE);
                }
            } catch (ClassCastException ex) {
                Timber.e("Failed cast fragment to BaseFragment in onBackPressed");
                headerImageContainer.setVisibility(View.VISIBLE);
            }
            return;
        }

        // At the root, back exits only within TIME_INTERVAL of the previous press. Otherwise a
        // toast asks for a second press and the time is stored. If the toast throws a
        // NullPointerException, back exits at once.
        if (onBackPressedTime + TIME_INTERVAL > System.currentTimeMillis()) {
            super.onBackPressed();
            return;
        } else
            try {
                Toast.makeText(getBaseContext(), R.string.press_back_again_to_exit, Toast.LENGTH_SHORT).show();
            } catch (NullPointerException e) {
                super.onBackPressed();
                return;
            }

        onBackPressedTime = System.currentTimeMillis();
    }

    @Override
    public void onOpenSettings() {
        // Settings replaces the container like the other top-level screens, but hides the header.
        FragmentManager fm = getSupportFragmentManager();
        if (!fm.isDestroyed() && !fm.isStateSaved()) {
            fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);// clear back stack
        }

        SettingsFragment fragment = new SettingsFragment();
        fm.beginTransaction().replace(R.id.container, fragment, "SettingsFragment").commitAllowingStateLoss();
        headerImageContainer.setVisibility(View.GONE);

        crashlytics.log(TAG + ": User clicked 'Settings' button.");
    }

    public void onChangeLanguageClicked(String languageCode) {
        // The new language is stored in appConfig before updateApplicationLocalization is given
        // that same appConfig.
        Localizer.Companion.setNewLanguage(languageCode, appConfig);
        Localizer.Companion.updateApplicationLocalization(appConfig, getBaseContext());
    }

    @Override
    public void onCreateNewCalendarEvent() {
        getSupportFragmentManager().beginTransaction().add(R.id.container, new CreateEventFragment()).addToBackStack(null).commitAllowingStateLoss();
        headerImageContainer.setVisibility(View.GONE);
    }

    /**
     * Opens details from search results. Unlike onOpenMessage, it reads nothing from the database,
     * fetches no attachments, passes no isReminder flag and leaves the header as it is.
     */
    @Override
    public void onResultMessageClick(long messageId) {
        MessageDetailsFragment fragment = new MessageDetailsFragment();

        Bundle args = new Bundle();
        args.putLong("messageId", messageId);
        fragment.setArguments(args);

        getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).addToBackStack(null).commitAllowingStateLoss();

        crashlytics.log(TAG + ": User opened message with ID: " + messageId + " from search");
    }

    @Override
    public void sendReminder(long messageId) {
        // The reminder is sent on a worker thread and the event is posted from the main thread, so
        // subscribers can update views. An exception counts as a false result.
        Executors.newSingleThreadExecutor().execute(() -> {
            boolean result = true;

            try {
                result = renvevikService.sendMessageReminder(messageId);
            } catch (Exception e) {
                Timber.tag(TAG).e(e);
                result = false;
            }

            crashlytics.log(TAG + ": User send a reminder for message " + messageId + ". Result: " + result);

            final boolean finalResult = result;
            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(() -> RenvevikApplication.bus.post(new MessageReminderSentEvent(finalResult)));
        });
    }
    @Subscribe
    public void onBrandingUpdatedEvent(RenvevikService.BrandingUpdatedEvent event) {
        // Just reload the entire pager adapter
        BrandingImagePagerAdapter adapter = new BrandingImagePagerAdapter(this);
        // notifyDataSetChanged makes the indicator redraw for the new adapter's page count.
        pagerImage.setAdapter(adapter);
        pageIndicatorImg.notifyDataSetChanged();
    }

    /**
     * The drawer's progress bar serves as the busy indicator. Nothing happens without a drawer
     * fragment.
     */
    @Override
    public void showIndicator() {
        if (mNavigationDrawerFragment != null) {
            mNavigationDrawerFragment.setProgressBarEnabled(true);
        }
    }

    @Override
    public void hideIndicator() {
        if (mNavigationDrawerFragment != null) {
            mNavigationDrawerFragment.setProgressBarEnabled(false);
        }
    }

    /**
     * Bus event posted for every feedback result. isSuccess returns the flag boxed.
     */
    public static class RespondedToSendFeedbackEvent {
        private final boolean isSuccess;

        public RespondedToSendFeedbackEvent(boolean isSuccess) {
            this.isSuccess = isSuccess;
        }

        public Boolean isSuccess() {
            return isSuccess;
        }
    }

    /**
     * Bus event posted only after a successful list option answer. Either position is -1 when the
     * result lacked it.
     */
    public static class RespondedToListOptionEvent {
        private final int itemPosition;
        private final int rowPosition;

        public RespondedToListOptionEvent(int itemPosition, int rowPosition) {
            this.itemPosition = itemPosition;
            this.rowPosition = rowPosition;
        }

        public int getItemPosition() {
            return this.itemPosition;
        }

        public int getRowPosition() {
            return this.rowPosition;
        }
    }


    /**
     * Bus event for password changes. The receiver posts only failures, with the service's
     * errorCode. The one-argument constructor sets errorCode to 0, and both fields are
     * package-private.
     */
    public static class PasswordChangedEvent {
        final boolean isSuccess;
        final int errorCode;

        public PasswordChangedEvent(boolean isSuccess) {
            this.isSuccess = isSuccess;
            this.errorCode = 0;
        }

        public PasswordChangedEvent(boolean isSuccess, int errorCode) {
            this.isSuccess = isSuccess;
            this.errorCode = errorCode;
        }
    }


    /**
     * Posted for every send result of the normal, absence and emergency send tasks (the
     * BACKGROUND_TASK_SEND_* ids), whether it succeeded or failed.
     */
    public static class MessageSendEvent {
        private final boolean isSuccess;

        public MessageSendEvent(boolean isSuccess) {
            this.isSuccess = isSuccess;
        }

        public boolean isSuccess() {
            return isSuccess;
        }
    }

    /**
     * Bus event with the outcome from sendReminder, true only when the service reported success.
     */
    public static class MessageReminderSentEvent {
        public final boolean result;

        public MessageReminderSentEvent(boolean result) {
            this.result = result;
        }
    }
}
