/*
 * Runs numbered background tasks for the app and offers blocking calls to the school server's JSON
 * API, all inside one Android Service. onStartCommand, or a bound client through LocalBinder,
 * hands a task id and a Bundle to runTask. runTask runs the matching request methods on a new
 * single-thread executor and sends the outcome as a local broadcast from the main thread. Each
 * request method opens its own HttpURLConnection through appConfig, using the shared sslContext,
 * and parses replies with the shared mapper; most of them respond to a 403 by calling
 * ensureLoggedIn and then calling themselves again if that succeeds. Results land in the DB, in
 * AppConfiguration keys, or as events posted on RenvevikApplication.bus from the main looper.
 * createService must run before any call because it sets context, appConfig, db, mapper and
 * sslContext, and detachService clears them again; personSelf, roles and modules cache server
 * answers until logout clears them.
 */
package at.renvevik.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.util.Pair;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import at.renvevik.R;
import at.renvevik.RenvevikApplication;
import at.renvevik.core.AppConfiguration;
import at.renvevik.db.DB;
import at.renvevik.model.Adult;
import at.renvevik.model.Attachment;
import at.renvevik.model.Branding;
import at.renvevik.model.BrandingImage;
import at.renvevik.model.BrandingImageSet;
import at.renvevik.model.CommGroupParticipantNumberResponse;
import at.renvevik.model.CommunicationGroup;
import at.renvevik.model.ConfigEntity;
import at.renvevik.model.Contact;
import at.renvevik.model.ContactEmail;
import at.renvevik.model.EmailCheckResponse;
import at.renvevik.model.Event;
import at.renvevik.model.HomeWork;
import at.renvevik.model.HomeWorkResponse;
import at.renvevik.model.InfoForm;
import at.renvevik.model.Institution;
import at.renvevik.model.KeyRegistrationResponse;
import at.renvevik.model.Language;
import at.renvevik.model.LanguageItem;
import at.renvevik.model.LinkList;
import at.renvevik.model.Message;
import at.renvevik.model.MessageTemplate;
import at.renvevik.model.PTD;
import at.renvevik.model.PasswordResetResponse;
import at.renvevik.model.Person;
import at.renvevik.model.Preference;
import at.renvevik.model.PushReceived;
import at.renvevik.model.Student;
import at.renvevik.model.StudentRegistrationErrorResponse;
import at.renvevik.model.Timeslot;
import at.renvevik.model.WebInstanceItem;
import at.renvevik.util.ServerConfig;
import at.renvevik.util.Utils;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;

import io.reactivex.rxjava3.core.Observable;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.SSLContext;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.net.util.Base64;
import org.apache.http.Consts;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * Runs numbered server tasks in the background. Each outcome is reported as a local broadcast with
 * category "at.renvevik.service", action "at.renvevik.service.result" and the original
 * taskId.
 */
/**
 * Blocking client for the school server's JSON API. Every call opens its own HttpURLConnection and
 * does network I/O on the calling thread, so none of these methods may run on the Android main
 * thread. Results are either returned or, for the create and editable-classes calls, posted on
 * RenvevikApplication.bus.
 */
@SuppressWarnings("WeakerAccess")
public class RenvevikService extends Service {

    /*todo check if the indications are actually used*/
    public final static String ACTION_RESULT = "at.renvevik.service.result";
    /**
     * The ACTION_ and INTENT_ constants pair up by topic. runTask tags each result with the
     * category and action of the result pair, and BroadcastingUploadProgressListener tags progress
     * with the upload pair. Both use string literals equal to these values, so a change here must
     * also be made there and in every receiver's intent filter.
     */
    public final static String ACTION_INDICATION = "at.renvevik.longrunning.indication.result";
    public final static String ACTION_UPLOAD_PROGRESS = "at.renvevik.upload.result";
    public static final String INTENT_CATEGORY = "at.renvevik.service";
    public static final String INTENT_INDICATION = "at.renvevik.longrunning.indication";
    public static final String INTENT_UPLOAD_PROGRESS = "at.renvevik.upload";

    /**
     * Selectors for getInstanceUrl, which maps them to the resource paths "person",
     * "registrations/<code>" and "person/<email>". Any other value produces an empty resource
     * path.
     */
    public static final int GET_INSTANCE_URL_FROM_CURRENT_USER = 1;
    public static final int GET_INSTANCE_URL_FROM_REGISTRATION_KEY_INFO = 2;
    public static final int GET_INSTANCE_URL_FROM_USERNAME = 3;

    /**
     * These ids are tested in the same if-chain in runTask as the BACKGROUND_TASK_ ids, so each
     * value must differ from every other task id in this class. 44 and 47 match none of the
     * others.
     */
    public static final int GET_CLASSES_FOR_CREATING_EVENT = 44;
    public static final int GET_MESSAGE_DETAILS = 47;

    /**
     * Bundle and intent extra keys shared with callers. runTask reads its extras through equal
     * string literals, not through these names, so renaming a value here alone does not change
     * what runTask reads.
     */
    public static final String KEY_PROGRESS = "progress";
    public static final String KEY_SUCCESS = "success";
    /**
     * Name of the boolean-like field that most server replies carry; the request methods look it
     * up by the same literal.
     */
    private static final String RESPONSE_KEY_SUCCESS = "success";
    public static final String KEY_STUDENT_ID = "studentId";
    public static final String KEY_CHILD_ID = "childId";
    public static final String KEY_FILE_NAME = "filename";
    public static final String KEY_ATTACHMENT = "attachment";
    public static final String KEY_USERNAME = "username";

    /*REST CONSTANTS*/

    //Feedback mode
    public static final String KEY_FEEDBACK_MODE = "feedbackMode";
    /**
     * KEY_FEEDBACK holds the text for BACKGROUND_TASK_GIVE_MESSAGE_FEEDBACK. KEY_REASON is the
     * absence reason for the absence tasks and the class name for emergency messages. KEY_DETAILS
     * is the body text for normal, absence and emergency messages.
     */
    public static final String KEY_FEEDBACK = "feedback";
    public static final String KEY_REASON = "reason";
    public static final String KEY_DETAILS = "details";



    /**
     * Field of a registration reply that names the account just created. registerPrimaryContact
     * and registerStudent return it as the second element of their Pair.
     */
    private static final String RESPONSE_KEY_USERNAME = "username";

    //Background task ids
    public static final int BACKGROUND_TASK_SYNC_MESSAGES = 1;
    /**
     * Task ids for runTask, compared one by one in its if-chain. The values only need to be unique
     * and are not contiguous; for example, 27 frees a time slot while 20 selects one.
     */
    public static final int BACKGROUND_TASK_SEND_GCM_ID = 2;
    public static final int BACKGROUND_TASK_SEND_NORMAL_MESSAGES = 3;
    public static final int BACKGROUND_TASK_SEND_ABSENCE_MESSAGE = 4;
    public static final int BACKGROUND_TASK_SEND_EMERGENCY_MESSAGES = 5;
    public static final int BACKGROUND_TASK_MARK_MESSAGE_READ = 6;
    public static final int BACKGROUND_TASK_MARK_MESSAGE_ACKNOWLEDGE = 7;
    public static final int BACKGROUND_TASK_GIVE_MESSAGE_FEEDBACK = 8;
    public static final int BACKGROUND_TASK_CLOSE_ABSENCE = 9;
    public static final int BACKGROUND_TASK_SYNC_CALENDAR = 10;
    public static final int BACKGROUND_TASK_CHANGE_PASSWORD = 11;
    public static final int BACKGROUND_TASK_DELETE_MESSAGE = 12;
    public static final int BACKGROUND_TASK_SYNC_LINKS = 13;
    public static final int BACKGROUND_TASK_REPORT_OPENED_LINK = 14;
    public static final int BACKGROUND_TASK_SYNC_HOMEWORK = 15;
    public static final int BACKGROUND_TASK_RESPOND_TO_HOMEWORK = 16;
    public static final int BACKGROUND_TASK_SYNC_LISTS = 17;
    public static final int BACKGROUND_TASK_RESPOND_TO_LIST_OPTION = 18;
    public static final int BACKGROUND_TASK_SYNC_PTD = 19;
    public static final int BACKGROUND_TASK_SELECT_TIMESLOT = 20;
    public static final int BACKGROUND_TASK_FREE_TIMESLOT = 27;
    public static final int BACKGROUND_TASK_GET_BRANDING = 22;
    public static final int BACKGROUND_TASK_LOGOUT = 23;
    public static final int BACKGROUND_TASK_PAGINATE_MESSAGES = 26;
    /**
     * The _MULTIPLE variants read a List<File> under "attachment" instead of a single File, and
     * pass every uploaded id to the list overload of the send call. The absence variant also
     * switches to the api/message/sickleave2 endpoint.
     */
    public static final int BACKGROUND_TASK_SEND_NORMAL_MESSAGES_MULTIPLE = 333;
    public static final int BACKGROUND_TASK_SEND_ABSENCE_MESSAGE_MULTIPLE = 444;
    public final static int BACKGROUND_TASK_SELECT_TIMESLOT_HACK = 2000;
    public final static int BACKGROUND_TASK_FREE_TIMESLOT_HACK = 2700;
    /**
     * Fetches the server's upload size limit and stores it in appConfig under
     * "max_file_upload_size". The broadcast reports success whenever no exception escapes.
     */
    public final static int BACKGROUND_TASK_GET_MAX_UPLOAD_FILES_SIZE = 30;
    /**
     * Marks a reminder as read through api/messages/readReminders/<id>. Unlike the message read
     * task, it does not refresh the local message afterwards.
     */
    public final  static int BACKGROUND_TASK_MARK_REMINDER_READ = 32;

    /**
     * Creation tasks report twice. runTask's broadcast carries success, and createNewCalendarEvent
     * and createNewHomework also post CreateNewEventResultEvent or CreateHomeworkResultEvent on
     * RenvevikApplication.bus.
     */
    public static final int CREATE_NEW_CALENDAR_EVENT = 45;
    public static final int CREATE_NEW_HOMEWORK = 46;

    /**
     * Recipient keys for normal messages. Each value must be an ArrayList<Long> stored with
     * putSerializable, because runTask casts getSerializable to ArrayList<Long> and turns every
     * list into a Long[].
     */
    public static final String KEY_INSTITUTIONS = "institutions";
    public static final String KEY_GROUPS = "groups";
    public static final String KEY_TEACHERS = "teachers";
    public static final String KEY_MESSAGE_TYPES = "messageTypes";
    public static final String KEY_CCS = "ccs";
    /**
     * Final end of an absence, in seconds. runTask multiplies it by 1000 before building the Date,
     * so 60 becomes 60000 ms. A missing value gives 0, the epoch.
     */
    public static final String KEY_FINAL_BIS = "finalBis";
    /**
     * Calendar event keys read by createNewCalendarEvent. The start and end strings are forwarded
     * to the server unchanged.
     */
    public static final String KEY_EVENT_TITLE = "event_title";
    public static final String KEY_EVENT_START = "event_start";
    public static final String KEY_EVENT_END = "event_end";
    /**
     * When absent, both flags default to true in createNewCalendarEvent, as does
     * KEY_IS_NEED_TO_SEND_NOTIFICATIONS.
     */
    public static final String KEY_IS_EVENT_ALL_DAY = "is_all_day_event";
    public static final String KEY_IS_DAY_OFF_EVENT = "is_day_off_event";

    /**
     * Parent-teacher day identifiers for the time slot tasks. They fill the three %d places of the
     * TIME_SLOT_ formats in this order.
     */
    public static final String KEY_PTD_ID = "ptdId";
    public static final String KEY_PTD_TEACHER_ID = "ptdTeacherId";
    public static final String KEY_TIME_SLOT_ID = "timeslotId";
    public static final String KEY_EXCUSED = "excused";
    /**
     * A serialized Timeslot. selectTimeSlot posts it back in a TimeSlotUpdatedEvent when the
     * server returns no slots or the request fails, so listeners can restore the earlier state.
     */
    public static final String KEY_TIME_SLOT_PREVIOUS = "timeSlotPrevious";

    /**
     * List response keys. listId, optionId and studentId form the path
     * api/lists/respond/<list>/<option>/<student>, and each defaults to -1 when absent.
     */
    public static final String KEY_OPTION_ID = "optionId";
    public static final String KEY_LIST_ID = "listId";
    /**
     * A long[] of communication group ids, read with getLongArray for a new calendar event.
     */
    public static final String KEY_CLASSES_IDS = "classes_ids";
    /**
     * Forwarded as the selfCreatedAbsence field of the absence form; defaults to false.
     */
    public static final String KEY_SELF_CREATED_ABSENCE = "selfCreatedAbsence";

    /**
     * appConfig key that getSelf fills with the number of headed communication groups, only when
     * the user parses as an Adult.
     */
    public static final String KEY_HEADED_GROUPS_SIZE = "headed_comm_groups_size";

    /**
     * Sent as acknowledgementRequested in the normal message body; false when absent.
     */
    public static final String KEY_ACKNOWLEDGEMENT_REQUESTED = "acknowledgementRequested";
    public static final String KEY_SHOW_INDICATOR = "showIndicator";

    //HOMEWORK BACKEND DATA
    public static final String KEY_HOMEWORK_MESSAGE = "message";
    /**
     * Homework creation keys read by createNewHomework. class_id defaults to 0 and
     * is_confirmation_needed to false.
     */
    public static final String KEY_HOMEWORK_CLASS_ID = "class_id";
    public static final String KEY_HOMEWORK_EVENT_DUE = "event_due";
    public static final String KEY_HOMEWORK_IS_CONFIRMATION_NEEDED = "is_confirmation_needed";
    /**
     * An ArrayList<File>. Every file is uploaded first, and the homework is created only if every
     * upload returned an attachment.
     */
    public static final String KEY_HOMEWORK_ATTACHMENTS = "attachments";

    /**
     * Absence range as java.util.Date values stored with putSerializable, sent as the von and bis
     * fields.
     */
    public static final String KEY_DATE_FROM = "date_from";
    public static final String KEY_DATE_TO = "date_to";
    /**
     * Selects the branch in runTask and is copied into the result broadcast, so receivers can
     * match a result to its request.
     */
    public static final String KEY_TASK_ID = "taskId";
    /**
     * When true, onStartCommand creates the notification channel and calls startForeground before
     * running the task.
     */
    public static final String KEY_IS_BACKGROUND = "is_app_in_background";
    /**
     * Message type mark for the sync and paging tasks. It is lowercased into appConfig keys, so
     * "MSE" uses the key suffix "mse".
     */
    public static final String KEY_MESSAGES_TYPES = "messages_types";

    /**
     * Booleans forwarded as messageForParent and messageForStudent in the normal message body;
     * both default to false.
     */
    public static final String KEY_MESSAGE_FOR_PARENT = "message_for_parent";
    public static final String KEY_MESSAGE_FOR_STUDENT = "message_for_student";

    /**
     * Page size for message paging. On a first sync with 25 new ids, 10 are fetched and 15 stored.
     * Each paging task then takes 10, leaving 5, and the next one takes those 5 and stores an
     * empty list.
     */
    public static final int MESSAGES_PER_PAGE = 10;
    public final static String KEY_IS_REMINDER = "isReminder";

    //TODO based on the Message Unread Filters option we should change this number
    private static final int DEFAULT_LIMIT_VALUE = 1;


    /**
     * linkId selects the link in api/linklist/openedLink/<id>. The task echoes KEY_URL back so the
     * receiver still has the address to open.
     */
    public static final String KEY_LINK_ID = "linkId";
    public final static String KEY_MESSAGE_ID = "messageId";
    public final static String KEY_IS_NEED_TO_SEND_NOTIFICATIONS = "is_notifications_needed";
    /**
     * Under this key runTask puts the caught exception itself, as a Serializable extra, next to
     * success false.
     */
    public final static String KEY_EXCEPTION = "exception";
    /**
     * These keys carry ServerResponse.errorMessage and errorCode to the receiver for failed sends,
     * password changes and upload errors.
     */
    public final static String KEY_ERROR_MESSAGE = "errorMessage";
    public final static String KEY_ERROR_CODE = "errorCode";

    /**
     * API paths are relative and are passed to appConfig.createServerConnection. Ids are appended
     * after the trailing slash; for example, api/message/read/ plus 42 becomes
     * api/message/read/42.
     */
    private static final String API_MESSAGE_TEMPLATE = "api/message_template/";

    private static final String API_MESSAGE_MARK_AS_READ = "api/message/read/";
    /**
     * Reminder paths use the plural api/messages prefix, unlike the single-message paths above.
     */
    private static final String API_MESSAGE_REMINDER_MARK_AS_READ = "api/messages/readReminders/";
    private static final String API_SEND_MESSAGE_REMINDER = "api/messages/createReminder/";

    /*LINKLIST*/
    private static final String API_GET_ALL_LINKS = "api/linklist/getAll";
    /**
     * The link id follows the slash; reportOpenedLink sends a PUT to this path.
     */
    private static final String API_OPEN_LINK = "api/linklist/openedLink/";

    //Get the the Homework in Parent Role
    private static final String API_GET_PARENT_HOMEWORK = "api/homework/getParentOrStudent";
    //Get the the Homework in Teacher Role
    private static final String API_GET_TEACHER_HOMEWORK = "api/homework/getTeacher";
    //Respond to the specified Homework
    private static final String API_RESPOND_TO_HOMEWORK = "api/homework/respond/";
    //Send/create a Homework
    private static final String API_CREATE_HOMEWORK = "/api/homework/new";

    /*LISTS*/
    //Get the the Lists in Parent Role
    private static final String API_GET_PARENT_LISTS = "api/lists/getParentOrStudent";
    //Get the the Lists in Teacher Role
    private static final String API_GET_TEACHER_LISTS = "api/lists/getTeacher";
    //Respond to the specified List
    private static final String API_RESPOND_TO_LIST_OPTION = "api/lists/respond/";

    /*SESSION*/
    //Get the Session
    private static final String API_USER = "api/session/user";
    //GCM device token
    private static final String API_REGISTRATION_TOKEN = "api/mir_manager/merge_device_token";
    //Check if username/email exists
    private static final String API_CHECK_EMAIL_FOR_EXISTENCE = "api/person/check_email";
    //PUSH RECEIVED
    private static final String API_PUSH_RECEIVED = "api/session/pushReceived";

    // Get the data necessary for the app branding
    private static final String API_GET_BRANDING = "api/session/branding";

    //Get all available translation language
    private static final String API_GET_LANGUAGE_LIST = "api/session/languages";
    // API Get Available roles
    private static final String API_GET_ROLES = "api/session/roles";
    // API Get available modules
    private static final String API_GET_MODULES = "api/session/modules";
    // API Get terms of use URL
    private static final String API_GET_TERMS_OF_USE_URL = "api/session/terms_of_use";
    //API Send Language change request
    private static final String API_CHANGE_LANG_UNDERSTOOD = "api/session/changeLanguagesUnderstood";
    /**
     * Classes the user heads or teaches, read by getOwnClasses.
     */
    private static final String API_GET_OWN_CLASSES = "api/person/headedAndTaughtClasses";
    /**
     * Institution configuration entries, read by getInstitutionConfig.
     */
    private static final String API_GET_INSTITUTION_CONFIG = "api/institution/get_configs";

    /**
     * With studentId 42 this gives {"studentId": "42"}, so the number is sent as a JSON string.
     * selectTimeSlot builds the same body from an equal literal.
     */
    private static final String JSON_BODY_STUDENT_ID_STRING_FORMAT = "{\"studentId\": \"%d\"}";

    /* STUDENT REGISTRATION */
    //Get registration info
    private static final String API_GET_REGISTRATION_STUDENT = "api/registration_code/student/";
    /**
     * Registration code lookups. The URL-encoded code is appended, and the parent and student
     * variants set the adult flag of the parsed reply differently.
     */
    private static final String API_GET_REGISTRATION_PARENT = "api/registration_code/parent/";
    //Post registration info and password
    private static final String API_REGISTER_STUDENT = "api/student";
    //Person searches
    private static final String API_SEARCH_STUDENT_OF_SCHOOL = "api/person/searchStudentsOfAdministratedSchools?q=";
    /**
     * Search paths end in "?q=", so callers append the URL-encoded query directly.
     */
    private static final String API_SEARCH_STUDENT_OWN_CLASS = "api/person/searchStudentsOfOwnClasses?q=";
    private static final String API_SEARCH_STUDENT_OF_PTO_SCHOOL = "api/person/searchStudentsOfPTOedSchools?q=";
    private static final String API_SEARCH_TEACHERS_OR_ADMINS_OF_PTO_SCHOOL = "api/person/searchTeachersOrAdminsOfPTOedSchools?q=";
    private static final String API_SEARCH_TEACHERS_OF_CHILDREN = "api/person/searchTeachersOfChildren?q=";
    /**
     * PUT targets for linking a child and for registering a primary contact; both take a JSON form
     * body.
     */
    private static final String API_ASSIGN_CHILD = "api/person/assignChild";
    private static final String API_REGISTER_PRIMARY_CONTACT_2 = "api/person/registerPrimaryContact2";
    /**
     * Per-student language lookups. The student id is appended, and the returned names are
     * translated through translateString.
     */
    private static final String API_GET_LANGUAGES_FOR_STUDENT_RELATIVES = "api/person/languagesForStudentRelatives/";
    private static final String API_GET_LANGUAGES_FOR_STUDENT_CLASS_HEAD = "api/person/languagesForStudentClassHead/";

    //Default authorization credential
    private static final String DEFAULT_AUTH_CREDENTIALS = "android:secret";

    //Message transmit
    //Absence Message : multipleAttachments
    private static final String API_MESSAGE_MULTIPLE_ATTACHMENTS_ABSENCE = "api/message/sickleave2";
    //Normal message : Attachment, recipientMail and reason
    private static final String API_MESSAGE_NORMAL_4 = "api/message/normal4";
    //Normal or multiple
    private static final String API_MESSAGE_MULTIPLE_ATTACHMENTS_NORMAL = "api/message/normal4";
    //Sick message
    private static final String API_MESSAGE_SICK_LEAVE = "api/message/sickleave";
    //Emergency message
    private static final String API_MESSAGE_EMERGENCY = "api/message/emergency";
    //API getMessageTemplates
    private static final String API_FETCH_MESSAGE_TEMPLATES = "api/message_template";
    //API get message_template search
    private static final String API_MESSAGE_TEMPLATE_CHECK_IF_EXISTS = "api/message_template/searchers";
    //Message deletion
    private static final String API_MESSAGE_DELETE = "api/message/delete/";
    // Multiple message deletion
    private static final String API_MESSAGE_LIST_DELETE = "api/messages/deleteMultipleMessages";
    //Log out from current session
    private final static String API_LOGOUT = "api/session/logout/";
    /**
     * get_single is posted with the message id appended and returns one GetMessageDetailsResult.
     * get_list takes a JSON array of ids and returns a list.
     */
    private static final String API_GET_MESSAGE_DETAILS = "api/message/get_single/";
    private static final String API_GET_MESSAGE_LIST = "api/message/get_list";
    /**
     * Search route taking the query, then the notRead flag, then the notConfirmed flag. "math
     * test", true and false give api/message/list/ME/0/10/math%20test/true/false.
     */
    private static final String API_SEARCH_MESSAGES = "api/message/list/ME/0/10/%s/%s/%s";
    /**
     * Person-scoped lookups of institutions and their classes, each read as a JSON list.
     */
    private static final String API_GET_ADMINISTRATED_INSTITUTIONS = "api/person/getAdministeredInstitutions";
    private static final String API_GET_ASSIGNED_TO_INSTITUTIONS = "api/person/getAssignedToInstitutions";
    private static final String API_GET_CLASSES_OF_ADMINISTRATED_INSTITUTIONS = "api/person/getClassesOfAdministeredInstitutions";

    //Get message IDS
    private static final String API_MESSAGES_IDS = "api/messages/ids/";
    /**
     * The message ids lookup takes <type>/<timestamp> after the slash; api/ptds lists the
     * parent-teacher days.
     */
    private static final String API_PTD_GET = "api/ptds";
    //Mark Message as acknowledged
    private static final String API_MESSAGE_MARK_AS_ACKNOWLEDGED = "api/message/acknowledge/";
    /**
     * Editable groups of one institution; getClassesForCreatingEvent appends the stored
     * first_institution_id.
     */
    private static final String API_GET_CLASSES_FOR_CREATING_EVENT = "api/institution/getEditableCommunicationGroups/";

    //Add Feedback
    private static final String API_MESSAGE_GIVE_FEEDBACK = "api/message/feedback/";
    /**
     * Closing an absence is a POST of CloseAbsenceForm with no id in the path; the message id
     * travels in the body.
     */
    private static final String API_MESSAGE_CLOSE_ABSENCE = "api/message/closeabsence";

    private static final String API_GET_HEADED_CLASSES = "api/person/headedClasses";
    /**
     * The maximum upload size route returns a bare JSON number. upload_several takes a multipart
     * body and returns a list of attachments.
     */
    private static final String API_GET_UPLOAD_MAX_SIZE = "api/attachment/maximum_file_size";
    private static final String API_UPLOAD_SEVERAL_FILES = "api/attachment/upload_several";

    /**
     * The text to translate is URL-encoded and appended after q=.
     */
    private static final String API_TRANSLATE_STRING = "api/translation/translate?q=";
    private static final String API_CREATE_CALENDAR_EVENT = "api/calendar/createInstitutionEvent";
    /**
     * testloggedin answers 200 only for a live session, which testLoggedIn turns into true.
     */
    private static final String API_TEST_LOGGED_IN = "api/session/testloggedin";
    /**
     * Session login that takes a JSON body; its reply can ask the client to move to another
     * instance.
     */
    private static final String API_LOGIN = "api/session/login";
    /**
     * Attachment download path; the attachment id is appended.
     */
    private static final String API_GET_ATTACHMENT = "api/attachment/get/";
    //Calendar holiday API
    private static final String API_CALENDAR_GET_HOLIDAYS = "api/calendar/getHolidays/";
    //Calendar institution events API
    private static final String API_CALENDAR_GET_INSTITUTION_EVENTS = "api/calendar/getInstitutionEvents/";


    /**
     * The email address is appended to the reset path. changePassword posts a ChangePasswordForm.
     */
    private final static String API_RESET_PASSWORD = "api/session/requestPasswordReset/";
    private final static String API_CHANGE_PASSWORD = "api/session/changePassword";

    /**
     * Version check route. checkVersion appends the app's versionName and builds the full URL
     * itself through createServerURL.
     */
    private final static String API_ANDROID_VERSION = "app/android/";
    /**
     * Bug reports are multipart posts that hold the database file and a log file.
     */
    private final static String API_BUG_REPORTS = "api/bug_reports";



    /**
     * Participant counters take the caller's comm group id string, appended as given.
     */
    private static final String API_GET_COMM_GROUPS_RECIPIENTS_COUNTERS = "api/commgroup/getCommGroupParticipantsNumber/";
    /**
     * Both routes are turned into full URLs by createServerURL instead of going through
     * createServerConnection. Images are fetched as file/<name>.
     */
    private static final String API_GET_INFO_FORM = "information/get";
    private static final String API_GET_INFO_FORM_IMG = "file";




    /**
     * Instance list, read as a list of WebInstanceItem entries.
     */
    private final static String API_GET_INSTANCE_LIST = "api/mir_manager/get_instances";





    private static final String KEY_PLATFORM = "platform";
    private static final String KEY_PLATFORM_VERSION = "platform_version";
    /**
     * versionName and versionCode joined by a dash; for example, "3.1.0" and 310 give "3.1.0-310".
     * createService builds platformVersion from an equal literal.
     */
    private static final String PLATFORM_VERSION_STRING_FORMAT = "%s-%d";
    private static final String KEY_API_LEVEL = "apiLevel";
    /**
     * Institution config entry read by synchronizeCalendar. Holidays are loaded unless its value
     * is exactly "false".
     */
    private static final String KEY_ENABLE_HOLIDAY_CALENDAR = "enable_holiday_calendar";
    private static final String KEY_INSTANCE = "instance";
    /**
     * Multipart part names that sendBugReport uses for the database file and the log file.
     */
    private static final String KEY_DATABASE = "database";
    /**
     * appConfig key holding the lowest institution id among the user's institutions. getSelf sets
     * it, and calendar events and editable groups use it.
     */
    private static final String KEY_FIRST_INSTITUTION_ID = "first_institution_id";
    //Translation KEYS
    private static final String KEY_DATA = "data";
    /**
     * Translation replies are read at data.translations[0].translatedText.
     */
    private static final String KEY_TRANSLATIONS = "translations";
    private static final String KEY_TRANSLATED_TEXT = "translatedText";

    /**
     * Header name used for the Basic client credentials in the token request and for the Bearer
     * token in instance lookups.
     */
    private static final String KEY_AUTHORIZATION = "Authorization";


    private static final String KEY_TEXT = "text";
    private static final String KEY_NAME = "name";
    private static final String KEY_LOCATION = "location";
    private static final String KEY_REDIRECT_URL = "redirectURL";
    /**
     * Optional multipart text parts of a bug report; each is added only when non-blank.
     */
    private static final String KEY_RECIPIENT_EMAIL = "recipientMail";
    private static final String KEY_FILTERS = "filters";
    /**
     * Prefix of the appConfig key that holds the ids still to be paged, as JSON. The lowercased
     * message type completes the key.
     */
    private static final String KEY_MESSAGES_IDS = "messages_ids_";
    private static final String KEY_LOG_FILE = "logFile";

    /* From File Uploader */
    public static final String KEY_CONTENT_LENGTH = "Content-Length";
    /**
     * Header names reused by the request methods. Content-Length is set explicitly where a body is
     * prepared as bytes beforehand.
     */
    public static final String KEY_PROPERTY_ACCEPT = "Accept";
    public static final String KEY_PROPERTY_CONTENT_TYPE = "Content-Type";
    /* End From File Uploader */

    private static final int MAX_BUFFER_SIZE = 1024 * 8;

    /**
     * Multipart framing: each part opens with "--*****" plus CRLF, and the body closes with
     * "--*****--" plus CRLF. The boundary must equal the one named in the Content-Type header.
     */
    private static final String BOUNDARY = "*****";
    private static final String DOUBLE_DASH = "--";
    private static final String NEW_LINE = "\r\n";

    /*BRANDING CONSTANTS*/
    private static final String BRANDING_BASE_URL = "/renvevik-efb759645a77b127496a497bdfe88f363d8cd24c" ;

    /**
     * Subfolders of files/branding, one per role. synchronizeHeaderImageBranding fills each with
     * that role's header images.
     */
    public static final String FOLDER_STUDENT = "header_student";
    public static final String FOLDER_TEACHER = "header_teacher";
    public static final String FOLDER_PTO = "header_pto";
    public static final String FOLDER_PARENT = "header_parent";
    public static final String FOLDER_ADMINISTRATION = "header_administration";
    /**
     * Root folder under the app's files directory for the small logo and the header folders.
     */
    public static final String FOLDER_BRANDING = "branding";
    /**
     * Small logo files are named logoSmall_<attachment id>.<ext>. The id in the name tells
     * synchronizeBranding whether the current logo is already on disk.
     */
    private static final String PREFIX_LOGO_SMALL = "logoSmall_";
    /**
     * getSelf stores each user preference in appConfig under this prefix plus the preference key.
     */
    private static final String PREFIX_RENVEVIK = "schoolupdate_";
    /**
     * Resource path for the current user's instance lookup.
     */
    private static final String PREFIX_PERSON = "person";
    public static final String SSL_CONTEXT_INSTANCE = "TLS";
    /**
     * Resources starting with this prefix are requested with the v3 Accept header in
     * getInstanceUrlWithResource.
     */
    private static final String PREFIX_REGISTRATIONS = "registrations/";

    /**
     * With ptd 5, teacher info 7 and slot 9, the take format gives
     * api/ptds/5/teachers_infos/7/time_slots/9/take. The calls format with Locale.US so the digits
     * stay ASCII.
     */
    private static final String TIME_SLOT_BASE_STRING_FORMAT = "api/ptds/%d/teachers_infos/%d/time_slots/%d";
    private static final String TIME_SLOT_TAKE_STRING_FORMAT = "api/ptds/%d/teachers_infos/%d/time_slots/%d/take";
    private static final String TIME_SLOT_FREE_STRING_FORMAT = "api/ptds/%d/teachers_infos/%d/time_slots/%d/free";;

    /**
     * Used when login follows an instance redirect: an https scheme turns SSL on, and a URL
     * without a port gets 443 for https or 80 otherwise.
     */
    private static final String SCHEME_HTTPS = "https";
    private static final String PORT_FOR_HTTPS = "443";
    private static final String PORT_FOR_HTTP = "80";

    /**
     * OAuth token path and grant types for authenticate. The password grant sends the username and
     * password; the refresh_token grant sends the stored refresh token.
     */
    private static final String KEY_OAUTH_TOKEN = "oauth/token";
    private static final String KEY_GRANT_TYPE = "grant_type";
    private static final String GRANT_TYPE_CLIENT_CREDENTIALS = "client_credentials";
    private static final String GRANT_TYPE_REFRESH_TOKEN = "refresh_token";
    private static final String GRANT_TYPE_PASSWORD = "password";
    /**
     * Header prefixes: Basic for client credentials in the token request, Bearer for the access
     * token in instance lookups.
     */
    private static final String BASIC_AUTH_PREFIX = "Basic ";
    private static final String BEARER_PREFIX = "Bearer ";

    /**
     * HTTP verbs passed to setRequestMethod. Requests that set no method use the HttpURLConnection
     * default, GET.
     */
    private static final String METHOD_POST = "POST";
    private static final String METHOD_GET = "GET";
    private static final String  METHOD_DELETE = "DELETE";
    private static final String  METHOD_PUT = "PUT";

    /**
     * File extensions for branding images, looked up by MIME type in the maps built in the
     * branding methods; other types get no extension.
     */
    private static final String EXTENSION_JPG = "jpg";
    private static final String IMAGE_JPEG = "image/jpeg";
    private static final String EXTENSION_PNG = "png";
    private static final String IMAGE_PNG = "image/png";
    private static final String EXTENSION_GIF = "gif";
    private static final String IMAGE_GIF = "image/gif";
    /**
     * KEY_URL is echoed in the opened-link result. "id" and "limit" appear in template searches,
     * "id" in the reply and "limit" in the request.
     */
    public static final String KEY_URL = "url";
    private static final String KEY_ID = "id";
    private static final String KEY_LIMIT = "limit";
    private static final String KEY_REFRESH_TOKEN = "refresh_token";
    private static final String KEY_TYPE_USER_ROLE = "type";
    public static final String KEY_STUDENTS = "students";
    public static final String KEY_SUBJECT = "subject";
    public static final String KEY_PASSWORD = "password";
    public static final String KEY_NEW_PASSWORD = "newpassword";

    /**
     * OAuth reply field that carries the bearer token.
     */
    private static final String KEY_ACCESS_TOKEN = "access_token";


    /**
     * Accept value for checkVersion's request.
     */
    private static final String MEDIA_TYPE_CENTRAL_JSON_V_2_0 = "application/at.renvevik.renvevik.central-v2.0+json";
    /**
     * Extracts the attachment id from a branding file name: in "0_123.png" it captures 123. A name
     * without a dot after the digits does not match.
     */
    private static final String PATTERN_REGEXP = "_(\\d+)\\.";
    /**
     * Default message type for BACKGROUND_TASK_SYNC_MESSAGES.
     */
    private static final String MESSAGE_TYPE_MSE = "MSE";
    /**
     * appConfig key that instance lookups set to true when the reply's type is "ADULT".
     */
    private static final String KEY_IS_REGISTRATION_ADULT = "is_registering_as_adult";
    public static final String KEY_HOMEWORK_ID = "homeworkId";
    /**
     * Log tag for Timber, and the prefix of the crashlytics breadcrumbs.
     */
    private static final String TAG = "RenvevikService";



    /**
     * Callback pair around each runTask call. showIndicator runs on the calling thread before the
     * work is queued. hideIndicator runs on the main thread after the work finishes, and only
     * while a context is attached.
     */
    public interface ProgressIndicatorStateListener {
        void showIndicator();
        void hideIndicator();
    }

    /**
     * Platform name sent with the login and with the device token.
     */
    public static final String VALUE_PLATFORM = "android";

    public static final String VALUE_ACCEPT = "application/json";

    public static final String VALUE_CONTENT_TYPE_APP_JSON = "application/json";
    public static final String VALUE_CONTENT_TYPE_APP_X_WWW_FORM_URLENCODED = "application/x-www-form-urlencoded";

    private static final String VALUE_CONTENT_TYPE_MULTIPART_FORM_DATA = "multipart/form-data";

    /**
     * Must use the same boundary as BOUNDARY, because the hand-written multipart body in
     * uploadAttachment and the builder in sendBugReport both write "*****".
     */
    private static final String VALUE_CONTENT_TYPE_MULTIPART_WITH_BOUNDARY = "multipart/form-data" + ";boundary=*****";

    /**
     * Form encoding with an explicit charset, used for the token request body.
     */
    private static final String VALUE_CONTENT_TYPE_URL_ENCODED = "application/x-www-form-urlencoded; charset=utf-8";

    /**
     * Accept value for registration lookups in getInstanceUrlWithResource.
     */
    public static final String VALUE_HEADER_FOR_NEW_API_VERSION = "application/at.renvevik.renvevik.central-v3.0+json";

    /**
     * Compared with the reply's type field to decide is_registering_as_adult.
     */
    private static final String VALUE_TYPE_USER_ROLE_ADULT = "ADULT";


    /**
     * Crashlytics breadcrumbs record the outcomes of background tasks, and a successful login sets
     * the crashlytics user id.
     */
    private final FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();



    /**
     * Context given to createService. getResources, file storage and the final broadcast in
     * runTask read it; detachService sets it to null, so results that finish later are dropped.
     */
    private Context context;
    /**
     * Indicator callback from createService. runTask calls it without a null check, so it must be
     * set before any task runs.
     */
    private ProgressIndicatorStateListener progressIndicatorCallback;
    /**
     * TLS context with the platform's default key and trust managers, passed to every connection.
     */
    private SSLContext sslContext;

    /**
     * Database singleton obtained in createService; nearly every sync and send call updates it.
     */
    private DB db;

    /**
     * versionName-versionCode string sent as platform_version on login. It stays empty if the
     * package info could not be read.
     */
    private String platformVersion = "";

    /**
     * Latest push token from BACKGROUND_TASK_SEND_GCM_ID. ensureLoggedIn sends it again whenever
     * the session is already live.
     */
    private String token;


    /**
     * Cached answers of getModules and getRoles; null means the next call fetches them.
     * clearModules and the logout task reset them, and the calendar, link and PTD syncs overwrite
     * roles from the database.
     */
    private HashSet<String> modules;
    private HashSet<String> roles;


    /**
     * Shared Jackson mapper, configured in createService to ignore unknown JSON properties.
     */
    private ObjectMapper mapper = null;



    // Builds a URL-encoded form body ("key=value&key=value") from the given parameters.
    private static String getPostDataString(Map<String, String> params) throws UnsupportedEncodingException {
        StringBuilder result = new StringBuilder();
        boolean first = true;
        // The first entry gets no leading ampersand and every later one does. The order follows
        // the map's iteration order, so with a HashMap it is not fixed.
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (first) first = false;
            else result.append("&");
            // URLEncoder uses form encoding, so "a b" becomes "a+b" and "x&y" becomes "x%26y". A
            // null key or value makes encode throw.
            result.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
            result.append("=");
            result.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }
        return result.toString();
    }


    /**
     * Drops every reference set by createService. Any request method called afterwards fails, and
     * runTask results that finish later are not broadcast because context is null.
     */
    public void detachService() {
        this.context = null;
        progressIndicatorCallback = null;
        this.appConfig = null;
        this.db = null;
        this.mapper = null;
        this.sslContext = null;
    }

    /**
     * Sets up the shared state used by every request method and must run before any of them.
     * onCreate calls it for the started service; other owners call it themselves.
     */
    public void createService(Context context, ProgressIndicatorStateListener progressIndicatorCallback) {
        this.progressIndicatorCallback = progressIndicatorCallback;

        this.context = context;
        try {
            // The package info supplies versionName and versionCode for platformVersion.
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            platformVersion = String.format(Locale.getDefault(), "%s-%d", pInfo.versionName, pInfo.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            // A missing package is only logged, and platformVersion keeps its previous value.
            Timber.tag(TAG).e(e);
        }

        // Built on the application context; it supplies stored settings and creates every server
        // connection.
        appConfig = new AppConfiguration(context.getApplicationContext());

        this.db = DB.getInstance(context);

        // A new mapper is built on each createService call. Ignoring unknown properties lets
        // replies that carry extra fields still map onto the model classes.
        mapper = new ObjectMapper();
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

        // One process-wide cookie store, kept across createService calls so the session cookie stays.
        if (!(CookieHandler.getDefault() instanceof CookieManager)) CookieHandler.setDefault(new CookieManager());

        // Calling init with nulls selects the default key managers, trust managers and random
        // source; a failure is only logged.
        try {
            sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, null, null);
        } catch (Exception e) {
            Timber.tag(TAG).e(e);
        }

    }

    /**
     * Uses the resources of the context passed to createService while one is attached. After
     * detachService it falls back to the Service's own resources.
     */
    @Override
    public Resources getResources(){
        return this.context != null ? this.context.getResources() : super.getResources();
    }

    /**
     * Tasks started through onStartCommand whose result runTask has not yet broadcast. The service
     * stops itself when the last one is done.
     */
    private int startedTasks = 0;

    /**
     * A started service sets itself up here, with a callback that stops the service once every
     * started task has reported.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        // The base context, not this service, so that getResources() reads the real resources.
        createService(getBaseContext(), new ProgressIndicatorStateListener() {
            @Override
            public void showIndicator() {
            }

            @Override
            public void hideIndicator() {
                // Counts down once per finished task. With two tasks started the counter is 2; the
                // first result leaves 1, and the second reaches 0 and calls stopSelf. runTask
                // calls made without onStartCommand also count down, which is why the counter is
                // clamped back to 0.
                if (--startedTasks <= 0) {
                    startedTasks = 0;
                    stopSelf();
                }
            }
        });
    }

    /**
     * Bound clients get a new LocalBinder on each bind, and its getService returns this instance.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return new LocalBinder();
    }

    /**
     * Runs the task named by the "taskId" extra (see Utils.prepareBackgroundTaskIntent) with the
     * intent's extras. Callers in the background use startForegroundService and set
     * "is_app_in_background", so the service goes to the foreground until it stops.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // All task input comes from the extras, including the task id read below.
        Bundle extras = intent.getExtras();
        if (extras.getBoolean("is_app_in_background", false)) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Creating a channel whose id already exists updates its name instead of adding a
            // second channel, so this can run on every start.
            notificationManager.createNotificationChannel(new NotificationChannel(getString(R.string.channel_id),
                    getString(R.string.channel_name), NotificationManager.IMPORTANCE_DEFAULT));
            Notification notification = new NotificationCompat.Builder(this, getString(R.string.channel_id))
                    .setSmallIcon(R.drawable.ic_notification_icon)
                    .build();
            // Notification id 2. The service stays in the foreground until stopSelf runs from
            // hideIndicator.
            startForeground(2, notification);
        }
        // Counted before runTask, so the decrement in hideIndicator always has a matching
        // increment.
        startedTasks++;
        runTask(extras.getInt("taskId"), extras);
        // The service is not restarted after its process is killed, so pending tasks are lost
        // instead of being rerun with a null intent.
        return START_NOT_STICKY;
    }

    /**
     * Reply shape of the send and registration calls. The defaults (false, 0, "") stand for
     * failure whenever the reply cannot be read and no 403 retry applies.
     */
    public static class ServerResponse {
        public Boolean success = false;
        public Integer errorCode = 0;
        public String errorMessage = "";
    }

    /**
     * Formulardaten für Entschuldigung schließen
     */
    private static class CloseAbsenceForm {
        /**
         * TS, endgueltig bis wann das Kind abwesend war.
         */
        public Date bis;
        /**
         * Ob die Abwesenheit entschuldigt wurde (boolean).
         */
        public Boolean excused;
        /**
         * Id of the absence message being closed. BACKGROUND_TASK_CLOSE_ABSENCE refreshes this
         * message after a successful close.
         */
        public long messageId;
    }

    /**
     * Daten für Passwort-Änderung
     */
    private static class ChangePasswordForm {
        /**
         * Jackson writes these field names as the JSON keys of the change password request.
         */
        public String password;
        public String newpassword;
    }

    /**
     * @param taskId  Id der Aufgabe, kommt automatisch mit retour
     * @param extras  Zusätzliche Parameter
     */
    public void runTask(final int taskId, final Bundle extras) {
        // Runs on the caller's thread before the work is queued.
        progressIndicatorCallback.showIndicator();

        // Each call builds its own single-thread executor, so separate tasks run in parallel and
        // access the shared fields (token, roles, personSelf) from different threads.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        // Results go back to the main looper, so the indicator callback and the broadcast run on
        // the UI thread.
        Handler handler = new Handler(Looper.getMainLooper());

        executor.execute(() -> {
            // The reply intent carries the task id and, depending on the branch, success and error
            // extras. When a branch adds no success extra, the receiver finds it absent.
            Intent intent = new Intent();
            intent.addCategory("at.renvevik.service");
            intent.setAction("at.renvevik.service.result");

            intent.putExtra("taskId", taskId);

            try {
                // Each branch reads its own extras and fills in the intent. An exception anywhere
                // jumps to the catch below, which marks the task as failed.
                if (taskId == BACKGROUND_TASK_SYNC_MESSAGES) {
                    // "MSE" applies only when the caller passes no type.
                    // BACKGROUND_TASK_PAGINATE_MESSAGES has no such default.
                    String requestedMessages = extras.getString("messages_types", "MSE");

                    // synchronizeNewMessages fetches the ids changed since the stored timestamp
                    // and then the messages themselves; false adds no success extra.
                    Boolean success = synchronizeNewMessages(requestedMessages);
                    if (success) {
                        intent.putExtra("success", true);
                    }
                } else if (taskId == BACKGROUND_TASK_SEND_GCM_ID) {
                    // Stored in the field before the login test, so that ensureLoggedIn can send
                    // it again later.
                    token = extras.getString("fcmtoken");

                    // The token is sent only when a session is live; otherwise the result has no
                    // success extra.
                    if (testLoggedIn()) {
                        Boolean success = addToken(token);
                        if (success) {
                            intent.putExtra("success", true);
                        }
                    }
                } else if (taskId == BACKGROUND_TASK_SEND_NORMAL_MESSAGES || taskId == BACKGROUND_TASK_SEND_NORMAL_MESSAGES_MULTIPLE) {
                    // Ids of the uploaded attachments, filled in file order.
                    List<Long> attachmentIds;

                    @SuppressWarnings("unchecked")
                    List<Long> personIds = (ArrayList<Long>) extras.getSerializable("students");
                    @SuppressWarnings("unchecked")
                    List<Long> groupIds = (ArrayList<Long>) extras.getSerializable("groups");
                    @SuppressWarnings("unchecked")
                    List<Long> teacherIds = (ArrayList<Long>) extras.getSerializable("teachers");
                    @SuppressWarnings("unchecked")
                    List<Long> institutionIds = (ArrayList<Long>) extras.getSerializable("institutions");
                    @SuppressWarnings("unchecked")
                    List<Long> contactIds = (ArrayList<Long>) extras.getSerializable("ccs");
                    // Message fields taken from the extras. Every recipient list above must be
                    // present, because each one is turned into an array below.
                    String subject = extras.getString("subject");
                    String text = extras.getString("details");
                    boolean ack = extras.getBoolean("acknowledgementRequested", false);
                    String feedbackMode = extras.getString("feedbackMode");
                    // Files to upload before the message is sent.
                    List<File> files = null;

                    // BACKGROUND_TASK_SEND_NORMAL_MESSAGES_MULTIPLE reads a list of files under
                    // "attachment" and passes every uploaded id. BACKGROUND_TASK_SEND_NORMAL_MESSAGES
                    // reads at most one File and passes only the single id, which stays null when
                    // there is no attachment.
                    if (taskId == BACKGROUND_TASK_SEND_NORMAL_MESSAGES_MULTIPLE) {
                        @SuppressWarnings("unchecked")
                        List<File> messageFiles = (ArrayList<File>) extras.getSerializable("attachment");
                        files = messageFiles;
                    } else {
                        File file = (File) extras.getSerializable("attachment");
                        files = new ArrayList<>();
                        if (file != null) {
                            files.add(file);
                        }
                    }

                    attachmentIds = new ArrayList<>();
                    Long attachmentId = null;
                    // Becomes false at the first failed upload. Later files are still uploaded,
                    // but their ids are not collected and the message is not sent.
                    boolean allAttachmentsSuccessfulDownload = true;
                    for (File file : files) {

                        // Upload attachment from extras
                        BroadcastingUploadProgressListener progressListener = new BroadcastingUploadProgressListener();
                        // uploadAttachment returns null after a failure with a status other than
                        // 403, and deletes the local file after a successful upload.
                        DB.AttachmentFields attachment = uploadAttachment(file, progressListener);
                        if (attachment != null) {
                            attachmentId = attachment.id;
                        } else {
                            allAttachmentsSuccessfulDownload = false;
                            Timber.tag(TAG).e("Error uploading an attachment to the server, file = " + file.getAbsolutePath());
                            intent.putExtra("success", false);
                            intent.putExtra("errorMessage", "Error uploading an attachment to the server, file = " + file.getAbsolutePath());
                        }

                        // Ids are kept only while every upload so far has succeeded; with files A,
                        // B and C where B fails, only A's id is added.
                        if (allAttachmentsSuccessfulDownload)
                            attachmentIds.add(attachmentId);
                    }

                    // The message is sent only if every upload succeeded. Otherwise the broadcast
                    // already carries success false and the name of the failing file.
                    if (allAttachmentsSuccessfulDownload) {
                        Boolean forStudent = extras.getBoolean("message_for_student", false);
                        Boolean forParent = extras.getBoolean("message_for_parent", false);
                        ServerResponse response;
                        // The list overload sends every collected id. The single-id overload sends
                        // attachmentId, which is the id of the last upload, or null.
                        if (taskId == BACKGROUND_TASK_SEND_NORMAL_MESSAGES_MULTIPLE)
                            response = sendNormalMessage(
                                    personIds.toArray(new Long[0]),
                                    groupIds.toArray(new Long[0]),
                                    teacherIds.toArray(new Long[0]),
                                    institutionIds.toArray(new Long[0]),
                                    contactIds.toArray(new Long[0]),
                                    subject, text, ack, feedbackMode, attachmentIds, forStudent, forParent);
                        else
                            response = sendNormalMessage(
                                    personIds.toArray(new Long[0]),
                                    groupIds.toArray(new Long[0]),
                                    teacherIds.toArray(new Long[0]),
                                    institutionIds.toArray(new Long[0]),
                                    contactIds.toArray(new Long[0]),
                                    subject, text, ack, feedbackMode, attachmentId, forStudent, forParent);

                        // On failure, the server's error code and message are passed on as extras.
                        if (response.success) {
                            intent.putExtra("success", true);
                            crashlytics.log(TAG + ": Normal message was sent succesfully");
                        } else {
                            intent.putExtra("success", false);
                            intent.putExtra("errorCode", response.errorCode);
                            intent.putExtra("errorMessage", response.errorMessage);
                            crashlytics.log(TAG + ": Normal message sending error: " + response.errorCode + ": " + response.errorMessage);
                        }
                    }
                } else if (taskId == BACKGROUND_TASK_SEND_ABSENCE_MESSAGE || taskId == BACKGROUND_TASK_SEND_ABSENCE_MESSAGE_MULTIPLE) {
                    // childId defaults to -1 when absent and is sent unchanged.
                    long childId = extras.getLong("childId", -1);
                    String reason = extras.getString("reason");
                    Date dateFrom = (Date) extras.getSerializable("date_from");
                    Date dateTo = (Date) extras.getSerializable("date_to");
                    String text = extras.getString("details");
                    boolean selfCreatedAbsence = extras.getBoolean("selfCreatedAbsence", false);

                    Long attachmentId = null;
                    boolean allAttachmentsSuccessfulDownload = true;
                    // True for the MULTIPLE task, whose files come as a list and whose list
                    // overload posts to api/message/sickleave2. Otherwise there is at most one
                    // file, sent to api/message/sickleave.
                    boolean alreadyUploadedAttachments = taskId == BACKGROUND_TASK_SEND_ABSENCE_MESSAGE_MULTIPLE;
                    List<File> files;
                    List<Long> attachmentIds = new ArrayList<>();

                    // Upload single attachment
                    if (!alreadyUploadedAttachments) {
                        files = new ArrayList<>();
                        File file = (File) extras.getSerializable("attachment");
                        if (file != null) {
                            files.add(file);
                        }
                    } else {
                        // The MULTIPLE task expects an ArrayList<File> under "attachment".
                        files = (ArrayList<File>) extras.getSerializable("attachment");
                    }

                    // Same upload rule as for normal messages: after a failure no further ids are
                    // collected and nothing is sent.
                    for (File file : files) {
                        BroadcastingUploadProgressListener progressListener = new BroadcastingUploadProgressListener();
                        DB.AttachmentFields attachment = uploadAttachment(file, progressListener);
                        if (attachment != null) {
                            attachmentId = attachment.id;
                        } else {
                            allAttachmentsSuccessfulDownload = false;
                            Timber.tag(TAG).e("Error uploading an attachment to the server, file = " + file.getAbsolutePath());
                            intent.putExtra("success", false);
                            intent.putExtra("errorMessage", "Error uploading an attachment to the server, file = " + file.getAbsolutePath());
                        }

                        if (allAttachmentsSuccessfulDownload)
                            attachmentIds.add(attachmentId);
                    }

                    if (allAttachmentsSuccessfulDownload) {
                        // Sick Leave Message
                        Pair<ServerResponse, ?> response;
                        if (!alreadyUploadedAttachments)
                            response = sendSickLeaveMessage(childId, reason, dateFrom, dateTo, text, attachmentId, selfCreatedAbsence);
                        else
                            response = sendSickLeaveMessage(childId, reason, dateFrom, dateTo, text, attachmentIds, selfCreatedAbsence);

                        // Success also requires a message id. The send methods turn a reply
                        // messageId of -1 into null, and such a reply is reported here as a
                        // failure.
                        if (response.first.success && response.second != null) {
                            intent.putExtra("success", true);
                            crashlytics.log(TAG + ": Absence message was sent succesfully");
                        } else {
                            intent.putExtra("success", false);
                            intent.putExtra("errorCode", response.first.errorCode);
                            intent.putExtra("errorMessage", response.first.errorMessage);
                            crashlytics.log(TAG + ": Normal message sending error: " + response.first.errorCode + ": " + response.first.errorMessage);
                        }
                    }
                } else if (taskId == BACKGROUND_TASK_SEND_EMERGENCY_MESSAGES) {
                    // Emergency messages are sent with one request per student.
                    @SuppressWarnings("unchecked")
                    List<Long> studentIds = (ArrayList<Long>) extras.getSerializable("students");
                    String classname = extras.getString("reason");
                    String details = extras.getString("details");

                    // Starts as a failure response, so an empty student list is reported as a
                    // failure without any request being made.
                    ServerResponse response = new ServerResponse();
                    for (Long childId : studentIds) {
                        response = sendEmergencyMessage(childId, classname, details);

                        // Stops at the first failing student. The last response decides the
                        // result, and messages already sent to earlier students stay sent.
                        if (!response.success) {
                            break;
                        }
                    }

                    if (response.success) {
                        intent.putExtra("success", true);
                        crashlytics.log(TAG + ": Emergency message was sent succesfully");
                    } else {
                        intent.putExtra("success", false);
                        intent.putExtra("errorCode", response.errorCode);
                        intent.putExtra("errorMessage", response.errorMessage);
                        crashlytics.log(TAG + ": Emergency message sending error: " + response.errorCode + ": " + response.errorMessage);
                    }
                } else if (taskId == BACKGROUND_TASK_MARK_MESSAGE_READ) {
                    // The default here is 0, while BACKGROUND_TASK_MARK_MESSAGE_ACKNOWLEDGE uses -1,
                    // and this branch has no guard.
                    // On failure no "success" extra is added.
                    long messageId = extras.getLong("messageId", 0);

                    // Mark message as read
                    if (markMessageRead(messageId)) {

                        // Quick update message in the database
                        synchronizeMessage(messageId);

                        // success is set only after synchronizeMessage returns. If that refresh
                        // throws, the catch reports failure even though the server has already
                        // marked the message read.
                        intent.putExtra("success", true);
                        crashlytics.log(TAG + ": Message with id " + messageId + " was successfully marked as read");
                    } else {
                        Timber.tag(TAG).e("Message with id " + messageId + " was not successfully marked as read");
                    }
                } else if (taskId == BACKGROUND_TASK_MARK_REMINDER_READ) {
                    // Same default of 0 as the read task; reminders get no local refresh.
                    long messageId = extras.getLong("messageId", 0);

                    // Mark reminder as read
                    if (markMessageReminderRead(messageId)) {

                        intent.putExtra("success", true);
                        crashlytics.log(TAG + ": Reminder with id " + messageId + " was successfully marked as read");
                    } else {
                        Timber.tag(TAG).e("Reminder with id " + messageId + " was not successfully marked as read");
                    }
                } else if (taskId == BACKGROUND_TASK_MARK_MESSAGE_ACKNOWLEDGE) {
                    // -1 means the extra was missing; then no request is made and the broadcast
                    // has no success extra.
                    long messageId = extras.getLong("messageId", -1L);

                    if (messageId != -1L) {
                        // Mark message as acknowledged
                        if (markMessageAcknowledged(messageId)) {

                            // Quick update message in the database
                            synchronizeMessage(messageId);

                            intent.putExtra("success", true);
                        } else {
                            Timber.tag(TAG).e("Message with id " + messageId + " was not successfully marked as acknowledged");
                            crashlytics.log(TAG + ": Message with id " + messageId + " was not successfully marked as acknowledged");
                        }
                    }
                } else if (taskId == BACKGROUND_TASK_GIVE_MESSAGE_FEEDBACK) {
                    long messageId = extras.getLong("messageId", -1L);
                    String feedback = extras.getString("feedback", null);

                    // Both a message id and feedback text are needed. If either is missing,
                    // nothing is sent and no success extra is added.
                    if (messageId != -1L && feedback != null) {
                        // Send feedback for the message
                        if (feedbackMessage(messageId, feedback)) {

                            // Quick update message in the database
                            synchronizeMessage(messageId);

                            intent.putExtra("success", true);
                            crashlytics.log(TAG + ": Message with id " + messageId + " has been successfully given feedback");
                        } else {
                            Timber.tag(TAG).d("Message with id " + messageId + " has not been successfully given feedback");
                            crashlytics.log(TAG + ": Message with id " + messageId + " has not been successfully given feedback");
                        }
                    }
                } else if (taskId == BACKGROUND_TASK_CLOSE_ABSENCE) {
                    CloseAbsenceForm data = new CloseAbsenceForm();

                    data.messageId = extras.getLong("messageId", -1L);
                    // finalBis is in seconds, so 60 becomes new Date(60000).
                    data.bis = new Date(extras.getLong("finalBis", 0) * 1000L);
                    data.excused = extras.getBoolean("excused", false);

                    // closeAbsence rethrows every failure, so only a parsed reply reaches this
                    // check. On success the absence message is refreshed.
                    ServerResponse response = closeAbsence(data);
                    if (response.success) {
                        // Quick update message in the database
                        synchronizeMessage(data.messageId);

                        intent.putExtra("success", true);
                        crashlytics.log(TAG + ": User successfully closed absence with id: " + data.messageId);
                    } else {
                        intent.putExtra("success", false);
                        crashlytics.log(TAG + ": User couldn't close absence with id: " + data.messageId);
                    }
                } else if (taskId == BACKGROUND_TASK_SYNC_CALENDAR) {
                    // The calendar, link, homework and list syncs report success whenever they
                    // return without throwing.
                    synchronizeCalendar();

                    intent.putExtra("success", true);
                } else if (taskId == BACKGROUND_TASK_SYNC_LINKS) {
                    synchronizeLinks();
                    intent.putExtra("success", true);
                } else if (taskId == BACKGROUND_TASK_REPORT_OPENED_LINK) {
                    long linkId = extras.getLong("linkId", -1);
                    // The URL is echoed back unchanged so the receiver can act on it after the
                    // report.
                    intent.putExtra("url", extras.getString("url"));

                    if (reportOpenedLink(linkId))
                        intent.putExtra("success", true);
                    else
                        intent.putExtra("success", false);
                } else if (taskId == BACKGROUND_TASK_CHANGE_PASSWORD) {
                    ChangePasswordForm data = new ChangePasswordForm();
                    data.password = extras.getString("password");
                    data.newpassword = extras.getString("newpassword");

                    // changePassword makes no 403 retry; any failure to reach the server throws
                    // into the outer catch.
                    ServerResponse response = changePassword(data);
                    if (response.success) {
                        intent.putExtra("success", true);

                        // ensureLoggedIn uses the stored password for any new login, so it must be
                        // updated after the change.
                        appConfig.put("password", data.newpassword);

                        crashlytics.log(TAG + ": User successfully changed password");
                    } else {
                        intent.putExtra("success", false);
                        intent.putExtra("errorCode", response.errorCode);
                        intent.putExtra("errorMessage", response.errorMessage);
                        crashlytics.log(TAG + ": User couldn't change password: " + response.errorCode + ": " + response.errorMessage);
                    }
                } else if (taskId == BACKGROUND_TASK_DELETE_MESSAGE) {
                    // deleteMessage marks the message deleted in the database only when the server
                    // reports success.
                    long messageId = extras.getLong("messageId", -1L);
                    if (deleteMessage(messageId)) {
                        intent.putExtra("success", true);
                        crashlytics.log(TAG + ": User deleted message with id: " + messageId);
                    } else {
                        intent.putExtra("success", false);
                        crashlytics.log(TAG + ": User couldn't delete message with id: " + messageId);
                    }
                } else if (taskId == BACKGROUND_TASK_SYNC_HOMEWORK) {
                    synchronizeHomework();

                    intent.putExtra("success", true);
                } else if (taskId == BACKGROUND_TASK_SYNC_LISTS) {
                    synchronizeLists();

                    intent.putExtra("success", true);
                } else if (taskId == BACKGROUND_TASK_RESPOND_TO_HOMEWORK) {
                    // homeworkId is -1 when absent. On success, respondToHomework marks the
                    // homework as responded locally.
                    long homeworkId = extras.getLong("homeworkId", -1);
                    if (respondToHomework(homeworkId)) {
                        intent.putExtra("success", true);
                        crashlytics.log(TAG + ": User successfully responded to homework with id: " + homeworkId);
                    } else {
                        intent.putExtra("success", false);
                        crashlytics.log(TAG + ": User couldn't respond to homework with id: " + homeworkId);
                    }
                } else if (taskId == BACKGROUND_TASK_RESPOND_TO_LIST_OPTION) {
                    long listId = extras.getLong("listId", -1);
                    long optionId = extras.getLong("optionId", -1);
                    long studentId = extras.getLong("studentId", -1);

                    if (respondToListOption(listId, optionId, studentId)) {
                        intent.putExtra("success", true);

                        // The list item and row positions are echoed so the receiver can update
                        // the matching row; both default to -1.
                        intent.putExtra("list_item_position", extras.getInt("list_item_position", -1));
                        intent.putExtra("list_item_row_position", extras.getInt("list_item_row_position", -1));

                        crashlytics.log(TAG + ": User successfully responded to list with id: " + listId);
                    } else {
                        intent.putExtra("success", false);
                        crashlytics.log(TAG + ": User couldn't respond to list with id: " + listId);
                    }
                } else if (taskId == BACKGROUND_TASK_SYNC_PTD) {
                    synchronizePTD();
                    intent.putExtra("success", true);
                } else if (taskId == BACKGROUND_TASK_SELECT_TIMESLOT) {
                    // All ids default to -1. selectTimeSlot posts a TimeSlotUpdatedEvent with
                    // either the new slots or timeSlotPrevious.
                    long ptdId = extras.getLong("ptdId", -1);
                    long ptdTeacherId = extras.getLong("ptdTeacherId", -1);
                    long timeslotId = extras.getLong("timeslotId", -1);
                    long studentId = extras.getLong("studentId", -1);
                    Timeslot timeSlotPrevious = (Timeslot) extras.getSerializable("timeSlotPrevious");

                    if (selectTimeSlot(ptdId, ptdTeacherId, timeslotId, studentId, timeSlotPrevious)) {
                        intent.putExtra("success", true);
                    } else {
                        intent.putExtra("success", false);
                    }
                } else if (taskId == BACKGROUND_TASK_FREE_TIMESLOT) {
                    // freeTimeSlot posts the freed slot on the bus when the server returns one.
                    long ptdId = extras.getLong("ptdId", -1);
                    long ptdTeacherId = extras.getLong("ptdTeacherId", -1);
                    long timeslotId = extras.getLong("timeslotId", -1);

                    if (freeTimeSlot(ptdId, ptdTeacherId, timeslotId)) {
                        intent.putExtra("success", true);
                    } else {
                        intent.putExtra("success", false);
                    }
                } else if (taskId == BACKGROUND_TASK_GET_BRANDING) {
                    // Branding is fetched only with a live session; without one, no request is
                    // made and no success extra is added.
                    if (testLoggedIn()) {
                        Branding branding = getBranding();
                        if (branding != null) {
                            synchronizeBranding(branding);
                            intent.putExtra("success", true);
                        } else {
                            intent.putExtra("success", false);
                        }
                    }
                    else {
                        Timber.tag(TAG).w("Branding: User is not logged in, getBranding() request wasn't sent");
                    }
                } else if (taskId == BACKGROUND_TASK_PAGINATE_MESSAGES) {
                    String requestedMessages = extras.getString("messages_types");
                    Boolean success = synchronizePaginatedMessages(requestedMessages);
                    if (success) {
                        intent.putExtra("success", true);
                    }
                } else if (taskId == BACKGROUND_TASK_LOGOUT) {
                    // The logout outcome is reported, then the cached user, roles and modules are
                    // cleared so the next calls fetch them again.
                    if (logout()) {
                        intent.putExtra("success", true);
                        crashlytics.log(TAG + ": User successfully logged out");
                    } else {
                        intent.putExtra("success", false);
                        crashlytics.log(TAG + ": User couldn't log out");
                    }

                    // Runs after either outcome of logout(), but not when it throws, because the
                    // catch then skips these lines.
                    personSelf = null;
                    roles = null;
                    modules = null;
                } else if (taskId == BACKGROUND_TASK_GET_MAX_UPLOAD_FILES_SIZE) {
                    // getMaxSize stores the limit in appConfig, where the receiver reads it.
                    getMaxSize();

                    intent.putExtra("success", true);
                } else if (taskId == GET_CLASSES_FOR_CREATING_EVENT) {
                    // New event
                    getClassesForCreatingEvent();

                    // The group list itself goes out as a ClassesForCreatingEventResultEvent on
                    // the bus.
                    intent.putExtra("success", true);
                } else if (taskId == CREATE_NEW_CALENDAR_EVENT) {
                    // Create calendar event
                    Boolean success = createNewCalendarEvent(extras);

                    // Pass information about the success/failure of creating the event
                    intent.putExtra("success", success);
                } else if (taskId == CREATE_NEW_HOMEWORK) {
                    // New homework
                    boolean allAttachmentsSuccessfulDownload = true;
                    List<Long> attachmentIds = new ArrayList<>();
                    // An ArrayList<File> under "attachments". Each file is uploaded in order
                    // before the homework is created.
                    List<File> attachments = (ArrayList<File>) extras.getSerializable("attachments");

                    for (File file : attachments) {
                        // Upload all attachments for homework
                        BroadcastingUploadProgressListener progressListener = new BroadcastingUploadProgressListener();
                        DB.AttachmentFields attachment = uploadAttachment(file, progressListener);
                        Long attachmentId = null;
                        if (attachment != null) {
                            attachmentId = attachment.id;
                        } else {
                            allAttachmentsSuccessfulDownload = false;
                            Timber.tag(TAG).e("Error uploading an attachment to the server, file = " + file.getAbsolutePath());
                            intent.putExtra("success", false);
                            intent.putExtra("errorMessage", "Error uploading an attachment to the server, file = " + file.getAbsolutePath());
                        }

                        // After a failed upload earlier in the list, later ids are dropped and
                        // createNewHomework is not called.
                        if (allAttachmentsSuccessfulDownload)
                            attachmentIds.add(attachmentId);
                    }

                    // Pass information about the success/failure of creating the homework
                    if (allAttachmentsSuccessfulDownload) {
                        // The collected Long ids become a long[] for
                        // CreateHomeworkBody.attachmentIds.
                        Boolean success = createNewHomework(extras, ArrayUtils.toPrimitive(attachmentIds.toArray(new Long[attachmentIds.size()])));
                        intent.putExtra("success", success);
                    }
                } else if (taskId == GET_MESSAGE_DETAILS) {
                    // Load message details
                    long messageId = extras.getLong("messageId", -1L);
                    // getMessageDetails also posts MessageDetailsReceivedEvent on the bus.
                    Boolean success = getMessageDetails(messageId);
                    intent.putExtra("success", success);
                } else {
                    // An unknown id still produces a broadcast, but it carries only the task id.
                    Timber.tag(TAG).w("unknown taskId: " + taskId);
                }

            } catch (Exception e) {
                // Exceptions from any branch end up here. Every Exception is Serializable, so it
                // can travel in the intent.
                Timber.tag(TAG).e(e);
                intent.putExtra("success", false);
                intent.putExtra("exception", e);
            }

            // The broadcast and the indicator callback run on the main thread. With no context
            // attached, both are skipped, so the started-task counter is not decremented for this
            // task.
            handler.post(() -> {
                if (context != null) {
                    progressIndicatorCallback.hideIndicator();
                    LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(intent);
                }
            });
        });
    }

    /**
     * Reply of the ids call: the ids of changed messages, and the server timestamp to send with
     * the next sync.
     */
    public static class IdsTimestampResult {
        public List<Long> ids;
        public long timestamp;
    }

    /**
     * One message as returned by get_list, with per-user flags. The related* fields describe the
     * linked message in the same shape.
     */
    public static class GetMessageResult {
        public long messageId;

        public Message object;

        public boolean read;
        public boolean acknowledged;
        public boolean adultCanAnswer;
        public boolean deleted;
        public String feedbackGiven;
        public String direction;

        public boolean relatedRead;
        public boolean relatedAcknowledged;
        public boolean relatedAdultCanAnswer;
        public boolean relatedDeleted;
        public String relatedFeedbackGiven;
        public String relatedDirection;
    }

    /**
     * Sends a PUT with no body to record that a link was opened. Returns true only when the
     * reply's success field reads "true". Any failure is logged and rethrown, with no 403 retry.
     */
    private boolean reportOpenedLink(long linkId) throws Exception {
        boolean success = true;
        HttpURLConnection con = appConfig.createServerConnection("api/linklist/openedLink/" + linkId, sslContext, getResources());
        try {
            con.setRequestProperty("Accept", "application/json");
            con.setRequestProperty("Content-Type", "application/json");

            con.setDoOutput(true);
            con.setRequestMethod("PUT");

            InputStream is = con.getInputStream();

            // The reply is read as a String map; Jackson turns a JSON true into the string "true",
            // which the check below compares against.
            Map<String, String> response = mapper.readValue(is, new TypeReference<HashMap<String, String>>() {
            });

            if(!response.containsKey("success") || !response.get("success").equals("true")) {
                Timber.tag(TAG).w("reportOpenedLink: failed");
                success = false;
            }

        } catch (Exception e) {
            Timber.tag(TAG).e(e);
            throw e;
        } finally {
            con.disconnect();
        }
        return success;
    }

    /**
     * The last server timestamp is stored per message type, so "MSE" uses
     * sync_last_server_timestamp_mse; 0 means the type has never been synced.
     */
    protected boolean synchronizeNewMessages(String markString) throws Exception {
        long lastSync = appConfig.getLong("sync_last_server_timestamp_" + markString.toLowerCase(), 0L);
        // A null result from idsTimestamp means the ids request failed, and the stored timestamp
        // stays unchanged.
        IdsTimestampResult result = idsTimestamp(lastSync, markString);
        if (result == null) {
            Timber.tag(TAG).e("synchronizeNewMessages: idsTimestamp returned null (with timestamp " + lastSync + ")");
            return false;
        }
        // Saved before the messages are fetched, so the next sync starts from this timestamp
        // whatever the fetch below returns.
        appConfig.put("sync_last_server_timestamp_" + markString.toLowerCase(), result.timestamp);
        List<Long> ids = result.ids;

        // Paging
        if(lastSync == 0 && ids.size() > MESSAGES_PER_PAGE) {
            // Only a first sync pages. With 25 ids, the 11th to 25th are stored for later paging
            // and the first 10 are fetched now; later syncs fetch all new ids at once.
            appConfig.put("messages_ids_" + markString.toLowerCase(), (new Gson()).toJson(ids.subList(MESSAGES_PER_PAGE, ids.size())));
            ids = ids.subList(0, MESSAGES_PER_PAGE);
        }

        return synchronizeMessages(ids);
    }

    /**
     * Reads the ids left by the first sync or by the previous paging step from appConfig, and
     * fetches the next page.
     */
    protected boolean synchronizePaginatedMessages(String markString) throws Exception {
        List<Long> ids = (new Gson()).fromJson(appConfig.get("messages_ids_" + markString.toLowerCase()), List.class);

        // Takes the next page and stores the rest. With 15 ids left, 10 are fetched and 5 stored;
        // with 5 left, all are fetched and an empty list is stored.
        if(ids.size() > MESSAGES_PER_PAGE) {
            appConfig.put("messages_ids_" + markString.toLowerCase(), (new Gson()).toJson(ids.subList(MESSAGES_PER_PAGE, ids.size())));
            ids = ids.subList(0, MESSAGES_PER_PAGE);
        } else {
            appConfig.put("messages_ids_" + markString.toLowerCase(), (new Gson()).toJson(new ArrayList<Long>()));
        }

        return synchronizeMessages(ids);
    }

    /**
     * Refreshes one message, for example after marking it read, acknowledged or closed.
     */
    public boolean synchronizeMessage(long messageId) throws Exception {
        return synchronizeMessages(Collections.singletonList(messageId));
    }

    protected boolean synchronizeMessages(List<Long> ids) throws Exception {
        boolean success;
        // An empty id list counts as success without any request.
        if(ids.size() == 0) {
            success = true;
            // No messages to fetch
        } else {
            // getMessages posts the ids to get_list, and the results replace the local rows
            // through db.updateMessages.
            List<GetMessageResult> results = getMessages(ids);
            success = db.updateMessages(results);
        }
        return success;
    }

    /**
     * Downloads one attachment into private storage under its unique file name, then records its
     * size and storage type. Failures are only logged, so callers see no exception.
     */
    public void fetchAttachment(DB.AttachmentFields attachmentFields) throws Exception {
        String targetDirectory = Utils.getStorageRoot(context, Utils.STORAGE_PRIVATE);
        File targetFile = new File(targetDirectory, Utils.getUniqueFilename(attachmentFields.filename, attachmentFields.id));

        HttpURLConnection con = appConfig.createServerConnection("api/attachment/get/" + attachmentFields.id, sslContext, getResources());

        try {
            InputStream is = con.getInputStream();

            FileOutputStream os = new FileOutputStream(targetFile);
            byte[] buffer = new byte[8192];
            int bufferpos = 0;

            // read returns -1 at the end of the stream, which ends the copy.
            while((bufferpos = is.read(buffer)) > 0) {
                os.write(buffer, 0, bufferpos);
            }
            os.flush();
            os.close();
            is.close();

            attachmentFields.fileSize = targetFile.length();
            attachmentFields.storageType = Utils.STORAGE_PRIVATE;

            db.updateAttachments(Collections.singletonList(attachmentFields));
        } catch (Exception e) {
            Timber.tag(TAG).e(e);
        } finally {
            con.disconnect();
        }

    }


    /**
     * Password grant: sends the username, password and grant_type as a form body to oauth/token.
     */
    @kotlin.Deprecated(message = "Authentification moved to CentralRemoteDataSource")
    public JSONObject authenticateAsUser(String username, String password) throws Exception {
        Map<String, String> postDataMap = new HashMap<String, String>();
        postDataMap.put("username", username);
        postDataMap.put("password", password);
        postDataMap.put("grant_type", "password");

        return authenticate(postDataMap);
    }


    /**
     * Client credentials grant: only the Basic header identifies the caller.
     */
    @kotlin.Deprecated(message = "Authentification moved to CentralRemoteDataSource")
    public JSONObject authenticateAsClient() throws Exception {
        Map<String, String> postDataMap = new HashMap<String, String>();
        postDataMap.put("grant_type", "client_credentials");
        return authenticate(postDataMap);
    }

    /**
     * Refresh grant with the given refresh token. getInstanceUrlWithResource calls it when a
     * lookup answers 401.
     */
    public JSONObject authenticateWithRefreshToken(String refreshToken) throws Exception {
        Map<String, String> postDataMap = new HashMap<String, String>();
        postDataMap.put("refresh_token", refreshToken);
        postDataMap.put("grant_type", "refresh_token");
        return authenticate(postDataMap);
    }

    /**
     * Posts the grant form to url with Basic client credentials and returns the parsed JSON on
     * 200. A 301 repeats the request at the path from the Location header, without its leading
     * slash. Any other status code returns null.
     */
    @kotlin.Deprecated(message = "Authentification moved to CentralRemoteDataSource")
    private JSONObject authenticateWithURL(Map<String, String> postDataMap, String url) throws Exception {
        JSONObject result = null;
        HttpURLConnection con = appConfig.createServerConnection(url, sslContext, getResources());
        try {
            // The client id and secret come from ServerConfig; when they are empty, a fixed
            // placeholder pair is used instead.
            String credentials = ServerConfig.getAuthCredentials();
            if (TextUtils.isEmpty(credentials)) {
                credentials = "CLIENT_ID:CLIENT_SECRET";
            }

            // Client credentials go in a Basic header as Base64 of "id:secret", in one unchunked
            // line (no line break in a header value). The user fields travel in the form body.
            con.setRequestProperty("Authorization", "Basic " + new String(new Base64(0).encode(credentials.getBytes())));

            con.setRequestProperty("Accept", "application/json");
            con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");

            // Setting doOutput makes the body writable. The form is written and the stream closed
            // before getResponseCode sends the request.
            con.setDoOutput(true);
            con.setRequestMethod("POST");

            OutputStream os = con.getOutputStream();
            BufferedWriter writer = new BufferedWriter(
                    new OutputStreamWriter(os, "UTF-8"));
            writer.write(getPostDataString(postDataMap));

            writer.flush();
            writer.close();
            os.close();

            int responseCode = con.getResponseCode();

            if (responseCode == HttpURLConnection.HTTP_OK) { //success
                StringBuilder response = new StringBuilder();
                BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
                String inputLine;

                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }

                // The lines are joined without separators before parsing, which JSON tolerates.
                result = new JSONObject(response.toString());
            } else if (responseCode == HttpURLConnection.HTTP_MOVED_PERM) {
                String newUrl = con.getHeaderField("location");
                URL validUrl = new URL(newUrl);

                // For a Location with the path /x/oauth/token, the next attempt uses
                // x/oauth/token; each further 301 recurses again.
                result = authenticateWithURL(postDataMap, (validUrl.getPath().replaceFirst("/", "")));
            }
        } catch (Exception e) {
            Timber.tag(TAG).e(e);
            throw e;
        } finally {
            con.disconnect();
        }

        return result;
    }

    /**
     * Every grant goes to oauth/token.
     */
    @kotlin.Deprecated(message = "Authentification moved to CentralRemoteDataSource")
    private JSONObject authenticate(Map<String, String> postDataMap) throws Exception {
        return authenticateWithURL(postDataMap, "oauth/token");
    }

    /**
     * GETs an instance resource with the access token and returns instance.url from the reply. A
     * 401 refreshes the token and falls back to the current-user lookup; a 301 follows the
     * Location path; other status codes return an empty string.
     */
    @kotlin.Deprecated(message = "Methods for getting web instance moved to CentralRemoteDataSource")
    private String getInstanceUrlWithResource(JSONObject authJson, String resource) throws Exception {
        String result = "";
        HttpURLConnection con = appConfig.createServerConnection(resource, sslContext, getResources());
        try {
            con.setRequestProperty("Authorization", "Bearer " + authJson.getString("access_token"));
            con.setRequestProperty("Accept", "application/json");

            // Registration lookups replace the JSON Accept value with the v3 media type;
            // setRequestProperty overwrites the earlier value.
            if (resource.startsWith("registrations/")) {
                con.setRequestProperty("Accept", "application/at.renvevik.renvevik.central-v3.0+json");
            }

            con.setRequestMethod("GET");

            int responseCode = con.getResponseCode();

            if (responseCode == HttpURLConnection.HTTP_OK) { // 200 OK
                StringBuilder response = new StringBuilder();
                BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
                String inputLine;

                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }
                result = response.toString();

                JSONObject jResult = new JSONObject(result);
                // When the reply states a type, is_registering_as_adult is stored as whether that
                // type equals "ADULT".
                if (jResult.has("type")) {
                    appConfig.put("is_registering_as_adult", jResult.getString("type").equals("ADULT"));
                }
                result = jResult
                    .getJSONObject("instance")
                    .getString("url");
            } else if (responseCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                // On 401 the token is refreshed and the person lookup
                // (GET_INSTANCE_URL_FROM_CURRENT_USER) is used, whatever resource was first asked for.
                JSONObject newAuthJson = authenticateWithRefreshToken(authJson.getString("refresh_token"));
                result = getInstanceUrl(newAuthJson, GET_INSTANCE_URL_FROM_CURRENT_USER, null, null);
            } else if (responseCode == HttpURLConnection.HTTP_MOVED_PERM) {
                String newUrl = con.getHeaderField("location");
                URL validUrl = new URL(newUrl);

                // Follows the redirect with the same token, using the Location path without its
                // leading slash.
                result = getInstanceUrlWithResource(authJson, (validUrl.getPath().replaceFirst("/", "")));
            }
        } catch (Exception e) {
            Timber.tag(TAG).e(e);
            throw e;
        } finally {
            con.disconnect();
        }

        return result;
    }

    /**
     * Builds the resource path from requestingType and resolves it through
     * getInstanceUrlWithResource.
     */
    @kotlin.Deprecated(message = "Methods for getting web instance moved to CentralRemoteDataSource")
    public String getInstanceUrl(JSONObject authJson, int requestingType, String registrationCode, String email) throws Exception {
        String url = "";
        // requestingType is GET_INSTANCE_URL_FROM_CURRENT_USER for the own person,
        // GET_INSTANCE_URL_FROM_REGISTRATION_KEY_INFO for a registration code and
        // GET_INSTANCE_URL_FROM_USERNAME for an email. Any other value leaves the resource path
        // empty.
        switch (requestingType) {
            case GET_INSTANCE_URL_FROM_CURRENT_USER:
                url = "person";
                break;
            case GET_INSTANCE_URL_FROM_REGISTRATION_KEY_INFO:
                url = "registrations/" + registrationCode;
                break;
            case GET_INSTANCE_URL_FROM_USERNAME:
                url = "person/" + email;
                break;
        }

        return getInstanceUrlWithResource(authJson, url);
    }

    /**
     * GETs the reset request with the email appended and maps the reply onto
     * PasswordResetResponse; failures are logged and rethrown.
     */
    @kotlin.Deprecated(message = "Logic moved to UserRemoteDataSource")
    public PasswordResetResponse requestPasswordReset(String email) throws Exception {
        HttpURLConnection con = appConfig.createServerConnection("api/session/requestPasswordReset/" + email, sslContext, getResources());
        con.setRequestMethod("GET");

        try {
            InputStream proxyStream = con.getInputStream();
            return mapper.readValue(proxyStream, new TypeReference<PasswordResetResponse>() {});
        } catch (Exception e) {
            Timber.tag(TAG).e(e);
            throw e;
        } finally {
            con.disconnect();
        }
    }

    /**
     * Logs in with a JSON body. With handleInstanceRedirect set, it can move the app to another
     * server instance and try once more there. Returns true on success and false on a plain
     * refusal, and throws when the server cannot be reached or the reply cannot be read.
     */
    @kotlin.Deprecated(message = "Logic moved to UserRemoteDataSource")
    public boolean login(String username, String password, boolean handleInstanceRedirect) throws Exception {
        boolean result = true;
        Map<String, String> clientPostDataMap = new HashMap<String, String>();
        clientPostDataMap.put("username", username);
        clientPostDataMap.put("password", password);
        // The platform, app version and API level travel with the credentials.
        clientPostDataMap.put("platform", "android");
        clientPostDataMap.put("platform_version", platformVersion);
        clientPostDataMap.put("apiLevel", String.valueOf(Build.VERSION.SDK_INT));

        HttpURLConnection con = appConfig.createServerConnection("api/session/login", sslContext, getResources());
        try {
            con.setRequestProperty("Accept", "application/json");
            con.setRequestProperty("Content-Type", "application/json");

            con.setDoOutput(true);
            // Setting doOutput turns the default GET into a POST. writeValue writes the map as
            // JSON and closes the output stream.
            mapper.writeValue(con.getOutputStream(), clientPostDataMap);

            InputStream is = con.getInputStream();
            Map<String, String> response = mapper.readValue(is, new TypeReference<HashMap<String, String>>() {
            });

            // On success, the username becomes the crashlytics user id.
            if (response.containsKey("success") && response.get("success").equals("true")) {
                crashlytics.setUserId(username);
            } else {
                // A refusal with errorCode "-2" and a redirectURL means another instance serves
                // this user; every other refusal returns false.
                if(handleInstanceRedirect && response.containsKey("success") && response.get("success").equals("false") && response.containsKey("errorCode") && response.containsKey("redirectURL")) {

                    if(response.get("errorCode").equals("-2")) {
                        String redirectURL = response.get("redirectURL");

                        // The current server settings are kept so they can be restored if the
                        // login on the new server fails.
                        int selectedServer = appConfig.getInt("selected_server_config", ServerConfig.getDefault());
                        String oldServerHostname = appConfig.get("server_hostname" + selectedServer);
                        Boolean oldServerUseSsl = appConfig.getBoolean("server_use_ssl");
                        String oldServerPort = appConfig.get("server_port");
                        String oldServerBaseURL = appConfig.get("server_baseurl");

                        Uri uri = Uri.parse(redirectURL);
                        appConfig.put("server_hostname" + selectedServer, uri.getHost());
                        // getPort returns -1 when the URL names no port. That value is stored for
                        // now and replaced below when the URL has a scheme.
                        int port = uri.getPort();
                        appConfig.put("server_port", port + "");

                        String schema = uri.getScheme();
                        if(!TextUtils.isEmpty(schema)) {
                            boolean useSsl = schema.equals("https");
                            appConfig.put("server_use_ssl", useSsl);
                            // For an https redirect without a port, server_use_ssl becomes true
                            // and server_port becomes "443"; for http they become false and "80".
                            if(port == -1) {
                                // set default port
                                appConfig.put("server_port", useSsl ? "443" : "80");
                            }
                        }

                        // The path becomes the base URL without its leading slash, so the path
                        // /base gives "base".
                        String path = uri.getPath();
                        if(path != null && path.startsWith("/")) {
                            path = path.substring(1);
                        }
                        appConfig.put("server_baseurl", path);
                        // The local data belongs to the old instance, so the database is wiped
                        // before logging in again.
                        db.wipe();
                        try {
                            // The second attempt passes false, so a further redirect reply is
                            // treated as a refusal instead of redirecting again.
                            result = login(username, password, false);
                            // A refused second login restores the old host, base URL, port and SSL
                            // flag; the database stays wiped.
                            if(!result) {
                                // Reset settings to old values
                                appConfig.put("server_hostname" + selectedServer, oldServerHostname);
                                appConfig.put("server_baseurl", oldServerBaseURL);
                                appConfig.put("server_port", oldServerPort);
                                appConfig.put("server_use_ssl", oldServerUseSsl);
                            }
                        } catch(Exception e) {
                            // Reset settings to old values
                            appConfig.put("server_hostname" + selectedServer, oldServerHostname);
                            appConfig.put("server_baseurl", oldServerBaseURL);
                            appConfig.put("server_port", oldServerPort);
                            appConfig.put("server_use_ssl", oldServerUseSsl);
                            throw e;
                        }
                    } else {
                        result = false;
                    }
                } else {
                    result = false;
                }
            }
        } catch (Exception e) {
            Timber.tag(TAG).e(e);
            throw e;
        } finally {
            con.disconnect();
        }

        return result;
    }

    /**
     * GETs the logout path with the device id. Returns true only when success reads "true";
     * failures are logged and rethrown.
     */
    public boolean logout() throws Exception {
        boolean result = false;
        HttpURLConnection clientCon = appConfig.createServerConnection("api/session/logout/" + appConfig.getDeviceId(), sslContext, getResources());
        try {
            clientCon.setRequestProperty("Accept", "application/json");
            clientCon.setRequestProperty("Content-Type", "application/json");

            InputStream proxyStream = clientCon.getInputStream();
            HashMap<String, String> jsonResult = mapper.readValue(proxyStream, new TypeReference<HashMap<String, String>>() { });

            if(jsonResult.containsKey("success") && jsonResult.get("success").equals("true")) {
                result = true;
            }
        } catch (Exception e) {
            Timber.tag(TAG).e(e);
            throw e;
        } finally {
            clientCon.disconnect();
        }
        return result;
    }

    /**
     * Returns whether a session is live after this call. Without a session, it logs in again with
     * the stored username and password, following any instance redirect, and on success refreshes
     * the branding and the stored email. A failing login is logged and gives false; exceptions
     * from testLoggedIn itself are not caught.
     */
    public boolean ensureLoggedIn() throws Exception {
        boolean refreshed = false;
        boolean loggedIn =  testLoggedIn();
        if(!loggedIn) {
            try {
                refreshed = login(appConfig.get("username"), appConfig.get("password"), true);
                if(refreshed) {
                    updateBranding();
                    updateUserEmail();
                }
                loggedIn = refreshed;
            } catch(Exception e) {
                Timber.tag(TAG).e(e);
            }
        } else if(token != null) {
            // With a live session and a known push token, the token is sent again. The result only
            // affects the log, not the return value.
            refreshed = addToken(token);
            if(refreshed) {
                Timber.tag(TAG).w("ensureLoggedIn(): token was successfully sent to the server");
            }
            Timber.tag(TAG).d("ensureLoggedIn(): already logged in");
        } else {
            Timber.tag(TAG).d("ensureLoggedIn(): already logged in");
        }
        return loggedIn;
    }

    /**
     * Returns the cached user when there is one. Otherwise it GETs api/session/user, saves the
     * person and the config of its first institution, stores preferences and derived values in
     * appConfig, and caches the result.
     */
    @kotlin.Deprecated(message = "Logic moved to UserRemoteDataSource")
    public Person getSelf() throws Exception {
        if(personSelf != null) {
            return personSelf;
        }

        Person result = null;

        HttpURLConnection con = appConfig.createServerConnection("api/session/user", sslContext, getResources());

        try {
            con.setRequestProperty("Accept", "application/json");
            con.setRequestProperty("Content-Type", "application/json");

            InputStream is = con.getInputStream();
            result = mapper.readValue(is, Person.class);

            db.updatePersons(result);
            // The config comes from the first institution the assigned collection yields, before
            // the sort below.
            db.updateConfig(result.getAssignedToInstitutions().iterator().next().getConfig());

            List<Institution> list = new ArrayList<>(result.getAssignedToInstitutions());
            // Sorted by id in ascending order, so with ids 7, 3 and 9, first_institution_id
            // becomes 3. Putting the list back into a HashSet does not keep that order.
            Collections.sort(list, (Institution l, Institution r) -> l.getId().compareTo(r.getId()));
            result.setAssignedToInstitutions(new HashSet<>(list));
            appConfig.put("first_institution_id", list.get(0).getId());
            // Each preference is stored in appConfig as schoolupdate_<key>.
            for (Preference p : result.getPreferences()) {
                appConfig.put("schoolupdate_" + p.getKey(), p.getValue());
            }

            if (result instanceof Adult) {
                appConfig.put("headed_comm_groups_size", ((Adult)result).getHeadedCommGroups().size());
            }
        } catch (Exception e) {
            Timber.tag(TAG).e(e);
            // On a 403 it logs in again and fetches again. A failure with another status leaves
            // result null, which is then cached and returned.
            if(con.getResponseCode() == 403) {
                boolean refreshed = ensureLoggedIn();
                if(refreshed) {
                    result = getSelf();
                } else {
                    throw e;
                }
            }
        } finally {
            con.disconnect();
        }

        personSelf = result;
        return result;
    }


    /**
     * GETs api/messages/ids/<type>/<timestamp>, for example api/messages/ids/MSE/0 on a first
     * sync. Returns null when the request fails with a status other than 403.
     */
    public IdsTimestampResult idsTimestamp(long timestamp, String markString) throws Exception {
        IdsTimestampResult result = null;
        HttpURLConnection con = appConfig.createServerConnection("api/messages/ids/" + markString + "/" + timestamp, sslContext, getResources());
        try {
            con.setRequestProperty("Accept", "application/json");
            con.setRequestProperty("Content-Type", "application/json");

            InputStream is = con.getInputStream();
            result = mapper.readValue(is, new TypeReference<IdsTimestampResult>() {});
        } catch (Exception e) {
            Timber.tag(TAG).e(e);
            if(con.getResponseCode() == 403) {
                boolean refreshed = ensureLoggedIn();
                if(refreshed) {
                    result = idsTimestamp(timestamp, markString);
                } else {
                    throw e;
                }
            }
        } finally {
            con.disconnect();
        }

        return result;
    }

    // Configuration data
    private AppConfiguration appConfig = null;

    /**
     * JSON body of the device token merge; Jackson uses the field names as keys.
     */
    public static class TokenFields {
        public String device_id;
        public String platform;
        public String token;
    }

    /**
     * Absence form for api/message/sickleave. von and bis are the JSON keys for the start and end
     * Date, and attachmentId may be null.
     */
    private static class SickLeaveForm {
        public long child;
        public String reason;
        public Date von;
        public Date bis;
        public String details;
        public Long attachmentId;
        public boolean selfCreatedAbsence;
    }

    /**
     * Same form for api/message/sickleave2, with a list of attachment ids under the same key.
     */
    private static class SickLeaveFormMultiFiles {
        public long child;
        public String reason;
        public Date von;
        public Date bis;
        public String details;
        public List<Long> attachmentId;
        public boolean selfCreatedAbsence;
    }

    /**
     * Emergency form for one child; the task passes the class name as reason.
     */
    private static class EmergencyForm {
        public long child;
        public String reason;
        public String details;
    }

    /**
     * Body of api/message/normal4 for both sendNormalMessage overloads. attachmentId is always a
     * list, empty when there is no attachment.
     */
    private static class NormalFormMultiFiles {
        public Long[] children;
        public List<Long> attachmentId;
        public Long[] commgroups;
        public Long[] teachers;
        public Long[] institutions;
        public Long[] ccs;
        public String subject;
        public String details;
        public boolean acknowledgementRequested;
        public Boolean messageForStudent;
        public Boolean messageForParent;
        public String feedbackMode;
    }

    /**
     * POSTs the ids as a JSON array to get_list and returns the parsed results. A failure with a
     * status other than 403 returns null; if no status can be read at all, getResponseCode throws
     * from inside the catch block.
     */
    public List<GetMessageResult> getMessages(List<Long> ids) throws Exception {
        // Make POST
        HttpURLConnection con = appConfig.createServerConnection("api/message/get_list", sslContext, getResources());
        try {
            byte[] ids_data = this.mapper.writeValueAsBytes(ids);
            con.setRequestProperty("Accept", "application/json");
            con.setRequestProperty("Content-Type", "application/json");
            // The body is serialized first so its exact length can be sent.
            con.setRequestProperty("Content-Length", String.valueOf(ids_data.length));
            con.setRequestMethod("POST");
            con.setDoOutput(true);
            DataOutputStream wr = new DataOutputStream(con.getOutputStream());
            wr.write(ids_data);
            wr.flush();

            return this.mapper.readValue(con.getInputStream(), new TypeReference<List<GetMessageResult>>() {
            });
        } catch (Exception ex) {
            Timber.tag(TAG).e(ex);

            // Access denied? Try again after previously ensuring, that we are logged in.
            if (con.getResponseCode() == HttpURLConnection.HTTP_FORBIDDEN) {

                // Try again after previously ensuring, that we are logged in.
                if (ensureLoggedIn()) {
                    return getMessages(ids);
                } else {
                    throw ex;
                }
            }
        } finally {
            con.disconnect();
        }
        return null;
    }

    /**
     * POSTs to get_single for one message, stores any missing attachments and the message, then
     * posts MessageDetailsReceivedEvent with whether a result was parsed.
     */
    public boolean getMessageDetails(Long messageId) throws Exception {
        // We were succesful, if we could parse the data
        GetMessageDetailsResult result = null;

        // Make a POST
        HttpURLConnection con = appConfig.createServerConnection("api/message/get_single/" + messageId, sslContext, getResources());
        try {
            con.setRequestMethod("POST");
            con.setRequestProperty("Accept", "application/json");
            con.setRequestProperty("Content-Type", "application/json");
            result = this.mapper.readValue(con.getInputStream(), new TypeReference<GetMessageDetailsResult>() {
            });
        } catch (Exception ex) {
            Timber.tag(TAG).e(ex);
            // Access denied? Try again after previously ensuring, that we are logged in.
            if (con.getResponseCode() == HttpURLConnection.HTTP_FORBIDDEN) {
                if (!ensureLoggedIn()) {
                    throw ex;
                }
                // Called again once the login has been ensured; that attempt's outcome (and its
                // event) is this call's outcome.
                return getMessageDetails(messageId);
            }
        } finally {
            con.disconnect();
        }

        if (result != null && result.object != null) {
            if (result.object.getAttachments() != null) {
                for (Attachment attachment : result.object.getAttachments()) {
                    // For each attachment: a new one is downloaded and linked, a known one is
                    // linked if it is not linked yet, and a missing local file triggers a
                    // download.
                    long attachmentId = attachment.getId();

                    // Synchronize the attachment data if it is not in the database yet
                    if (db.getAttachment(attachmentId).id == -1) {
                        synchronizeAttachment(attachment);
                        db.updateMessageAttachment(messageId, attachmentId);
                    } else {
                        if (!db.isAttachmentConnectedToMessage(messageId, attachmentId)) {
                            db.updateMessageAttachment(messageId, attachmentId);
                        }
                    }
                    // Covers both a known attachment whose file is gone and a new one whose first
                    // download failed.
                    if (checkForLackAttachment(attachment)) {
                        // Synchronize the attachment data
                        synchronizeAttachment(attachment);
                    }
                }
            }

            // Save result into DB.
            db.updateMessage(result);
        }

        // A null result, left by a failure with a status other than 403, reports false both to the
        // caller and on the bus.
        boolean success = result != null;
        final boolean finalSuccess = success;
        // Make sure to send result message on UI thread
        Handler mainThread = new Handler(Looper.getMainLooper());
        mainThread.post(() -> {
            // Post an event to indicate wether we were successfull
            RenvevikApplication.bus.post(new MessageDetailsReceivedEvent(finalSuccess));
        });
        return success;
    }

    /**
     * POSTs the push token with the platform and device id. Returns true only when the reply
     * parses as a true value. Failures are logged and rethrown, with no 403 retry.
     */
    public boolean addToken(String token) throws Exception {
        // Make a POST
        HttpURLConnection con = appConfig.createServerConnection("api/mir_manager/merge_device_token", sslContext, getResources());
        try {
            TokenFields fields = new TokenFields();
            fields.token = token;
            fields.platform = "android";
            fields.device_id = appConfig.getDeviceId();
            byte[] tfs = this.mapper.writeValueAsBytes(fields);
            con.setRequestProperty("Accept", "application/json");
            con.setRequestProperty("Content-Type", "application/json");
            con.setRequestProperty("Content-Length", String.valueOf(tfs.length));
            con.setRequestMethod("POST");
            con.setDoOutput(true);
            DataOutputStream wr = new DataOutputStream(con.getOutputStream());
            wr.write(tfs);
            wr.flush();

            // Obtain success response
            JsonNode result = this.mapper.readTree(con.getInputStream());

            // asBoolean(false) gives true for a JSON true and false for a missing reply or one
            // that cannot be read as a boolean.
            return result.asBoolean(false);
        } catch (Exception ex) {
            Timber.tag(TAG).e(ex);
            throw ex;
        } finally {
            con.disconnect();
        }
    }

    /**
     * POSTs a PushReceived record. After a 403 it calls itself again once the login is ensured,
     * and it returns false after failures with other statuses.
     */
    public boolean pushReceived(PushReceived pushReceived) throws Exception {
        // Make a POST
        HttpURLConnection con = appConfig.createServerConnection("api/session/pushReceived", sslContext, getResources());
        try {
            byte[] resultData = this.mapper.writeValueAsBytes(pushReceived);
            con.setRequestProperty("Accept", "application/json");
            con.setRequestProperty("Content-Type", "application/json");
            con.setRequestProperty("Content-Length", String.valueOf(resultData.length));
            con.setRequestMethod("POST");
            con.setDoOutput(true);
            DataOutputStream wr = new DataOutputStream(con.getOutputStream());
            wr.write(resultData);
            wr.flush();

            // Obtain success response
            JsonNode result = this.mapper.readTree(con.getInputStream());

            return result.asBoolean(false);
        } catch (Exception ex) {
            Timber.e(ex);
            // Access denied?
            if (con.getResponseCode() == HttpURLConnection.HTTP_FORBIDDEN) {
                // Try again after previously ensuring, that we are logged in.
                if (ensureLoggedIn()) {
                    return pushReceived(pushReceived);
                } else {
                    throw ex;
                }
            }
        } finally {
            con.disconnect();
        }
        return false;
    }

    /**
     * Sends a normal message with at most one attachment id via PUT api/message/normal4 and
     * returns the server's verdict. Failures with a status other than 403 return the default
     * failure response.
     */
    public ServerResponse sendNormalMessage(Long[] children, Long[] commgroups, Long[] teachers,
                                            Long[] institutions, Long[] ccs, String subject,
                                            String details, boolean acknowledgementRequested,
                                            String feedbackMode, Long attachmentId,
                                            Boolean messageForStudent, Boolean messageForParent) throws Exception {
        // Default error response
        ServerResponse result = new ServerResponse();

        // Make a PUT
        HttpURLConnection con = appConfig.createServerConnection("api/message/normal4", sslContext, getResources());
        try {
            con.setRequestProperty("Accept", "application/json");
            con.setRequestProperty("Content-Type", "application/json");
            con.setRequestMethod("PUT");
            con.setDoOutput(true);
            con.setDoInput(true);
            NormalFormMultiFiles fields = new NormalFormMultiFiles();
            fields.children = children;
            fields.commgroups = commgroups;
            fields.teachers = teachers;
            fields.institutions = institutions;
            fields.ccs = ccs;
            fields.subject = subject;
            fields.details = details;
            fields.acknowledgementRequested = acknowledgementRequested;
            fields.feedbackMode = feedbackMode;
            // No attachment is sent as an empty list, one attachment as a one-element list.
            if (attachmentId == null) {
                fields.attachmentId = new ArrayList<>();
            } else {
                fields.attachmentId = Collections.singletonList(attachmentId);
            }
            fields.messageForParent = messageForParent;
            fields.messageForStudent = messageForStudent;

            this.mapper.writeValue(con.getOutputStream(), fields);

            // Read result JSON
            JsonNode obj = this.mapper.readTree(con.getInputStream());
            // success must be present and true; otherwise errorCode and errorMessage are read from
            // the reply.
            result.success = obj.get("success") != null && obj.get("success").asBoolean(false);
            if (!result.success) {
                result.errorCode = obj.get("errorCode").asInt();
                result.errorMessage = obj.get("errorMessage").asText();
            }
        } catch (Exception ex) {
            Timber.tag(TAG).e(ex);
            // Access denied? Try again after previously ensuring, that we are logged in.
            if (con.getResponseCode() == HttpURLConnection.HTTP_FORBIDDEN) {
                // Try again after previously ensuring, that we are logged in.
                if (ensureLoggedIn()) {
                    return sendNormalMessage(children, commgroups, teachers, institutions, ccs,
                            subject, details, acknowledgementRequested, feedbackMode, attachmentId, messageForStudent, messageForParent);
                } else {
                    throw ex;
                }
            }
            // Fail with a default error message
        } finally {
            con.disconnect();
        }
        return result;
    }

    /**
     * List overload for several attachments; the list goes into the body as given.
     */
    public ServerResponse sendNormalMessage(Long[] children, Long[] commgroups, Long[] teachers,
                                            Long[] institutions, Long[] ccs, String subject,
                                            String details, boolean acknowledgementRequested,
                                            String feedbackMode, List<Long> attachmentId,
                                            Boolean messageForStudent, Boolean messageForParent) throws Exception {
        // Default error response
        ServerResponse result = new ServerResponse();

        // Make a PUT
        HttpURLConnection con = appConfig.createServerConnection("api/message/normal4", sslContext, getResources());
        try {
            con.setRequestProperty("Accept", "application/json");
            con.setRequestProperty("Content-Type", "application/json");
            con.setRequestMethod("PUT");
            con.setDoOutput(true);
            con.setDoInput(true);
            NormalFormMultiFiles fields = new NormalFormMultiFiles();
            fields.children = children;
            fields.commgroups = commgroups;
            fields.teachers = teachers;
            fields.institutions = institutions;
            fields.ccs = ccs;
            fields.subject = subject;
            fields.details = details;
            fields.acknowledgementRequested = acknowledgementRequested;
            fields.feedbackMode = feedbackMode;
            fields.attachmentId = attachmentId;
            fields.messageForParent = messageForParent;
            fields.messageForStudent = messageForStudent;
            this.mapper.writeValue(con.getOutputStream(), fields);

            // Read result JSON
            JsonNode obj = this.mapper.readTree(con.getInputStream());
            result.success = obj.get("success") != null && obj.get("success").asBoolean(false);
            if (!result.success) {
                result.errorCode = obj.get("errorCode").asInt();
                result.errorMessage = obj.get("errorMessage").asText();
            }
        } catch (Exception ex) {
            Timber.tag(TAG).e(ex);
            // Access denied? Try again after previously ensuring, that we are logged in.
            if (con.getResponseCode() == HttpURLConnection.HTTP_FORBIDDEN) {
                // Try again after previously ensuring, that we are logged in.
                if (ensureLoggedIn()) {
                    return sendNormalMessage(children, commgroups, teachers, institutions, ccs,
                            subject, details, acknowledgementRequested, feedbackMode, attachmentId, messageForStudent, messageForParent);
                } else {
                    throw ex;
                }
            }
            // Fail with a default error message
        } finally {
            con.disconnect();
        }
        return result;
    }

    /**
     * Sends an absence with at most one attachment and returns the response together with the new
     * message id. The id starts at 0, takes the reply's messageId on success, and becomes null
     * when the reply holds -1.
     */
    public Pair<ServerResponse, Long> sendSickLeaveMessage(Long child, String reason, Date date_from,
                                                           Date date_to, String details,
                                                           Long attachmentId, boolean selfCreatedAbsence) throws Exception {
        // Default error response
        ServerResponse result = new ServerResponse();
        Long messageId = 0L;

        // Make a PUT
        HttpURLConnection con = appConfig.createServerConnection("api/message/sickleave", sslContext, getResources());
        try {
            con.setRequestProperty("Accept", "application/json");
            con.setRequestProperty("Content-Type", "application/json");
            con.setRequestMethod("PUT");
            con.setDoOutput(true);
            con.setDoInput(true);
            SickLeaveForm sf = new SickLeaveForm();
            sf.child = child;
            sf.reason = reason;
            sf.von = date_from;
            sf.bis = date_to;
            sf.details = details;
            sf.attachmentId = attachmentId;
            sf.selfCreatedAbsence = selfCreatedAbsence;
            // The form is also logged as JSON at debug level before it is written.
            String jsonString = this.mapper.writeValueAsString(sf);
            Timber.d(jsonString);
            this.mapper.writeValue(con.getOutputStream(), sf);

            // Read result JSON
            JsonNode obj = this.mapper.readTree(con.getInputStream());
            result.success = obj.get("success") != null && obj.get("success").asBoolean(false);
            if (result.success) {
                messageId = obj.get("messageId").asLong(-1);
                if (messageId == -1) {
                    messageId = null;
                }
            } else {
                result.errorCode = obj.get("errorCode").asInt();
                result.errorMessage = obj.get("errorMessage").asText();
            }
        } catch (Exception ex) {
            Timber.tag(TAG).e(ex);
            // Access denied? Try again after previously ensuring, that we are logged in.
            if (con.getResponseCode() == HttpURLConnection.HTTP_FORBIDDEN) {
                // Try again after previously ensuring, that we are logged in.
                if (ensureLoggedIn()) {
                    return sendSickLeaveMessage(child, reason, date_from, date_to, details, attachmentId, selfCreatedAbsence);
                } else {
                    throw ex;
                }
            }
            // Fail with a default error message
        } finally {
            con.disconnect();
        }

        return new Pair<>(result, messageId);
    }

    /**
     * List overload that posts to api/message/sickleave2; the message id is handled as in the
     * single-attachment version.
     */
    public Pair<ServerResponse, Long> sendSickLeaveMessage(Long child, String reason, Date date_from,
                                                           Date date_to, String details,
                                                           List<Long> attachmentIds, boolean selfCreatedAbsence) throws Exception {

        // Default error response
        ServerResponse result = new ServerResponse();
        Long messageId = 0L;

        // Make a PUT
        HttpURLConnection con = appConfig.createServerConnection("api/message/sickleave2", sslContext, getResources());
        try {
            con.setRequestProperty("Accept", "application/json");
            con.setRequestProperty("Content-Type", "application/json");
            con.setRequestMethod("PUT");
            con.setDoOutput(true);
            con.setDoInput(true);
            SickLeaveFormMultiFiles sf = new SickLeaveFormMultiFiles();
            sf.child = child;
            sf.reason = reason;
            sf.von = date_from;
            sf.bis = date_to;
            sf.details = details;
            sf.attachmentId = attachmentIds;
            sf.selfCreatedAbsence = selfCreatedAbsence;
            String jsonString = this.mapper.writeValueAsString(sf);
            Timber.d(jsonString);
            this.mapper.writeValue(con.getOutputStream(), sf);

            // Read result JSON
            JsonNode obj = this.mapper.readTree(con.getInputStream());
            result.success = obj.get("success") != null && obj.get("success").asBoolean(false);
            if (result.success) {
                messageId = obj.get("messageId").asLong(-1);
                if (messageId == -1) {
                    messageId = null;
                }
            } else {
                result.errorCode = obj.get("errorCode").asInt();
                result.errorMessage = obj.get("errorMessage").asText();
            }
        } catch (Exception ex) {
            Timber.tag(TAG).e(ex);
            // Access denied? Try again after previously ensuring, that we are logged in.
            if (con.getResponseCode() == HttpURLConnection.HTTP_FORBIDDEN) {
                // Try again after previously ensuring, that we are logged in.
                if (ensureLoggedIn()) {
                    return sendSickLeaveMessage(child, reason, date_from, date_to, details, attachmentIds, selfCreatedAbsence);
                } else {
                    throw ex;
                }
            }
            // Fail with a default error message
        } finally {
            con.disconnect();
        }

        return new Pair<>(result, messageId);
    }

    /**
     * Sends one emergency message for one child via PUT api/message/emergency.
     */
    public ServerResponse sendEmergencyMessage(Long child, String reason, String details) throws Exception {
        // Default error response
        ServerResponse result = new ServerResponse();

        // Make a PUT
        HttpURLConnection con = appConfig.createServerConnection("api/message/emergency", sslContext, getResources());
        try {
            con.setRequestProperty("Accept", "application/json");
            con.setRequestProperty("Content-Type", "application/json");
            con.setRequestMethod("PUT");
            con.setDoOutput(true);
            con.setDoInput(true);
            EmergencyForm ef = new EmergencyForm();
            ef.child = child;
            ef.reason = reason;
            ef.details = details;
            this.mapper.writeValue(con.getOutputStream(), ef);

            // Read result JSON
            JsonNode obj = this.mapper.readTree(con.getInputStream());
            result.success = obj.get("success") != null && obj.get("success").asBoolean(false);
            if (!result.success) {
                result.errorCode = obj.get("errorCode").asInt();
                result.errorMessage = obj.get("errorMessage").asText();
            }
        } catch (Exception ex) {
            Timber.tag(TAG).e(ex);
            // Access denied? Try again after previously ensuring, that we are logged in.
            if (con.getResponseCode() == HttpURLConnection.HTTP_FORBIDDEN) {
                // Try again after previously ensuring, that we are logged in.
                if (ensureLoggedIn()) {
                    return sendEmergencyMessage(child, reason, details);
                } else {
                    throw ex;
                }
            }
            // Fail with a default error message
        } finally {
            con.disconnect();
        }

        return result;
    }

    /**
     * Searches the students of the user's own classes. An empty query returns null without a
     * request.
     */
    public List<Student> getStudentsOfOwnClasses(String query) throws Exception {
        if (TextUtils.isEmpty(query))
            return null;

        // Convert to URL safe string
        String encodedQuery = URLEncoder.encode(query, "UTF-8");

        // Try to make the server request
        HttpURLConnection con = appConfig.createServerConnection("api/person/searchStudentsOfOwnClasses?q=" + encodedQuery, sslContext, getResources());
        try {
            con.setRequestProperty("Accept", "application/json");
            con.setRequestProperty("Content-Type", "application/json");
            con.setRequestMethod("GET");
            return this.mapper.readValue(con.getInputStream(), new TypeReference<List<Student>>() {
            });
        } catch (Exception ex) {
            Timber.tag(TAG).e(ex);
            // Access denied? Try again after previously ensuring, that we are logged in.
            if (con.getResponseCode() == HttpURLConnection.HTTP_FORBIDDEN) {
                // Try again after previously ensuring, that we are logged in.
                if (ensureLoggedIn()) {
                    return getStudentsOfOwnClasses(query);
                } else {
                    throw ex;
                }
            }
            // Failures with a status other than 403 return null.
            return null;
        } finally {
            con.disconnect();
        }
    }

    /**
     * Searches students through searchStudentsOfAdministratedSchools. An empty query returns null
     * without a request, and failures with a status other than 403 fall through to null.
     */
    public List<Student> getStudentsOfAdministratedSchools(String query) throws Exception {
        if (TextUtils.isEmpty(query))
            return null;

        // Convert to URL safe string
        String encodedQuery = URLEncoder.encode(query, "UTF-8");

        // Try to make the server request
        HttpURLConnection con = appConfig.createServerConnection("api/person/searchStudentsOfAdministratedSchools?q=" + encodedQuery, sslContext, getResources());
        try {
            con.setRequestProperty("Accept", "application/json");
            con.setRequestProperty("Content-Type", "application/json");
            con.setRequestMethod("GET");
            return this.mapper.readValue(con.getInputStream(), new TypeReference<List<Student>>() {
            });
        } catch (Exception ex) {
            Timber.tag(TAG).e(ex);
            // Access denied? Try again after previously ensuring, that we are logged in.
            if (con.getResponseCode() == HttpURLConnection.HTTP_FORBIDDEN) {
                // Try again after previously ensuring, that we are logged in.
                if (ensureLoggedIn()) {
                    return getStudentsOfAdministratedSchools(query);
                } else {
                    throw ex;
                }
            }
        } finally {
            con.disconnect();
        }

        return null;
    }

    /**
     * Detailed message reply: adds whether a reminder was sent and who acknowledged the message.
     */
    public static class GetMessageDetailsResult extends GetMessageResult {
        public boolean reminded;

        public List<AcknowledgedByFields> acknowledgedBy;
    }

    /**
     * Bus event for getMessageDetails; it carries only whether the details were parsed.
     */
    public static class MessageDetailsReceivedEvent {
        private boolean isSuccess;

        public MessageDetailsReceivedEvent(boolean isSuccess) {
            this.isSuccess = isSuccess;
        }

        public boolean isSuccess() {
            return this.isSuccess;
        }
    }
	/**
	 * Cache of the current user, set by getSelf and updateUserInfo and cleared by the logout task.
	 */
	private Person personSelf = null;

	// Results events from user actions
	public static class CreateNewEventResultEvent {
		private boolean isSuccess;

		public CreateNewEventResultEvent(boolean result) {
			isSuccess = result;
		}

		public boolean isSuccess() {
			return isSuccess;
		}
	}

	public static class CreateHomeworkResultEvent {
		private boolean isSuccess;

		public CreateHomeworkResultEvent(boolean result) {
			isSuccess = result;
		}

		public boolean isSuccess() {
			return isSuccess;
		}
	}

	/**
	 * JSON body of api/homework/new; the field names are the keys.
	 */
	@SuppressWarnings("FieldCanBeLocal")
	private static class CreateHomeworkBody {
		public long commGroupId;
		public String due;
		public String text;
		public boolean responseRequested;
		/**
		 * Ids of the attachments uploaded before the homework is created.
		 */
		public long[] attachmentIds;

		public CreateHomeworkBody(long cgId, String due, String message, boolean isConfirmationNeeded, long[] attachmentIds) {
			commGroupId = cgId;
			this.due = due;
			text = message;
			responseRequested = isConfirmationNeeded;
			this.attachmentIds = attachmentIds;
		}
	}

	/**
	 * JSON body of api/calendar/createInstitutionEvent, wrapping the event together with the
	 * institution and the target groups.
	 */
	@SuppressWarnings("FieldCanBeLocal")
	private static class CreateCalendarEventBody {
		public long institutionId;
		public long[] commGroupIds;
		public CalendarEvent event;

		public CreateCalendarEventBody(long institutionId, long[] ids, CalendarEvent event) {
			this.institutionId = institutionId;
			commGroupIds = ids;
			this.event = event;
		}
	}


	/**
	 * Bus event with the editable groups; data is null when the request failed.
	 */
	public static class ClassesForCreatingEventResultEvent {
		private List<CommunicationGroup> data;

		public ClassesForCreatingEventResultEvent(List<CommunicationGroup> data) {
			this.data = data;
		}

		public List<CommunicationGroup> getData() {
			return data;
		}
	}

	/**
	 * Event part of the calendar body; the date strings are taken from the extras unchanged.
	 */
	@SuppressWarnings("FieldCanBeLocal")
	private static class CalendarEvent {
		public String title;
		public boolean allDay;
		public String startDateStr;
		public String endDateStr;
		public boolean absenceDay;
		public boolean sendPush;

		public CalendarEvent(String title,
		                     boolean isAllDay,
		                     String startDateStr,
		                     String endDateStr,
		                     boolean isAbsenceDay,
		                     boolean sendPush) {
			this.title = title;
			allDay = isAllDay;
			this.startDateStr = startDateStr;
			this.endDateStr = endDateStr;
			absenceDay = isAbsenceDay;
			this.sendPush = sendPush;
		}
	}

	/**
	 * Searches students through searchStudentsOfPTOedSchools. An empty name returns null without a
	 * request, and the name is URL-encoded.
	 */
	public List<Student> getStudentsOfPTOedSchools(String name) throws Exception {
		if (TextUtils.isEmpty(name))
			return null;
		String encodedName = URLEncoder.encode(name, "UTF-8");
		HttpURLConnection urlConnection = appConfig.createServerConnection("api/person/searchStudentsOfPTOedSchools?q="
				+ encodedName, sslContext, getResources());
		List<Student> result = null;
		try {
			urlConnection.setRequestProperty("Accept", "application/json");
			urlConnection.setRequestProperty("Content-Type", "application/json");
			urlConnection.setRequestMethod("GET");
			result = mapper.readValue(urlConnection.getInputStream(), new TypeReference<List<Student>>() {
			});
		} catch (Exception e) {
			Timber.tag(TAG).e(e);
			// A 403 leads to a new login and a repeated call; failures with other statuses leave
			// result null.
			if (urlConnection.getResponseCode() == 403) {// 403 -> session timed out
				if (!ensureLoggedIn()) {
					throw e;
				} else {// Login successful, we should try again
					result = getStudentsOfPTOedSchools(name);
				}
			}
		} finally {
			urlConnection.disconnect();
		}

		return result;
	}

	/**
	 * Same pattern as the student search above, but returns adults.
	 */
	public List<Adult> getTeachersOrAdminsOfPTOedSchools(String name) throws Exception {
		if (TextUtils.isEmpty(name))
			return null;
		String encodedName = URLEncoder.encode(name, "UTF-8");
		HttpURLConnection urlConnection = appConfig.createServerConnection("api/person/searchTeachersOrAdminsOfPTOedSchools?q="
				+ encodedName, sslContext, getResources());
		List<Adult> result = null;
		try {
			urlConnection.setRequestProperty("Accept", "application/json");
			urlConnection.setRequestProperty("Content-Type", "application/json");
			urlConnection.setRequestMethod("GET");
			result = mapper.readValue(urlConnection.getInputStream(), new TypeReference<List<Adult>>() {
			});
		} catch (Exception e) {
			Timber.tag(TAG).e(e);
			if (urlConnection.getResponseCode() == 403) {// 403 -> session timed out
				if (!ensureLoggedIn()) {
					throw e;
				} else {// Login successful, we should try again
					result = getTeachersOrAdminsOfPTOedSchools(name);
				}
			}
		} finally {
			urlConnection.disconnect();
		}

		return result;
	}

	/**
	 * No method is set, so this is a GET; a 403 triggers a new login and a repeated call.
	 */
	public List<CommunicationGroup> getHeadedClasses() throws Exception {
		HttpURLConnection urlConnection = appConfig.createServerConnection("api/person/headedClasses", sslContext, getResources());
		List<CommunicationGroup> result = null;
		try {
			urlConnection.setRequestProperty("Accept", "application/json");
			urlConnection.setRequestProperty("Content-Type", "application/json");
			result = mapper.readValue(urlConnection.getInputStream(), new TypeReference<List<CommunicationGroup>>() {
			});
		} catch (Exception e) {
			Timber.tag(TAG).e(e);
			if (urlConnection.getResponseCode() == 403) {// 403 -> session timed out
				if (!ensureLoggedIn()) {
					throw e;
				} else {// Login successful, we should try again
					result = getHeadedClasses();
				}
			}
		} finally {
			urlConnection.disconnect();
		}

		return result;
	}

	/**
	 * Classes the user heads or teaches, fetched with a GET.
	 */
	public List<CommunicationGroup> getOwnClasses() throws Exception {
		HttpURLConnection urlConnection = appConfig.createServerConnection("api/person/headedAndTaughtClasses", sslContext,
				getResources());
		List<CommunicationGroup> result = null;
		try {
			urlConnection.setRequestProperty("Accept", "application/json");
			urlConnection.setRequestProperty("Content-Type", "application/json");
			result = mapper.readValue(urlConnection.getInputStream(), new TypeReference<List<CommunicationGroup>>() {
			});
		} catch (Exception e) {
			Timber.tag(TAG).e(e);
			if (urlConnection.getResponseCode() == 403) {// 403 -> session timed out
				if (!ensureLoggedIn()) {
					throw e;
				} else {// Login successful, we should try again
					result = getOwnClasses();
				}
			}
		} finally {
			urlConnection.disconnect();
		}

		return result;
	}

	/**
	 * Classes of the administered institutions, fetched with a GET.
	 */
	public List<CommunicationGroup> getClassesOfAdministeredInstitutions() throws Exception {
		HttpURLConnection urlConnection = appConfig.createServerConnection(
				"api/person/getClassesOfAdministeredInstitutions", sslContext, getResources());
		List<CommunicationGroup> result = null;
		try {
			urlConnection.setRequestProperty("Accept", "application/json");
			urlConnection.setRequestProperty("Content-Type", "application/json");
			result = mapper.readValue(urlConnection.getInputStream(), new TypeReference<List<CommunicationGroup>>() {
			});
		} catch (Exception e) {
			Timber.tag(TAG).e(e);
			if (urlConnection.getResponseCode() == 403) {// 403 -> session timed out
				if (!ensureLoggedIn()) {
					throw e;
				} else {// Login successful, we should try again
					result = getClassesOfAdministeredInstitutions();
				}
			}
		} finally {
			urlConnection.disconnect();
		}

		return result;
	}

	/**
	 * Administered institutions, fetched with a GET; null after a failure with a status other than
	 * 403.
	 */
	public List<Institution> getAdministeredInstitutions() throws Exception {
		HttpURLConnection urlConnection = appConfig.createServerConnection("api/person/getAdministeredInstitutions",
				sslContext, getResources());
		List<Institution> result = null;
		try {
			urlConnection.setRequestProperty("Accept", "application/json");
			urlConnection.setRequestProperty("Content-Type", "application/json");
			result = mapper.readValue(urlConnection.getInputStream(), new TypeReference<List<Institution>>() {
			});
		} catch (Exception e) {
			Timber.tag(TAG).e(e);
			if (urlConnection.getResponseCode() == 403) {// 403 -> session timed out
				if (!ensureLoggedIn()) {
					throw e;
				} else {// Login successful, we should try again
					result = getAdministeredInstitutions();
				}
			}
		} finally {
			urlConnection.disconnect();
		}

		return result;
	}

	/**
	 * GETs the editable groups of the institution stored under first_institution_id and posts them
	 * as ClassesForCreatingEventResultEvent on the main thread. The posted list is null when this
	 * call's request failed.
	 */
	private void getClassesForCreatingEvent() throws Exception {
		HttpURLConnection urlConnection = appConfig.createServerConnection(
				"api/institution/getEditableCommunicationGroups/" +
						appConfig.getLong("first_institution_id"), sslContext, getResources());
		List<CommunicationGroup> result = null;
		try {
			urlConnection.setRequestProperty("Accept", "application/json");
			urlConnection.setRequestProperty("Content-Type", "application/json");
			result = mapper.readValue(urlConnection.getInputStream(), new TypeReference<List<CommunicationGroup>>() {
			});
		} catch (Exception e) {
			Timber.tag(TAG).e(e);
			if (urlConnection.getResponseCode() == 403) {// 403 -> session timed out
				if (!ensureLoggedIn()) {
					throw e;
				} else {// Login successful, we should try again
					getClassesForCreatingEvent();
				}
			}
		} finally {
			urlConnection.disconnect();
		}
		final List<CommunicationGroup> fResult = result;
		new Handler(Looper.getMainLooper()).post(() -> RenvevikApplication.bus.post(new ClassesForCreatingEventResultEvent(fResult)));
	}

	/**
	 * PUTs a new institution calendar event for first_institution_id and the groups in
	 * classes_ids, then posts CreateNewEventResultEvent with the outcome and returns it.
	 */
	private boolean createNewCalendarEvent(Bundle arguments) throws Exception {
		HttpURLConnection urlConnection = appConfig.createServerConnection("api/calendar/createInstitutionEvent", sslContext,
				getResources());
		boolean result = false;
		try {
			urlConnection.setRequestProperty("Accept", "application/json");
			urlConnection.setRequestProperty("Content-Type", "application/json");
			urlConnection.setRequestMethod("PUT");
			urlConnection.setDoOutput(true);
			urlConnection.setDoInput(true);
			CreateCalendarEventBody body;
			body = new CreateCalendarEventBody(appConfig.getLong("first_institution_id"),
					arguments.getLongArray("classes_ids"),
					new CalendarEvent(arguments.getString("event_title"),
							arguments.getBoolean("is_all_day_event", true),
							arguments.getString("event_start"),
							arguments.getString("event_end"),
							arguments.getBoolean("is_day_off_event", true),
							arguments.getBoolean("is_notifications_needed", true)));
			mapper.writeValue(urlConnection.getOutputStream(), body);

			JsonNode rootNode = mapper.readTree(urlConnection.getInputStream());
			// The outcome is the reply's success field; a reply without that field throws and
			// counts as a failure.
			result = rootNode.get("success").asBoolean();
		} catch (Exception e) {
			Timber.tag(TAG).e(e);
			if (urlConnection.getResponseCode() == 403) {// 403 -> session timed out
				if (!ensureLoggedIn()) {
					throw e;
				} else {// Login successful, we should try again
					result = createNewCalendarEvent(arguments);
				}
			}
		} finally {
			urlConnection.disconnect();
		}
		boolean fResult = result;
		new Handler(Looper.getMainLooper()).post(() -> RenvevikApplication.bus.post(new CreateNewEventResultEvent(fResult)));
		return result;
	}

	/**
	 * POSTs a homework for class_id with its due date, text, confirmation flag and the uploaded
	 * attachment ids, then posts CreateHomeworkResultEvent and returns the outcome.
	 */
	private boolean createNewHomework(Bundle arguments, long[] attachmentsIds) throws Exception {
		HttpURLConnection urlConnection = appConfig.createServerConnection("/api/homework/new", sslContext,
				getResources());
		boolean result = false;
		try {
			urlConnection.setRequestProperty("Accept", "application/json");
			urlConnection.setRequestProperty("Content-Type", "application/json");
			urlConnection.setRequestMethod("POST");
			urlConnection.setDoOutput(true);
			urlConnection.setDoInput(true);
			CreateHomeworkBody body;
			body = new CreateHomeworkBody(arguments.getLong("class_id", 0L),
					arguments.getString("event_due"),
					arguments.getString("message"),
					arguments.getBoolean("is_confirmation_needed", false), attachmentsIds);
			mapper.writeValue(urlConnection.getOutputStream(), body);

			JsonNode rootNode = mapper.readTree(urlConnection.getInputStream());
			result = rootNode.get("success").asBoolean();
		} catch (Exception e) {
			Timber.tag(TAG).e(e);
			if (urlConnection.getResponseCode() == 403) {// 403 -> session timed out
				if (!ensureLoggedIn()) {
					throw e;
				} else {// Login successful, we should try again
					result = createNewHomework(arguments, attachmentsIds);
				}
			}
		} finally {
			urlConnection.disconnect();
		}

		boolean fResult = result;
		new Handler(Looper.getMainLooper()).post(() -> RenvevikApplication.bus.post(new CreateHomeworkResultEvent(fResult)));

		return result;
	}

	/**
	 * Institutions the user is assigned to, fetched with a GET.
	 */
	public List<Institution> getAssignedToInstitutions() throws Exception {
		HttpURLConnection urlConnection = appConfig.createServerConnection("api/person/getAssignedToInstitutions",
				sslContext, getResources());
		List<Institution> result = null;
		try {
			urlConnection.setRequestProperty("Accept", "application/json");
			urlConnection.setRequestProperty("Content-Type", "application/json");
			result = mapper.readValue(urlConnection.getInputStream(), new TypeReference<List<Institution>>() {
			});
		} catch (Exception e) {
			Timber.tag(TAG).e(e);
			if (urlConnection.getResponseCode() == 403) {// 403 -> session timed out
				if (!ensureLoggedIn()) {
					throw e;
				} else {// Login successful, we should try again
					result = getAssignedToInstitutions();
				}
			}
		} finally {
			urlConnection.disconnect();
		}

		return result;
	}

	/**
	 * Checks the session: true only for status 200. Errors reaching the server are logged and
	 * rethrown.
	 */
	public boolean testLoggedIn() throws Exception {
		boolean result;
		HttpURLConnection urlConnection = appConfig.createServerConnection("api/session/testloggedin", sslContext,
				getResources());
		try {
			urlConnection.setRequestProperty("Accept", "application/json");
			urlConnection.setRequestProperty("Content-Type", "application/json");
			// getResponseCode sends the GET; the body is never read.
			result = urlConnection.getResponseCode() == 200;
		} catch (Exception e) {
			Timber.tag(TAG).e(e);
			throw e;
		} finally {
			urlConnection.disconnect();
		}

		return result;
	}

	/**
	 * Searches the teachers of the user's children by name. An empty name returns null without a
	 * request.
	 */
	public List<Adult> getTeachersOfChildren(String name) throws Exception {
		if (TextUtils.isEmpty(name))
			return null;
		String encodedName = URLEncoder.encode(name, "UTF-8");

		HttpURLConnection urlConnection = appConfig.createServerConnection("api/person/searchTeachersOfChildren?q=" + encodedName,
				sslContext, getResources());
		List<Adult> result = null;
		try {
			urlConnection.setRequestProperty("Accept", "application/json");
			urlConnection.setRequestProperty("Content-Type", "application/json");
			result = mapper.readValue(urlConnection.getInputStream(), new TypeReference<List<Adult>>() {
			});
		} catch (Exception e) {
			Timber.tag(TAG).e(e);
			if (urlConnection.getResponseCode() == 403) {// 403 -> session timed out
				if (!ensureLoggedIn()) {
					throw e;
				} else {// Login successful, we should try again
					result = getTeachersOfChildren(name);
				}
			}
		} finally {
			urlConnection.disconnect();
		}

		return result;
	}

	/**
	 * Requests the languages for each student and translates their names. The list returned is the
	 * one for the last student, and an empty student list returns null.
	 */
	public List<Language> getCommonLanguagesForStudentRelatives(List<Student> students) throws Exception {
		List<Language> result = null;

		for (Student student : students) {
			HttpURLConnection urlConnection = appConfig.createServerConnection(
					"api/person/languagesForStudentRelatives/" + student.getId(), sslContext, getResources());
			try {
				urlConnection.setRequestProperty("Accept", "application/json");
				urlConnection.setRequestProperty("Content-Type", "application/json");
				result = mapper.readValue(urlConnection.getInputStream(), new TypeReference<List<Language>>() {
				});
			} catch (Exception e) {
				Timber.tag(TAG).e(e);
				if (urlConnection.getResponseCode() == 403) {// 403 -> session timed out
					if (!ensureLoggedIn()) {
						throw e;
					} else {// Login successful, we should try again
						// After a 403 and a new login, the languages are requested again for the
						// whole student list, starting from the first student.
						return getCommonLanguagesForStudentRelatives(students);
					}
				}
			} finally {
				urlConnection.disconnect();
			}
			// translateLanguageNames catches its own errors, including those caused by a null
			// list.
			translateLanguageNames(result);
		}

		return result;
	}

	/**
	 * Languages of the student's class head, with translated names. Failures with a status other
	 * than 403 leave the result null.
	 */
	public List<Language> getCommonLanguagesForStudentClassHeads(long studentId) throws Exception {
		HttpURLConnection urlConnection = appConfig.createServerConnection(
				"api/person/languagesForStudentClassHead/" + studentId, sslContext, getResources());
		List<Language> result = null;
		try {
			urlConnection.setRequestProperty("Accept", "application/json");
			urlConnection.setRequestProperty("Content-Type", "application/json");
			result = mapper.readValue(urlConnection.getInputStream(), new TypeReference<List<Language>>() {
			});
		} catch (Exception e) {
			Timber.tag(TAG).e(e);
			if (urlConnection.getResponseCode() == 403) {// 403 -> session timed out
				if (!ensureLoggedIn()) {
					throw e;
				} else {// Login successful, we should try again
					return getCommonLanguagesForStudentClassHeads(studentId);
				}
			}
		} finally {
			urlConnection.disconnect();
		}
		translateLanguageNames(result);

		return result;
	}

	/**
	 * Returns the cached roles or GETs api/session/roles. A failed request caches null, so the
	 * next call tries again.
	 */
	@kotlin.Deprecated(message = "Logic moved to UserRemoteDataSource")
	public HashSet<String> getRoles() throws Exception {
		if (roles == null) {
			HttpURLConnection urlConnection = appConfig.createServerConnection("api/session/roles", sslContext, getResources());
			HashSet<String> result = null;
			try {
				urlConnection.setRequestProperty("Accept", "application/json");
				urlConnection.setRequestProperty("Content-Type", "application/json");
				result = mapper.readValue(urlConnection.getInputStream(), new TypeReference<HashSet<String>>() {
				});
			} catch (Exception e) {
				Timber.tag(TAG).e(e);
				if (urlConnection.getResponseCode() == 403) {// 403 -> session timed out
					if (!ensureLoggedIn()) {
						throw e;
					} else {// Login successful, we should try again
						return getRoles();
					}
				}
			} finally {
				urlConnection.disconnect();
			}

			roles = result;
		}
		return roles;
	}

	/**
	 * Makes the next getModules call ask the server.
	 */
	public void clearModules() {
		modules = null;
	}

	/**
	 * Cached modules, fetched on first use in the same way as the roles.
	 */
	@kotlin.Deprecated(message = "Logic moved to UserRemoteDataSource")
	public HashSet<String> getModules() throws Exception {
		if (modules == null) {
			HttpURLConnection urlConnection = appConfig.createServerConnection("api/session/modules", sslContext, getResources());
			HashSet<String> result = null;
			try {
				urlConnection.setRequestProperty("Accept", "application/json");
				urlConnection.setRequestProperty("Content-Type", "application/json");
				result = mapper.readValue(urlConnection.getInputStream(), new TypeReference<HashSet<String>>() {
				});
			} catch (Exception e) {
				Timber.e(e);
				if (urlConnection.getResponseCode() == 403) {// 403 -> session timed out
					if (!ensureLoggedIn()) {
						throw e;
					} else {// Login successful, we should try again
						return getModules();
					}
				}
			} finally {
				urlConnection.disconnect();
			}

			modules = result;
		}

		return modules;
	}

	/**
	 * Reads the upload limit as a bare JSON number and stores it under max_file_upload_size.
	 */
	public void getMaxSize() throws Exception {
		HttpURLConnection urlConnection = appConfig.createServerConnection("api/attachment/maximum_file_size", sslContext, getResources());
		try {
			urlConnection.setRequestProperty("Accept", "application/json");
			urlConnection.setRequestProperty("Content-Type", "application/json");
			Long result = mapper.readValue(urlConnection.getInputStream(), Long.class);
			appConfig.put("max_file_upload_size", result);
		} catch (Exception e) {
			Timber.e(e);
			if (urlConnection.getResponseCode() == 403) {// 403 -> session timed out
				if (!ensureLoggedIn()) {
					throw e;
				} else {// Login successful, we should try again
					getMaxSize();
				}
			}
		} finally {
			urlConnection.disconnect();
		}
	}

	/**
	 * Fetches the current user again and replaces the cache and the person row, without the
	 * appConfig updates that getSelf performs.
	 */
	public void updateUserInfo() throws Exception {
		HttpURLConnection urlConnection = appConfig.createServerConnection("api/session/user", sslContext, getResources());
		try {
			urlConnection.setRequestProperty("Accept", "application/json");
			urlConnection.setRequestProperty("Content-Type", "application/json");
			Person result = mapper.readValue(urlConnection.getInputStream(), Person.class);
			db.updatePersons(result);
			personSelf = result;
		} catch (Exception e) {
			Timber.tag(TAG).e(e);
			if (urlConnection.getResponseCode() == 403) {// 403 -> session timed out
				if (!ensureLoggedIn()) {
					throw e;
				} else {// Login successful, we should try again
					updateUserInfo();
				}
			}
		} finally {
			urlConnection.disconnect();
		}
	}

	/**
	 * Translates one text through the server. Returns null when the reply lacks data.translations
	 * or when the request fails with a status other than 403.
	 */
	public String translateString(String text) throws Exception {
		String result = null;
		HttpURLConnection urlConnection = appConfig.createServerConnection("api/translation/translate?q=" +
				URLEncoder.encode(text, "UTF-8"), sslContext, getResources());
		try {
			urlConnection.setRequestProperty("Accept", "application/json");
			urlConnection.setRequestProperty("Content-Type", "application/json");
			JsonNode resp = mapper.readTree(urlConnection.getInputStream());
			if (resp.has("data") && resp.get("data").has("translations")) {
				result = resp.get("data").get("translations").get(0).get("translatedText").asText();
			}
		} catch (Exception e) {
			Timber.tag(TAG).e(e);
			if (urlConnection.getResponseCode() == 403) {// 403 -> session timed out
				if (!ensureLoggedIn()) {
					throw e;
				} else {// Login successful, we should try again
					result = translateString(text);
				}
			}
		} finally {
			urlConnection.disconnect();
		}

		return result;
	}

    /**
     * GETs all message templates; null after a failure with a status other than 403.
     */
    public List<MessageTemplate> fetchMessageTemplates() throws Exception {
        List<MessageTemplate> messageTemplates = null;
        HttpURLConnection connection = appConfig.createServerConnection("api/message_template", sslContext, getResources());

        try {
            connection.setRequestProperty("Accept", "application/json");
            connection.setRequestProperty("Content-Type", "application/json");

            messageTemplates = mapper.readValue(
                connection.getInputStream(),
                new TypeReference<List<MessageTemplate>>() {
                });
        } catch (Exception e) {
            Timber.tag(TAG).e(e);
            if (connection.getResponseCode() == HttpURLConnection.HTTP_FORBIDDEN) {
                if (ensureLoggedIn()) {
                    messageTemplates = fetchMessageTemplates();
                } else {
                    throw e;
                }
            }
        } finally {
            connection.disconnect();
        }

        return messageTemplates;
    }

    /**
     * DELETEs one template; success means status 200.
     */
    public boolean deleteMessageTemplate(Long messageTemplateId) throws Exception {
        boolean success = false;
        HttpURLConnection connection = appConfig.createServerConnection("api/message_template/" + URLEncoder.encode(String.valueOf(messageTemplateId), "UTF-8"), sslContext, getResources());

        try {
            connection.setRequestProperty("Accept", "application/json");
            connection.setRequestMethod("DELETE");

            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                success = true;
            }
        } catch (Exception e) {
            Timber.tag(TAG).e(e);
            if (connection.getResponseCode() == HttpURLConnection.HTTP_FORBIDDEN) {
                if (ensureLoggedIn()) {
                    success = deleteMessageTemplate(messageTemplateId);
                } else {
                    throw e;
                }
            }
        } finally {
            connection.disconnect();
        }

        return success;
    }

    /**
     * POSTs a new template with name, subject and text; success means status 200.
     */
    public boolean createMessageTemplate(String name, String subject, String text) throws Exception {
        boolean success = false;
        HttpURLConnection connection = appConfig.createServerConnection("api/message_template/", sslContext, getResources());

        HashMap<String, String> requestData = new HashMap<>();

        requestData.put("name", name);
        requestData.put("subject", subject);
        requestData.put("text", text);

        try {
            connection.setRequestProperty("Accept", "application/json");
            connection.setRequestProperty("Content-Type", "application/json");

            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            mapper.writeValue(connection.getOutputStream(), requestData);

            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                success = true;
            }
        } catch (Exception e) {
            Timber.tag(TAG).e(e);
            if (connection.getResponseCode() == HttpURLConnection.HTTP_FORBIDDEN) {
                if (ensureLoggedIn()) {
                    success = createMessageTemplate(name, subject, text);
                } else {
                    throw e;
                }
            }
        } finally {
            connection.disconnect();
        }

        return success;
    }

    /**
     * PUTs a new name, subject and text for an existing template; success means status 200.
     */
    public boolean updateMessageTemplate(Long messageTemplateId, String name, String subject, String text) throws Exception {
        boolean success = false;
        HttpURLConnection connection = appConfig.createServerConnection("api/message_template/" + URLEncoder.encode(String.valueOf(messageTemplateId), "UTF-8"), sslContext, getResources());

        HashMap<String, String> requestData = new HashMap<>();

        requestData.put("name", name);
        requestData.put("subject", subject);
        requestData.put("text", text);

        try {
            connection.setRequestProperty("Accept", "application/json");
            connection.setRequestProperty("Content-Type", "application/json");

            connection.setRequestMethod("PUT");
            connection.setDoOutput(true);
            mapper.writeValue(connection.getOutputStream(), requestData);

            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                success = true;
            }
        } catch (Exception e) {
            Timber.tag(TAG).e(e);
            if (connection.getResponseCode() == HttpURLConnection.HTTP_FORBIDDEN) {
                if (ensureLoggedIn()) {
                    success = updateMessageTemplate(messageTemplateId, name, subject, text);
                } else {
                    throw e;
                }
            }
        } finally {
            connection.disconnect();
        }

        return success;
    }

    /**
     * Searches templates with an exact name filter and limit 1, and returns the id of the first
     * hit, or null when there is none or the request fails.
     */
    public Long checkIfTemplateExists(String name) throws Exception {
        Long messageTemplateId = null;
        HttpURLConnection connection = appConfig.createServerConnection("api/message_template/searchers", sslContext, getResources());

        // Body shape: {"filters": {"name": <name>}, "limit": 1}.
        ObjectNode searchFilters = mapper.createObjectNode();
        ObjectNode filters = mapper.createObjectNode();

        filters.put("name", name);
        searchFilters.set("filters", filters);
        searchFilters.put("limit", 1);

        try {
            connection.setRequestProperty("Accept", "application/json");
            connection.setRequestProperty("Content-Type", "application/json");

            connection.setRequestMethod("POST");
            connection.setDoOutput(true);

            mapper.writeValue(connection.getOutputStream(), searchFilters);

            int responseCode = connection.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                JsonNode responseData = mapper.readTree(connection.getInputStream());
                if (responseData.size() > 0) {
                    messageTemplateId = responseData.get(0).get("id").asLong();
                }
            }
        } catch (Exception e) {
            Timber.tag(TAG).e(e);
            if (connection.getResponseCode() == HttpURLConnection.HTTP_FORBIDDEN) {
                if (ensureLoggedIn()) {
                    messageTemplateId = checkIfTemplateExists(name);
                } else {
                    throw e;
                }
            }
        } finally {
            connection.disconnect();
        }

        return messageTemplateId;
    }

    /**
     * Replaces each language name with its translation, one request per entry. A failure stops the
     * loop and leaves the remaining names untranslated.
     */
    public void translateLanguageNames(List<Language> translations) {
        try {
            for (Language translation : translations) {
                translation.setName(translateString(translation.getName()));
            }
        } catch (Exception e) {
            Timber.tag(TAG).e(e);
        }
    }

    /**
     * POSTs a read mark; the outcome is the reply's success field.
     */
    public boolean markMessageRead(long messageId) throws Exception {
        boolean success = false;
        HttpURLConnection connection = appConfig.createServerConnection("api/message/read/" + URLEncoder.encode(String.valueOf(messageId), "UTF-8"), sslContext, getResources());

        try {
            connection.setRequestProperty("Accept", "application/json");
            connection.setRequestProperty("Content-Type", "application/json");

            connection.setRequestMethod("POST");

            JsonNode responseNode = mapper.readTree(connection.getInputStream());
            success = responseNode.get("success").asBoolean();
        } catch (Exception e) {
            Timber.tag(TAG).e(e);
            if (connection.getResponseCode() == HttpURLConnection.HTTP_FORBIDDEN) {
                if (ensureLoggedIn()) {
                    success = markMessageRead(messageId);
                } else {
                    throw e;
                }
            }
        } finally {
            connection.disconnect();
        }

        return success;
    }

    /**
     * POSTs a reminder read mark. Success means status 200, checked after the body has been read.
     */
    public Boolean markMessageReminderRead(long reminderId) throws Exception {
        boolean success = false;
        HttpURLConnection connection = appConfig.createServerConnection("api/messages/readReminders/"
                + URLEncoder.encode(String.valueOf(reminderId), "UTF-8"), sslContext, getResources());
        try {
            connection.setRequestProperty("Accept", "application/json");
            connection.setRequestProperty("Content-Type", "application/json");

            connection.setRequestMethod("POST");

            mapper.readTree(connection.getInputStream());
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                success = true;
            }
        } catch (Exception e) {
            Timber.tag(TAG).e(e);
            if (connection.getResponseCode() == HttpURLConnection.HTTP_FORBIDDEN) {
                if (ensureLoggedIn()) {
                    success = markMessageReminderRead(reminderId);
                } else {
                    throw e;
                }
            }
        } finally {
            connection.disconnect();
        }

        return success;
    }

    /**
     * DELETEs one message; on success the local row is marked deleted.
     */
    public boolean deleteMessage(long messageId) throws Exception {
        boolean success = false;

        HttpURLConnection connection = appConfig.createServerConnection("api/message/delete/" + URLEncoder.encode(String.valueOf(messageId), "UTF-8"), sslContext, getResources());

        try {
            connection.setRequestProperty("Accept", "application/json");
            connection.setRequestProperty("Content-Type", "application/json");

            connection.setRequestMethod("DELETE");

            JsonNode responseNode = mapper.readTree(connection.getInputStream());
            success = responseNode.get("success").asBoolean();

            if (success) {
                db.setMessageDeleted(messageId);
            }
        } catch (Exception e) {
            Timber.tag(TAG).e(e);
            if (connection.getResponseCode() == HttpURLConnection.HTTP_FORBIDDEN) {
                if (ensureLoggedIn()) {
                    success = deleteMessage(messageId);
                } else {
                    throw e;
                }
            }
        } finally {
            connection.disconnect();
        }

        return success;
    }

    /**
     * @param msgIds ids of the messages to delete
     * @return returns true if deleting messages was successful, otherwise false
     * @throws Exception
     */
    public boolean deleteMessageList(List<Long> msgIds) throws Exception{
        // PUTs the id list as JSON and, on success, marks all the messages deleted locally. The
        // result comes from the reply's success field.
        boolean success = false;

        HttpURLConnection connection = appConfig.createServerConnection("api/messages/deleteMultipleMessages", sslContext, getResources());
        try {
            byte[] data = mapper.writeValueAsBytes(msgIds);

            connection.setRequestProperty("Accept", "application/json");
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestProperty("Content-Length", String.valueOf(data.length));

            connection.setRequestMethod("PUT");
            connection.setDoOutput(true);
            DataOutputStream outputStream = new DataOutputStream(connection.getOutputStream());

            outputStream.write(data);
            outputStream.flush();

            JsonNode responseNode = mapper.readTree(connection.getInputStream());
            success = responseNode.get("success").asBoolean();

            if (success) {
                db.setMessageListDeleted(msgIds);
            }
        } catch (Exception e) {
            Timber.tag(TAG).e(e);
            if (connection.getResponseCode() == HttpURLConnection.HTTP_FORBIDDEN) {
                if (ensureLoggedIn()) {
                    success = deleteMessageList(msgIds);
                } else {
                    throw e;
                }
            }
        } finally {
            connection.disconnect();
        }

        return success;
    }

    /**
     * POSTs an acknowledgement; the outcome is the reply's success field.
     */
    public boolean markMessageAcknowledged(long messageId) throws Exception {
        boolean success = false;

        HttpURLConnection connection = appConfig.createServerConnection("api/message/acknowledge/" + URLEncoder.encode(String.valueOf(messageId), "UTF-8"), sslContext, getResources());
        try {
            connection.setRequestProperty("Accept", "application/json");
            connection.setRequestProperty("Content-Type", "application/json");

            connection.setRequestMethod("POST");

            JsonNode responseNode = mapper.readTree(connection.getInputStream());
            success = responseNode.get("success").asBoolean();
        } catch (Exception e) {
            Timber.tag(TAG).e(e);
            if (connection.getResponseCode() == HttpURLConnection.HTTP_FORBIDDEN) {
                if (ensureLoggedIn()) {
                    success = markMessageAcknowledged(messageId);
                } else {
                    throw e;
                }
            }
        } finally {
            connection.disconnect();
        }

        return success;
    }

    /**
     * PUTs a reminder request; success means status 200. There is no 403 retry, and IO errors go
     * to the caller.
     */
    public boolean sendMessageReminder(long messageId) throws Exception {
        boolean success = false;
        HttpURLConnection connection = appConfig.createServerConnection("api/messages/createReminder/" + URLEncoder.encode(String.valueOf(messageId), "UTF-8"), sslContext, getResources());
        connection.setRequestMethod("PUT");
        success = (connection.getResponseCode() == HttpURLConnection.HTTP_OK);
        connection.disconnect();
        return success;
    }

    /**
     * POSTs {"feedback": <text>} for one message; the outcome is the reply's success field.
     */
    public boolean feedbackMessage(long messageId, String feedback) throws Exception {
        boolean success = false;

        HashMap<String, String> dataMap = new HashMap();

        dataMap.put("feedback", feedback);
        HttpURLConnection connection = appConfig.createServerConnection("api/message/feedback/" + URLEncoder.encode(String.valueOf(messageId), "UTF-8"), sslContext, getResources());

        try {
            connection.setRequestProperty("Accept", "application/json");
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);

            mapper.writeValue(connection.getOutputStream(), dataMap);

            JsonNode responseNode = mapper.readTree(connection.getInputStream());
            success = responseNode.get("success").asBoolean();

        } catch (Exception e) {
            Timber.tag(TAG).e(e);
            if (connection.getResponseCode() == HttpURLConnection.HTTP_FORBIDDEN) {
                if (ensureLoggedIn()) {
                    success = feedbackMessage(messageId, feedback);
                } else {
                    throw e;
                }
            }
        } finally {
            connection.disconnect();
        }

        return success;
    }

    /**
     * Uploads one file as multipart form data, copies it into private storage under its new
     * attachment id, records it in the database and deletes the source file. Returns the record,
     * or null when the upload fails with a status other than 403.
     */
    private DB.AttachmentFields uploadAttachment(File file, UploadProgressListener progressListener) throws Exception {
        DB.AttachmentFields attachment = null;

        // Escapes the name for the quoted filename parameter: every backslash is doubled and
        // a"b.pdf becomes a\"b.pdf. The escaped form is also stored as the attachment's file name.
        String filename = file.getName().replace("\\", "\\\\").replace("\"", "\\\"");

        HttpURLConnection connection = appConfig.createServerConnection("api/attachment/upload_several", sslContext, getResources());

        try {
            // The listener hears about the upload before any byte is sent;
            // BroadcastingUploadProgressListener needs this call to know which file it reports on.
            if (progressListener != null) {
                progressListener.onBeforeUpload(file);
            }

            FileInputStream fileInputStream = new FileInputStream(file);

            connection.setRequestProperty("Accept", "application/json");
            connection.setRequestProperty("Connection", "Keep-Alive");
            connection.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + "*****");

            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setDoInput(true);

            DataOutputStream request = new DataOutputStream(connection.getOutputStream());

            // The part header has the boundary line, the disposition with the escaped name and the
            // file's MIME type, followed by a blank line before the bytes.
            request.writeBytes("--*****\r\n");
            request.writeBytes("Content-Disposition: form-data; name=\"file\"; filename=\"" + filename + "\"\r\n");
            request.writeBytes("Content-Type: " + Utils.getMimeType(file));
            request.writeBytes("\r\n");
            request.writeBytes("\r\n");

            // Chunk sizes come from available() and are capped at 8192 bytes.
            int bytesAvailable = fileInputStream.available();
            int maxBufferSize = 8192;
            int bytesPerRead = Math.min(bytesAvailable, maxBufferSize);
            byte[] buffer = new byte[bytesPerRead];

            int r = fileInputStream.read(buffer, 0, bytesPerRead);

            while (r > 0) {
                request.write(buffer, 0, bytesPerRead);
                bytesAvailable = fileInputStream.available();
                bytesPerRead = Math.min(bytesAvailable, maxBufferSize);

                r = fileInputStream.read(buffer, 0, bytesPerRead);
            }

            // The closing boundary with the trailing double dash ends the multipart body.
            request.writeBytes("\r\n");
            request.writeBytes("\r\n");
            request.writeBytes("--*****--\r\n");

            fileInputStream.close();

            request.flush();
            request.close();

            // The reply is a list of attachments, and the first element's id identifies the
            // uploaded file.
            List<Attachment> attachments = mapper.readValue(
                connection.getInputStream(),
                new TypeReference<List<Attachment>>() {});

            // Progress jumps straight to 100 here, so only 0 and 100 are ever reported.
            if (progressListener != null) {
                progressListener.onUploadProgress(100);
                progressListener.onUploadSuccess();
            }

            // AttachmentFields is an inner class of DB, so it needs the db instance to be created.
            attachment = db.new AttachmentFields();
            attachment.id = attachments.get(0).getId();
            attachment.fileSize = file.length();
            attachment.mimeType = Utils.getMimeType(file);
            // Storage type STORAGE_PRIVATE selects the storage root used for the local copy below.
            attachment.storageType = Utils.STORAGE_PRIVATE;
            attachment.filename = filename;

            // copy the file to renvevik storage, using the unique attachment id
            FileUtils.copyFile(file, new File(Utils.getStorageRoot(context, attachment.storageType) + File.separator + Utils.getUniqueFilename(attachment.filename, attachment.id)));
            // The record is written after the copy, so its storage type points to a file that
            // exists.
            db.updateAttachments(Collections.singletonList(attachment));
            // Deletes the caller's file; the copy in private storage remains.
            file.delete();
        } catch (Exception e) {
            Timber.tag(TAG).e(e);
            // On a 403 the upload starts over from the beginning after a new login.
            if (connection.getResponseCode() == HttpURLConnection.HTTP_FORBIDDEN) {
                if (ensureLoggedIn()) {
                    attachment = uploadAttachment(file, progressListener);
                } else {
                    throw e;
                }
            }
        } finally {
            connection.disconnect();
        }

        return attachment;
    }

    /**
     * Sends the local database file, the log file at the given path, and optional feedback and
     * recipient address as one multipart post. The response code is only logged.
     */
    public void sendBugReport(String recipientMail, String feedback, String logFileRelativePath) throws Exception {
        HttpURLConnection connection = appConfig.createServerConnection("api/bug_reports", sslContext, getResources());
        try {
            connection.setRequestProperty("Content-Type", "multipart/form-data;boundary=*****");
            connection.setRequestProperty("Connection", "Keep-Alive");

            connection.setRequestMethod("POST");
            connection.setDoOutput(true);

            MultipartEntityBuilder entityBuilder = MultipartEntityBuilder.create();
            // Browser-compatible mode writes simple part headers.
            entityBuilder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
            entityBuilder.addTextBody("Content-Type", "multipart/form-data");

            FileInputStream fileInputStream = new FileInputStream(db.getDatabasePath());
            ByteArrayBody byteArrayBody = new ByteArrayBody(IOUtils.toByteArray(fileInputStream), "database");

            entityBuilder.addPart("database", byteArrayBody);

            FileInputStream logFileInputStream = new FileInputStream(logFileRelativePath);
            ByteArrayBody logFileByteArray = new ByteArrayBody(IOUtils.toByteArray(logFileInputStream), "logFile");
            // The builder's boundary must equal the one named in the Content-Type header set
            // above.
            entityBuilder.setBoundary("*****");
            entityBuilder.addPart("logFile", logFileByteArray);

            // isNoneBlank with one argument is true for a non-null, non-blank string.
            if (StringUtils.isNoneBlank(feedback)) {
                entityBuilder.addTextBody("feedback", feedback, ContentType.create("text/plain", Consts.UTF_8));
            }
            if (StringUtils.isNoneBlank(recipientMail)) {
                entityBuilder.addTextBody("recipientMail", recipientMail, ContentType.create("text/plain", Consts.UTF_8));
            }
            OutputStream outputStream = connection.getOutputStream();
            entityBuilder.build().writeTo(outputStream);
            outputStream.close();
            // The body has already been written, so connect has no further effect here;
            // getResponseCode below completes the exchange.
            connection.connect();
            Log.e("BugReport", "Response code: " + connection.getResponseCode() + ", response message: " + connection.getResponseMessage());
        } catch (Exception e) {
            Timber.tag(TAG).e(e);
            if (connection.getResponseCode() == HttpURLConnection.HTTP_FORBIDDEN) {
                if (ensureLoggedIn()) {
                    sendBugReport(recipientMail, feedback, logFileRelativePath);
                } else {
                    throw e;
                }
            }
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Looks up a parent registration code and marks the reply as adult. Failures are rethrown
     * without a login retry.
     */
    public KeyRegistrationResponse verifyRegistrationKeyParent(String code) throws Exception {
        KeyRegistrationResponse response;

        HttpURLConnection connection = appConfig.createServerConnection("api/registration_code/parent/" + URLEncoder.encode(code, "UTF-8"), sslContext, getResources());

        try {
            connection.setRequestProperty("Accept", "application/json");
            connection.setRequestProperty("Content-Type", "application/json");

            response = mapper.readValue(
                connection.getInputStream(),
                new TypeReference<KeyRegistrationResponse>() {
                });
        } catch (Exception e) {
            Timber.tag(TAG).e(e);
            throw e;
        } finally {
            connection.disconnect();
        }

        response.setAdult(true);

        return response;
    }

    /**
     * Same lookup for student codes; the reply is marked as not adult.
     */
    public KeyRegistrationResponse verifyRegistrationKeyStudent(String code) throws Exception {
        KeyRegistrationResponse response;

        HttpURLConnection connection = appConfig.createServerConnection("api/registration_code/student/" + URLEncoder.encode(code, "UTF-8"), sslContext, getResources());

        try {
            connection.setRequestProperty("Accept", "application/json");
            connection.setRequestProperty("Content-Type", "application/json");

            response = mapper.readValue(
                connection.getInputStream(),
                new TypeReference<KeyRegistrationResponse>() {});
        } catch (Exception e) {
            Timber.tag(TAG).e(e);
            throw e;
        } finally {
            connection.disconnect();
        }

        response.setAdult(false);

        return response;
    }

    /**
     * Registration data for primary contacts and students, written as JSON.
     */
    public static class PrimaryRegistrationForm {
        public String firstname;
        public String lastname;
        public String email;
        public String sex;
        public String phone;
        public String password;
        public String registrationKey;
        public String language;
        public boolean smsCapable;
    }

    /**
     * PUTs the registration and returns the verdict together with the created username. errorCode
     * and errorMessage are filled in on refusal, and failures are rethrown.
     */
    public Pair<ServerResponse, String> registerPrimaryContact(PrimaryRegistrationForm form) throws Exception {
        ServerResponse result = new ServerResponse();

        HttpURLConnection conn = appConfig.createServerConnection("api/person/registerPrimaryContact2", sslContext, getResources());

        String username = null;

        try {
            conn.setRequestProperty("Accept", "application/json");
            conn.setRequestProperty("Content-Type", "application/json");

            // Request configuration
            conn.setRequestMethod("PUT");
            conn.setDoOutput(true);
            conn.setDoInput(true);

            mapper.writeValue(conn.getOutputStream(), form);

            JsonNode serverResult = mapper.readTree(conn.getInputStream());

            result.success = (serverResult.get("success") != null && serverResult.get("success").asBoolean(false));

            if (!result.success) {
                result.errorCode = serverResult.get("errorCode").asInt();
                result.errorMessage = serverResult.get("errorMessage").asText();
            } else {
                username = serverResult.get("username").asText();
            }
        } catch (Exception e) {
            Timber.tag(TAG).e(e);
            throw e;
        } finally {
            conn.disconnect();
        }

        return new Pair<>(result, username);
    }

    /**
     * PUTs a student registration. A 200 reply counts as success when it names a non-empty
     * username. For any other status, the error stream is read as a
     * StudentRegistrationErrorResponse, taking its code and its first developer message.
     */
    public Pair<ServerResponse, String> registerStudent(PrimaryRegistrationForm form) throws Exception {
        ServerResponse result = new ServerResponse();

        HttpURLConnection conn = appConfig.createServerConnection("api/student", sslContext, getResources());

        String username = null;

        try {
            conn.setRequestProperty("Accept", "application/json");
            conn.setRequestProperty("Content-Type", "application/json");
            // Asks for an uncompressed reply body.
            conn.setRequestProperty("Accept-Encoding", "identity");

            // Request configuration
            conn.setRequestMethod("PUT");
            conn.setDoOutput(true);
            conn.setDoInput(true);

            mapper.writeValue(conn.getOutputStream(), form);

            JsonNode serverResult;

            if (conn.getResponseCode() == 200) {
                serverResult = mapper.readTree(conn.getInputStream());

                result.success = (serverResult.get("username") != null && !serverResult.get("username").asText().isEmpty());

                if (!result.success) {
                    result.errorCode = serverResult.get("errorCode").asInt();
                    result.errorMessage = serverResult.get("errorMessage").asText();
                } else {
                    username = serverResult.get("username").asText();
                }
            } else {
                serverResult = mapper.readTree(conn.getErrorStream());

                StudentRegistrationErrorResponse errResponse = mapper.convertValue(serverResult, StudentRegistrationErrorResponse.class);

                result.errorCode = errResponse.getCode();
                result.errorMessage = errResponse.getDeveloperMessage().get(0).getMessage();
            }
        } catch (Exception e) {
            Timber.tag(TAG).e(e);
            throw e;
        } finally {
            conn.disconnect();
        }

        return new Pair<>(result, username);
    }

    /**
     * Form that links an existing child account to the user, sent as JSON.
     */
    public static class AssignChildForm {
        public String username;
        public String registrationKey;
        public String password;
    }

    /**
     * PUTs the assign form. success must be true in the reply; otherwise its error fields are
     * copied. Failures are rethrown.
     */
    public ServerResponse assignChild(AssignChildForm form) throws Exception {
        ServerResponse result = new ServerResponse();

        HttpURLConnection conn = appConfig.createServerConnection("api/person/assignChild", sslContext, getResources());

        try {
            conn.setRequestProperty("Accept", "application/json");
            conn.setRequestProperty("Content-Type", "application/json");

            // Request configuration
            conn.setRequestMethod("PUT");
            conn.setDoOutput(true);
            conn.setDoInput(true);

            mapper.writeValue(conn.getOutputStream(), form);

            JsonNode serverResult = mapper.readTree(conn.getInputStream());

            result.success = (serverResult.get("success") != null && serverResult.get("success").asBoolean(false));

            if (!result.success) {
                result.errorCode = serverResult.get("errorCode").asInt();
                result.errorMessage = serverResult.get("errorMessage").asText();
            }
        } catch (Exception e) {
            Timber.tag(TAG).e(e);
            throw e;
        } finally {
            conn.disconnect();
        }

        return result;
    }

    /**
     * POSTs the close form; Jackson writes the Date by default as epoch milliseconds. Only success
     * is read from the reply, and failures are rethrown.
     */
    public ServerResponse closeAbsence(CloseAbsenceForm form) throws Exception {
        ServerResponse result = new ServerResponse();

        HttpURLConnection conn = appConfig.createServerConnection("api/message/closeabsence", sslContext, getResources());

        try {
            conn.setRequestProperty("Accept", "application/json");
            conn.setRequestProperty("Content-Type", "application/json");

            // Request configuration
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setDoInput(true);

            mapper.writeValue(conn.getOutputStream(), form);

            JsonNode serverResult = mapper.readTree(conn.getInputStream());

            result.success = (serverResult.get("success") != null && serverResult.get("success").asBoolean(false));
        } catch (Exception e) {
            Timber.tag(TAG).e(e);
            throw e;
        } finally {
            conn.disconnect();
        }

        return result;
    }

    /**
     * Collects the holiday events of the first assigned institution (unless holidays are disabled)
     * and the institution events of every assigned institution. It shifts their times by the
     * device time zone offset and writes them all to the database in one call.
     */
    public void synchronizeCalendar() throws Exception {
        Person currentAccount = getSelf();

        // Roles are refreshed from the database as a side effect.
        roles = db.getUserRoles();

        String calendarConfig = db.getConfig().get("enable_holiday_calendar");

        boolean enableHolidays;

        // A missing or empty setting enables holidays; only the exact string "false" disables
        // them.
        if (TextUtils.isEmpty(calendarConfig))
            enableHolidays = true;
        else
            enableHolidays = !calendarConfig.equals("false");

        String timeZoneId = Calendar.getInstance().getTimeZone().getID();

        HashSet<Event> selectedEvents = new HashSet<>();

        if (enableHolidays) {
            HashSet<Event> events;

            // Holidays come from the first institution the assigned collection yields.
            HttpURLConnection conn = appConfig.createServerConnection("api/calendar/getHolidays/" + currentAccount.getAssignedToInstitutions().iterator().next().getId(), sslContext, getResources());

            try {
                conn.setRequestProperty("Accept", "application/json");
                conn.setRequestProperty("Content-Type", "application/json");

                events = mapper.readValue(conn.getInputStream(), new TypeReference<HashSet<Event>>() {
                });

                at.renvevik.model.Calendar ownCal = new at.renvevik.model.Calendar();
                // Holidays get calendar id -1 and institution events get -2, so the two kinds can
                // be told apart locally.
                ownCal.setId(-1L);

                for (Event e : events) {
                    e.setCalendar(ownCal);

                    // Only all-day holidays are shifted. With the device at UTC+1 (offset 3600000
                    // ms), a start at 00:00 UTC moves to 23:00 UTC on the day before, which is
                    // local midnight.
                    if (e.isAllDay()) {
                        int timeDiff = TimeZone.getTimeZone(timeZoneId).getOffset(e.getStartDate().getTime());

                        long defaultTime = e.getStartDate().getTime();
                        long exactStartTime = defaultTime - timeDiff;

                        e.setStartDate(new Date(exactStartTime));
                    }

                    selectedEvents.add(e);
                }
            } catch (Exception e) {
                Timber.tag(TAG).e(e);

                // Token is expired?
                if (conn.getResponseCode() == 403) {
                    // After a 403 and a new login the whole sync restarts, and this run returns so
                    // the events are not written twice.
                    if (ensureLoggedIn()) {
                        synchronizeCalendar();
                        return;
                    } else {
                        throw e;
                    }
                }
            } finally {
                conn.disconnect();
            }
        }

        for (Institution i : currentAccount.getAssignedToInstitutions()) {
            HttpURLConnection conn = appConfig.createServerConnection("api/calendar/getInstitutionEvents/" + i.getId(), sslContext, getResources());

            try {
                conn.setRequestProperty("Accept", "application/json");
                conn.setRequestProperty("Content-Type", "application/json");

                HashSet<Event> events = mapper.readValue(conn.getInputStream(), new TypeReference<HashSet<Event>>() {
                });

                at.renvevik.model.Calendar ownCal = new at.renvevik.model.Calendar();
                ownCal.setId(-2L);

                for (Event e : events) {
                    e.setCalendar(ownCal);

                    // Every institution event is shifted by the zone offset taken at its start,
                    // and its end, when present, is shifted by the same amount.
                    int timeDiff = TimeZone.getTimeZone(timeZoneId).getOffset(e.getStartDate().getTime());

                    long defaultStartTime = e.getStartDate().getTime();
                    long exactStartTime = defaultStartTime - timeDiff;

                    e.setStartDate(new Date(exactStartTime));

                    long exactEndTime;

                    if (e.getEndDate() != null) {
                        long defaultEndTime = e.getEndDate().getTime();
                        exactEndTime = defaultEndTime - timeDiff;

                        e.setEndDate(new Date(exactEndTime));
                    }

                    selectedEvents.add(e);
                }
            } catch (Exception e) {
                Timber.tag(TAG).e(e);

                // Token is expired?
                if (conn.getResponseCode() == 403) {
                    if (ensureLoggedIn()) {
                        synchronizeCalendar();
                        return;
                    } else {
                        throw e;
                    }
                }
            } finally {
                conn.disconnect();
            }
        }

        // A request that failed with a status other than 403 is skipped, and the events collected
        // from the other requests are still written.
        db.updateCalendarEvents(selectedEvents);
    }

    /**
     * Makes sure the attachment file is in private storage. It downloads the file when the
     * database has no record (id -1) or the file is missing, then saves the record. Returns the
     * saved record, or the database lookup when no download was needed or the download failed.
     */
    private DB.AttachmentFields synchronizeAttachment(Attachment attachment) throws Exception {
        DB.AttachmentFields result = db.getAttachment(attachment.getId());

        if ((result.id == -1) || checkForLackAttachment(attachment)) {
            String attachmentPath = Utils.getStorageRoot(context, Utils.STORAGE_PRIVATE) + File.separator + Utils.getUniqueFilename(attachment.getFilename(), attachment.getId());

            File file = new File(attachmentPath);

            HttpURLConnection conn = appConfig.createServerConnection("api/attachment/get/" + attachment.getId(), sslContext, getResources());

            try {
                // Create an input stream to read the bytes from the server.
                InputStream in = conn.getInputStream();

                FileOutputStream os = new FileOutputStream(file);

                byte[] buffer = new byte[8192];

                int bytesRead;
                while ((bytesRead = in.read(buffer)) > 0) {
                    os.write(buffer, 0, bytesRead);
                }

                os.flush();
                os.close();
                in.close();

                result = db.new AttachmentFields();

                result.id = attachment.getId();
                result.mimeType = attachment.getMimetype();
                result.filename = attachment.getFilename();
                result.fileSize = file.length();
                // Storage type STORAGE_PRIVATE matches the storage root the file was written under.
                result.storageType = Utils.STORAGE_PRIVATE;

                db.updateAttachments(Collections.singletonList(result));
            } catch (Exception e) {
                Timber.tag(TAG).e(e);
            } finally {
                conn.disconnect();
            }
        }

        return result;
    }

    /**
     * True when the attachment's unique file is not in private storage.
     */
    private boolean checkForLackAttachment(Attachment attachment) {
        String attachmentPath = Utils.getStorageRoot(context, Utils.STORAGE_PRIVATE) + File.separator + Utils.getUniqueFilename(attachment.getFilename(), attachment.getId());

        File file = new File(attachmentPath);

        return (!file.exists());
    }

    /**
     * Teacher homework for one communication group, with responders and non-responders keyed by
     * Long ids.
     */
    public static class GetTeacherHomeworkResult {
        public String commGroupName;
        public CommunicationGroup commGroup;
        public List<HomeWork> homework;

        public Map<Long, List<GetTeacherHomeworkResultResponse>> responders;
        public Map<Long, List<Student>> nonResponders;
    }

    /**
     * Bus event with the teacher homework, posted after the database update.
     */
    public static class TeacherHomeworkEvent {
        private List<GetTeacherHomeworkResult> data;

        public TeacherHomeworkEvent(List<GetTeacherHomeworkResult> data) {
            this.data = data;
        }

        public List<GetTeacherHomeworkResult> getData() {
            return data;
        }
    }

    /**
     * Bus event with the parent or student homework, keyed by Long id.
     */
    public static class ParentHomeworkEvent {
        public final HashMap<Long, List<HomeWork>> data;

        public ParentHomeworkEvent(HashMap<Long, List<HomeWork>> data) {
            this.data = data;
        }
    }

    /**
     * Fetches homework for the roles stored in the database: the parent/student view for relative
     * or student, and the teacher view for teacher. It downloads their attachments, writes
     * everything to the database and posts one bus event per fetched view.
     */
    public void synchronizeHomework() throws Exception {
        HashSet<String> roles = db.getUserRoles();

        HashMap<Long, List<HomeWork>> parentResult = new HashMap<>();
        List<GetTeacherHomeworkResult> teacherResult = new ArrayList<>();

        if (roles.contains("relative") || roles.contains("student")) {
            HttpURLConnection conn = appConfig.createServerConnection("api/homework/getParentOrStudent", sslContext, getResources());

            try {
                conn.setRequestProperty("Accept", "application/json");
                conn.setRequestProperty("Content-Type", "application/json");

                parentResult = mapper.readValue(conn.getInputStream(), new TypeReference<HashMap<Long, List<HomeWork>>>() {
                });
            } catch (Exception e) {
                Timber.tag(TAG).e(e);

                // Token is expired?
                if (conn.getResponseCode() == 403) {
                    if (ensureLoggedIn()) {
                        synchronizeHomework();
                        return;
                    } else {
                        throw e;
                    }
                }
            } finally {
                conn.disconnect();
            }
        }

        if (roles.contains("teacher")) {
            HttpURLConnection conn = appConfig.createServerConnection("api/homework/getTeacher", sslContext, getResources());

            try {
                conn.setRequestProperty("Accept", "application/json");
                conn.setRequestProperty("Content-Type", "application/json");

                teacherResult = mapper.readValue(conn.getInputStream(), new TypeReference<List<GetTeacherHomeworkResult>>() {
                });
            } catch (Exception e) {
                Timber.tag(TAG).e(e);

                // Token is expired?
                if (conn.getResponseCode() == 403) {
                    if (ensureLoggedIn()) {
                        synchronizeHomework();
                        return;
                    } else {
                        throw e;
                    }
                }
            } finally {
                conn.disconnect();
            }
        }

        for (Long id : parentResult.keySet()) {
            for (HomeWork hw : parentResult.get(id)) {
                if (hw.getAttachments() == null)
                    continue;

                for (Attachment attachment : hw.getAttachments()) {
                    DB.AttachmentFields attachmentAccess = synchronizeAttachment(attachment);

                    // The record is added even when the download failed, so the attachment list
                    // can hold a record with id -1.
                    hw.getAttachmentList().add(attachmentAccess);

                    // Only records with a real id are linked to the homework in the database.
                    if (attachmentAccess != null && attachmentAccess.id != -1) {
                        db.updateHomeworkAttachment(hw.getId(), attachmentAccess.id);
                    }
                }
            }
        }

        for (GetTeacherHomeworkResult result : teacherResult)
            for (HomeWork hw : result.homework) {
                if (hw.getAttachments() == null)
                    continue;

                for (Attachment attachment : hw.getAttachments()) {
                    DB.AttachmentFields attachmentAccess = synchronizeAttachment(attachment);

                    hw.getAttachmentList().add(attachmentAccess);

                    if (attachmentAccess != null && attachmentAccess.id != -1) {
                        db.updateHomeworkAttachment(hw.getId(), attachmentAccess.id);
                    }
                }
            }

        // Both views are written together; a view that was not fetched is passed as its empty
        // default.
        db.updateHomework(parentResult, teacherResult);

        // Events go out, on the main thread, only for the roles whose view was fetched.
        if (roles.contains("teacher")) {
            List<GetTeacherHomeworkResult> ret = teacherResult;

            new Handler(Looper.getMainLooper()).post(() -> RenvevikApplication.bus.post(new TeacherHomeworkEvent(ret)));
        }

        if (roles.contains("relative") || roles.contains("student")) {
            HashMap<Long, List<HomeWork>> ret = parentResult;

            new Handler(Looper.getMainLooper()).post(() -> RenvevikApplication.bus.post(new ParentHomeworkEvent(ret)));
        }
    }

    /**
     * Bus event with the parent or student lists, keyed by Long id.
     */
    public static class ParentListsEvent {
        public final HashMap<Long, List<at.renvevik.model.List>> data;

        public ParentListsEvent(HashMap<Long, List<at.renvevik.model.List>> data) {
            this.data = data;
        }
    }

    public static class TeacherListsEvent {
        private List<GetTeacherListsResult> data;

        public TeacherListsEvent(List<GetTeacherListsResult> data) {
            this.data = data;
        }

        public List<GetTeacherListsResult> getData() {
            return data;
        }
    }

    /**
     * A teacher's list group, with its lists, name, communication group and institution.
     */
    public static class GetTeacherListsResult {
        public int index;
        public List<at.renvevik.model.List> lists;
        public String name;
        public CommunicationGroup commGroup;
        public Institution institution;
    }

    /**
     * Same flow as synchronizeHomework, but for lists. The teacher view is fetched for the
     * administration, teacher or pto roles.
     */
    public void synchronizeLists() throws Exception {
        HashSet<String> roles = db.getUserRoles();

        HashMap<Long, List<at.renvevik.model.List>> parentResult = new HashMap<>();
        List<GetTeacherListsResult> teacherResult = new ArrayList<>();

        if (roles.contains("relative") || roles.contains("student")) {
            HttpURLConnection conn = appConfig.createServerConnection("api/lists/getParentOrStudent", sslContext, getResources());

            try {
                conn.setRequestProperty("Accept", "application/json");
                conn.setRequestProperty("Content-Type", "application/json");

                parentResult = mapper.readValue(conn.getInputStream(), new TypeReference<HashMap<Long, List<at.renvevik.model.List>>>() {
                });
            } catch (Exception e) {
                Timber.tag(TAG).e(e);

                // Token is expired?
                if (conn.getResponseCode() == 403) {
                    if (ensureLoggedIn()) {
                        synchronizeLists();
                        return;
                    } else {
                        throw e;
                    }
                }
            } finally {
                conn.disconnect();
            }
        }

        if (roles.contains("administration") || roles.contains("teacher") || roles.contains("pto")) {
            HttpURLConnection conn = appConfig.createServerConnection("api/lists/getTeacher", sslContext, getResources());

            try {
                conn.setRequestProperty("Accept", "application/json");
                conn.setRequestProperty("Content-Type", "application/json");

                teacherResult = mapper.readValue(conn.getInputStream(), new TypeReference<List<GetTeacherListsResult>>() {
                });
            } catch (Exception e) {
                Timber.tag(TAG).e(e);

                // Token is expired?
                if (conn.getResponseCode() == 403) {
                    if (ensureLoggedIn()) {
                        synchronizeLists();
                        return;
                    } else {
                        throw e;
                    }
                }
            } finally {
                conn.disconnect();
            }
        }

        // Downloads list attachments and links those with a real id, as for homework.
        for (Long id : parentResult.keySet()) {
            for (at.renvevik.model.List list : parentResult.get(id)) {
                if (list.getAttachments() == null)
                    continue;

                for (Attachment attachment : list.getAttachments()) {
                    DB.AttachmentFields attachmentAccess = synchronizeAttachment(attachment);

                    list.getAttachmentList().add(attachmentAccess);

                    if (attachmentAccess != null && attachmentAccess.id != -1) {
                        db.updateListsAttachment(list.getId(), attachmentAccess.id);
                    }
                }
            }
        }

        for (GetTeacherListsResult result : teacherResult)
            for (at.renvevik.model.List list : result.lists) {
                if (list.getAttachments() == null)
                    continue;

                for (Attachment attachment : list.getAttachments()) {
                    DB.AttachmentFields attachmentAccess = synchronizeAttachment(attachment);

                    list.getAttachmentList().add(attachmentAccess);

                    if (attachmentAccess != null && attachmentAccess.id != -1) {
                        db.updateListsAttachment(list.getId(), attachmentAccess.id);
                    }
                }
            }

        // Writes both views, then posts the matching events.
        db.updateLists(parentResult, teacherResult);

        if (roles.contains("relative") || roles.contains("student")) {
            HashMap<Long, List<at.renvevik.model.List>> ret = parentResult;

            new Handler(Looper.getMainLooper()).post(() -> RenvevikApplication.bus.post(new ParentListsEvent(ret)));
        }

        if (roles.contains("administration") || roles.contains("teacher") || roles.contains("pto")) {
            List<GetTeacherListsResult> ret = teacherResult;

            new Handler(Looper.getMainLooper()).post(() -> RenvevikApplication.bus.post(new TeacherListsEvent(ret)));
        }
    }

    /**
     * Bus event with the updated time slots of one parent-teacher day. The single-slot constructor
     * wraps its slot in a one-element list.
     */
    public static class TimeSlotUpdatedEvent {
        private List<Timeslot> timeSlots;
        private long ptdId;

        public TimeSlotUpdatedEvent(Timeslot ts, long ptdId) {
            this.timeSlots = Collections.singletonList(ts);
            this.ptdId = ptdId;
        }

        public TimeSlotUpdatedEvent(List<Timeslot> ts, long ptdId) {
            this.timeSlots = ts;
            this.ptdId = ptdId;
        }

        public List<Timeslot> getTimeSlots() {
            return timeSlots;
        }

        public long getPtdId() {
            return ptdId;
        }
    }
    /**
     * Bus event with the parent-teacher days fetched by synchronizePTD.
     */
    public static class PTDListReceivedEvent {
        private List<PTD> ptdList;

        public PTDListReceivedEvent(List<PTD> data) {
            this.ptdList = data;
        }

        public List<PTD> getPtdList() {
            return this.ptdList;
        }
    }
    /**
     * Reply shape of homework and list responses; both read only success.
     */
    public static class RespondHomeWorkResult {
        public HomeWorkResponse response;
        public boolean success;
    }

    /**
     * Bus event with the links fetched by synchronizeLinks; the list is empty after a failure with
     * a status other than 403.
     */
    public static class LinksReceivedEvent{
        private final List<LinkList> data;

        public LinksReceivedEvent(List<LinkList> data) {
            this.data = data;
        }

        public List<LinkList> getData() {
            return this.data;
        }
    }

    public static class BrandingUpdatedEvent {
    }

    /**
     * GETs all link lists, stores them and posts LinksReceivedEvent. The event is also posted,
     * with an empty list, after a failure with a status other than 403.
     */
    @kotlin.Deprecated(message = "Request moved to EducationRemoteDataSource")
    public void synchronizeLinks() throws Exception {
        roles = db.getUserRoles();

        List<LinkList> linksList = new LinkedList<>();

        HttpURLConnection conn = appConfig.createServerConnection("api/linklist/getAll", sslContext, getResources());
        try {
            conn.setRequestProperty("Accept", "application/json");
            conn.setRequestProperty("Content-Type", "application/json");
            linksList.addAll(
                    mapper.readValue(conn.getInputStream(), new TypeReference<List<LinkList>>() {})
            );

            db.updateLinks(linksList);

        } catch (Exception e) {
            Timber.tag(TAG).e(e);
            if (conn.getResponseCode() == 403) {
                if (!ensureLoggedIn())
                    throw (e);
                else {
                    synchronizeLinks();
                    return;
                }
            }
        } finally {
            conn.disconnect();
        }

        new Handler(Looper.getMainLooper()).post(() ->
                RenvevikApplication.bus.post(new LinksReceivedEvent(linksList))
        );
    }

    /**
     * GETs the parent-teacher days, posts them on the bus and then stores them. A failure with a
     * status other than 403 is only logged.
     */
    public void synchronizePTD() throws Exception {
        roles = db.getUserRoles();
        List<PTD> studentList;

        HttpURLConnection conn = appConfig.createServerConnection("api/ptds", sslContext, getResources());
        try {
            conn.setRequestProperty("Accept", "application/json");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            studentList = mapper.readValue(conn.getInputStream(), new TypeReference<List<PTD>>() {
            });
            // The event is posted before the database update, so listeners may get the data before
            // it is stored.
            new Handler(Looper.getMainLooper()).post(() -> RenvevikApplication.bus.post(new PTDListReceivedEvent(studentList)));
            db.updatePTD(studentList);

        } catch (Exception e) {
            Timber.tag(TAG).e(e);
            if (conn.getResponseCode() == 403) {
                if (!ensureLoggedIn())
                    throw (e);
                else
                    synchronizePTD();
            }
        } finally {
            conn.disconnect();
        }
    }

    /**
     * POSTs the old and new password. success must be true, and errorMessage and errorCode are
     * copied whenever present, even next to success. Failures are rethrown.
     */
    public ServerResponse changePassword(ChangePasswordForm item) throws Exception {
        ServerResponse ret = new ServerResponse();
        HttpURLConnection conn = appConfig.createServerConnection("api/session/changePassword", sslContext, getResources());

        try {
            conn.setRequestProperty("Accept", "application/json");
            conn.setRequestProperty("Content-Type", "application/json");
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setDoInput(true);

            mapper.writeValue(conn.getOutputStream(), item);

            JsonNode tree = mapper.readTree(conn.getInputStream());
            ret.success = (tree.get("success")!=null && tree.get("success").asBoolean(false));
            if (tree.get("errorMessage")!=null)
                ret.errorMessage = tree.get("errorMessage").textValue();
            if (tree.get("errorCode")!=null)
                ret.errorCode = tree.get("errorCode").intValue();


        } catch (Exception e) {
            Timber.tag(TAG).e(e);
            throw e;
        } finally {
            conn.disconnect();
        }

        return ret;
    }

    /**
     * POSTs a homework response; on success the homework is marked responded locally. Failures are
     * rethrown.
     */
    public boolean respondToHomework(long id) throws Exception {
        HttpURLConnection conn = appConfig.createServerConnection("api/homework/respond/" + id, sslContext, getResources());
        boolean success = false;
        try {
            conn.setRequestProperty("Accept", "application/json");
            conn.setRequestProperty("Content-Type", "application/json");
            conn.setRequestMethod("POST");

            RespondHomeWorkResult result = mapper.readValue(conn.getInputStream(),
                    new TypeReference<RespondHomeWorkResult>() {});

            success = result.success;

            if (success) {
                db.setHomeworkResponded(id);
            }
        } catch (Exception e) {
            Timber.tag(TAG).e(e);
            throw e;
        } finally {
            conn.disconnect();
        }

        return success;
    }

    /**
     * POSTs the chosen option for one student, returns the reply's success field and rethrows
     * failures.
     */
    public boolean respondToListOption(long listId, long optionId, long childId) throws Exception {
        HttpURLConnection conn = appConfig.createServerConnection("api/lists/respond/" + listId + "/" + optionId + "/" + childId, sslContext, getResources());

        try {
            conn.setRequestProperty("Accept", "application/json");
            conn.setRequestProperty("Content-Type", "application/json");
            conn.setRequestMethod("POST");

            RespondHomeWorkResult result = mapper.readValue(conn.getInputStream(),
                    new TypeReference<RespondHomeWorkResult>() {
                    });
            return result.success;
        } catch (Exception e) {
            Timber.tag(TAG).e(e);
            throw e;
        } finally {
            conn.disconnect();
        }
    }

    /**
     * POSTs the student id to take a time slot. A non-empty list of slots in the reply is posted
     * on the bus and yields true. An empty reply or an exception posts prevTimeSlot instead, and
     * exceptions are rethrown.
     */
    public boolean selectTimeSlot(long ptdId, long ptdTeacherId, long timeSlotId, long studentId, Timeslot prevTimeSlot) throws Exception {
        HttpURLConnection conn = appConfig.createServerConnection(
                String.format(Locale.US, "api/ptds/%d/teachers_infos/%d/time_slots/%d/take",
                        ptdId, ptdTeacherId, timeSlotId),
                sslContext,
                getResources());
        boolean ret = false;

        // studentId 42 gives {"studentId": "42"}, with the id as a JSON string.
        String postData = String.format(Locale.US, "{\"studentId\": \"%d\"}", studentId);
        try {
            conn.setRequestProperty("Accept", "application/json");
            conn.setRequestProperty("Content-Type", "application/json");
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);

            byte[] data = postData.getBytes("UTF-8");
            OutputStream os = conn.getOutputStream();
            os.write(data);
            os.close();

            List<Timeslot> ts = mapper.readValue(conn.getInputStream(), new TypeReference<List<Timeslot>>() {
            });
            if (ts != null && !ts.isEmpty()) {
                new Handler(Looper.getMainLooper()).post(() -> RenvevikApplication.bus.post(new TimeSlotUpdatedEvent(ts, ptdId)));
                ret = true;
            } else {
                new Handler(Looper.getMainLooper()).post(() -> RenvevikApplication.bus.post(new TimeSlotUpdatedEvent(prevTimeSlot, ptdId)));
            }

        } catch (Exception e) {
            new Handler(Looper.getMainLooper()).post(() -> RenvevikApplication.bus.post(new TimeSlotUpdatedEvent(prevTimeSlot, ptdId)));
            Timber.tag(TAG).e(e);
            throw e;
        } finally {
            conn.disconnect();
        }
        return ret;
    }

    /**
     * DELETEs the free path and posts the slot the reply returns. Returns true when a slot came
     * back; failures are logged and rethrown.
     */
    public boolean freeTimeSlot(long ptdId, long ptdTeacherId, long timeSlotId) throws Exception {
        HttpURLConnection conn = appConfig.createServerConnection(
                String.format(Locale.US, "api/ptds/%d/teachers_infos/%d/time_slots/%d/free",
                        ptdId, ptdTeacherId, timeSlotId),
                sslContext,
                getResources());

        boolean success = false;
        try {
            conn.setRequestProperty("Accept", "application/json");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            conn.setRequestMethod("DELETE");

            Timeslot ts = mapper.readValue(conn.getInputStream(), new TypeReference<Timeslot>() {
            });
            if (ts != null) {
                new Handler(Looper.getMainLooper()).post(() -> RenvevikApplication.bus.post(new TimeSlotUpdatedEvent(ts, ptdId)));
                success = true;
            }


        } catch (Exception e) {
            Timber.tag(TAG).e(e);
            throw e;
        } finally {
            conn.disconnect();
        }
        return success;
    }

    /**
     * GETs the branding data through the overload of createServerConnection that also takes a base
     * path; failures are logged and rethrown.
     */
    @kotlin.Deprecated(message = "Method moved to UserRemoteDataSource")
    public Branding getBranding() throws Exception {

        HttpURLConnection conn = appConfig.createServerConnection("api/session/branding", "/renvevik-efb759645a77b127496a497bdfe88f363d8cd24c", sslContext, getResources());
        try {
            conn.setRequestProperty("Accept", "application/json");
            conn.setRequestProperty("Content-Type", "application/json");

            Branding ret = mapper.readValue(conn.getInputStream(), new TypeReference<Branding>() {});

            return ret;
        } catch (Exception e) {
            Timber.tag(TAG).e(e);
            throw e;
        } finally {
            conn.disconnect();
        }

    }

    /**
     * True when dir holds a file whose name starts with prefix.
     */
    private boolean isDirContainsFileWithPrefix(File dir, String prefix) {
        return getFilesWithPrefix(dir, prefix).length > 0;
    }

    /**
     * listFiles with a name filter; it returns null when dir does not exist or cannot be read.
     */
    private File[] getFilesWithPrefix(File dir, String prefix) {
        return dir.listFiles((dir1, name) ->
                name.startsWith(prefix)
        );
    }

    /**
     * Downloads an attachment into imageFile. Returns true only after a complete copy, and deletes
     * the partial file when the copy fails.
     */
    private boolean downloadAttachment(Attachment a, File imageFile) {

        try {
            HttpURLConnection conn = appConfig.createServerConnection("api/attachment/get/" + a.getId().toString(), sslContext, getResources());
            try {
                InputStream is = conn.getInputStream();
                FileOutputStream fos = new FileOutputStream(imageFile);
                int len;
                byte[] buffer = new byte[8192];
                while ((len = is.read(buffer)) > 0) {
                    fos.write(buffer, 0, len);
                }
                fos.flush();
                fos.close();
                is.close();
                return true;

            } catch (Exception e) {
                Timber.tag(TAG).e(e);
                // A failed copy removes the partial file, so it is not mistaken later for a
                // complete image.
                imageFile.delete();
            }finally {
                conn.disconnect();
            }
        } catch (Exception e) {
            Timber.tag(TAG).e(e);
        }

        return false;
    }

    /**
     * Returns the first line of the reply, which holds the terms of use URL.
     */
    public String getTermsOfUseURL() throws Exception {
        HttpURLConnection conn = appConfig.createServerConnection("api/session/terms_of_use", sslContext, getResources());
        try {
            return new BufferedReader(new InputStreamReader(conn.getInputStream())).readLine();
        } catch (Exception e) {
            Timber.tag(TAG).e(e);
            throw e;
        } finally {
            conn.disconnect();
        }
    }

    /**
     * Mirrors one role's android-applicable header images into headerImageFolder as
     * <index>_<attachment id>.<ext>, reusing files by attachment id and deleting the rest. Returns
     * true when any file was downloaded or copied.
     */
    @kotlin.Deprecated(message = "Method moved to UserRemoteDataSource")
    private boolean synchronizeHeaderImageBranding(File headerImageFolder, List<BrandingImageSet> headerLogos) {

        HashMap<String,String> mimeTypeMap = new HashMap<>();
        mimeTypeMap.put("image/png", "png");
        mimeTypeMap.put("image/jpeg", "jpg");
        mimeTypeMap.put("image/gif", "gif");
        boolean ret = false;
        if (headerLogos != null && headerLogos.size() > 0) {

            headerImageFolder.mkdirs();
            // Every existing file starts as a candidate for deletion; kept files are removed from
            // this list.
            ArrayList<File> oldImages = new ArrayList<>(Arrays.asList(headerImageFolder.listFiles()));

            //Search for existing images, which can be reused
            HashMap<Long,File> attMap = new HashMap<>();
            // Maps attachment ids to existing files, so "1_12.png" is found for attachment 12.
            Pattern extractAttID = Pattern.compile("(?:_(\\d+)\\.)");
            for (File f : oldImages) {
                Matcher m = extractAttID.matcher(f.getName());
                try {
                    if (m.find())
                        attMap.put(Long.parseLong(m.group(1)), f);
                } catch (Exception e) {
                    Timber.tag(TAG).e(e);
                }
            }

            // The index counts only images that apply to android, so it gives their order within
            // the folder.
            int no = 0;
            for (BrandingImageSet hl : headerLogos) {
                // An image with no platform list applies to every platform.
                if (hl.getPlatforms() == null || new HashSet<>(Arrays.asList(hl.getPlatforms())).contains("android")) {
                    Attachment a = hl.getImage().getAttachment();

                    String fname = no + "_" + a.getId();
                    // An unmapped MIME type gives a name without an extension. The id pattern
                    // above does not match such a name, so that file is downloaded again on the
                    // next sync.
                    String extension = mimeTypeMap.get(a.getMimetype());
                    if (extension != null)
                        fname += "." + extension;

                    File logoFile = new File(headerImageFolder, fname);

                    File oldFile = attMap.get(a.getId());
                    if (oldFile == null) {
                        if (downloadAttachment(a, logoFile))
                            ret = true;
                    } else {
                        //Keep image file
                        if (oldFile.getName().equals(logoFile.getName())) {
                            // The same name means the same position and the same attachment, so
                            // the file is kept as it is.
                            oldImages.remove(oldFile);
                        } else {
                            try {
                                // Same attachment at another position: the file is copied to its
                                // new name and the old name is deleted in the cleanup below. For
                                // example, with old files 0_11.png and 1_12.png and the new order
                                // [12, 13], 1_12.png is copied to 0_12.png, 13 is downloaded to
                                // 1_13.png, and both old files are deleted.
                                FileUtils.copyFile(oldFile, logoFile);
                                ret = true;
                            } catch (Exception e) {
                                Timber.tag(TAG).e(e);
                            }

                        }
                    }
                    no++;
                }
            }
            //Cleanup. Delete unused header logos
            for (File f : oldImages) {
                // Removes images that are no longer listed, as well as the old names of files
                // moved by copying.
                f.delete();
            }
        }

        return ret;
    }

    /**
     * Brings files/branding in line with the server branding. It downloads the small logo when its
     * id changed, syncs the five role header folders, and posts BrandingUpdatedEvent when anything
     * changed.
     */
    @kotlin.Deprecated(message = "Method moved to UserRemoteDataSource")
    private void synchronizeBranding(Branding branding) {

        File brandingDir = new File(context.getFilesDir(), "branding");
        boolean updated = false;

        HashMap<String,String> mimeTypeMap = new HashMap<>();
        mimeTypeMap.put("image/png", "png");
        mimeTypeMap.put("image/jpeg", "jpg");
        mimeTypeMap.put("image/gif", "gif");
        BrandingImage logoSmall = branding.getLogoSmall();
        if (logoSmall != null) {
            Attachment logo = branding.getLogoSmall().getAttachment();
            // A file starting with logoSmall_<id>. means the current logo is already on disk.
            if (!isDirContainsFileWithPrefix(brandingDir, "logoSmall_" + logo.getId() + ".")) {
                File[] oldLogos = getFilesWithPrefix(brandingDir, "logoSmall_");

                String fname = "logoSmall_" + logo.getId();
                String extension = mimeTypeMap.get(logo.getMimetype());
                if (extension != null)
                    fname += "." + extension;

                File logoFile = new File(brandingDir, fname);

                // Old logos are deleted only after the new one has downloaded, so a failed
                // download keeps the previous logo.
                if (downloadAttachment(logo, logoFile)) {
                    updated = true;
                    //Cleanup. Delete all old logos
                    for (File f : oldLogos) {
                        f.delete();
                    }
                }

            }
        }

        if (synchronizeHeaderImageBranding(new File(brandingDir, "header_administration"), branding.getHeaderLogosAdmin()))
            updated = true;
        if (synchronizeHeaderImageBranding(new File(brandingDir, "header_teacher"), branding.getHeaderLogosTeacher()))
            updated = true;
        if (synchronizeHeaderImageBranding(new File(brandingDir, "header_parent"), branding.getHeaderLogosParent()))
            updated = true;
        if (synchronizeHeaderImageBranding(new File(brandingDir, "header_pto"), branding.getHeaderLogosPTO()))
            updated = true;
        if (synchronizeHeaderImageBranding(new File(brandingDir, "header_student"), branding.getHeaderLogosStudent()))
            updated = true;

        // The event is posted on the main thread.
        if (updated) {
            new Handler(Looper.getMainLooper()).post(() -> RenvevikApplication.bus.post(new BrandingUpdatedEvent()));
        }
    }

    /**
     * GETs app/android/<versionName> on a URL built by createServerURL and returns the body as one
     * string. Any status other than 200 gives an empty string.
     */
    public String checkVersion() throws Exception {
        PackageInfo pInfo = context.getApplicationContext().getPackageManager().getPackageInfo(context.getPackageName(), 0);
        URL url = new URL(createServerURL("app/android/" + pInfo.versionName));
        HttpURLConnection conn = appConfig.createServerConnectionWithUrl(sslContext, getResources(), url);

        conn.setRequestProperty("Accept", "application/at.renvevik.renvevik.central-v2.0+json");
        conn.setRequestMethod("GET");

        StringBuilder ret = new StringBuilder();
        if (conn.getResponseCode() == 200) {
            String line;
            BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            while ((line = reader.readLine()) != null) {
                ret.append(line);
            }
        }
        return ret.toString();

    }

    /**
     * GETs the institution configs. After a 403 it logs in again and calls itself again; in every
     * other failure case it returns null.
     */
    public List<ConfigEntity> getInstitutionConfig() throws Exception {
        HttpURLConnection conn = appConfig.createServerConnection("api/institution/get_configs", sslContext, getResources());
        try {
            conn.setRequestProperty("Accept", "application/json");
            conn.setRequestProperty("Content-Type", "application/json");
            return mapper.readValue(
                    conn.getInputStream(), new TypeReference<List<ConfigEntity>>() {});
        } catch (Exception e) {
            Timber.tag(TAG).e(e);
            if (conn.getResponseCode() == 403) {
                if (ensureLoggedIn()) {
                    return getInstitutionConfig();
                }
            }
            return null;
        }
    }

    /**
     * GETs the information form through createServerURL. Any failure, including the case where no
     * form is published, returns null.
     */
    public InfoForm getInformationForm() {
        try {
            HttpURLConnection conn = appConfig.createServerConnectionWithUrl(sslContext, getResources(), new URL(createServerURL("information/get")));
            return mapper.readValue(conn.getInputStream(), new TypeReference<InfoForm>() {});
        } catch (Exception e) {
            Timber.tag(TAG).i("No info form found");
            return null;
        }
    }

    /**
     * Downloads file/<name> into private storage. The name is checked first: "../x" resolves
     * outside the storage root and is rejected before any request is made.
     */
    public boolean getInfoFormImage(String name) {
        HttpURLConnection conn = null;
        try {
            File imagePath = new File(Utils.getStorageRoot(context, Utils.STORAGE_PRIVATE), name);
            // Appending "." gives the storage root itself, and its canonical form drops the dot.
            File storageRoot = new File(Utils.getStorageRoot(context, Utils.STORAGE_PRIVATE), ".");
            if (!isInsideDirectory(storageRoot, imagePath)) {
                Timber.tag(TAG).e("Invalid info form image name: %s", name);
                return false;
            }

            conn = appConfig.createServerConnectionWithUrl(sslContext, getResources(), new URL(createServerURL("file/" + name)));
            InputStream is = conn.getInputStream();

            FileOutputStream fos = new FileOutputStream(imagePath);
            int len;
            byte[] buffer = new byte[8192];
            while ((len = is.read(buffer)) > 0) {
                fos.write(buffer, 0, len);
            }
            fos.flush();
            fos.close();
            is.close();
        } catch (Exception e) {
            Timber.tag(TAG).e(e);
            return false;
        } finally {
            if (conn != null)
                conn.disconnect();
        }
        return true;
    }

    /**
     * True when file's canonical path lies under dir. The separator is appended so that a sibling
     * folder sharing the prefix fails: with dir /a/files, /a/files2/x does not start with
     * /a/files/.
     */
    private static boolean isInsideDirectory(File dir, File file) throws IOException {
        String dirPath = dir.getCanonicalPath();
        if (!dirPath.endsWith(File.separator))
            dirPath += File.separator;
        return file.getCanonicalPath().startsWith(dirPath);
    }

        /**
         * Binder returned by onBind; getService gives bound clients this instance for direct
         * calls.
         */
        public class LocalBinder extends Binder {
		public RenvevikService getService() {
			// Return this instance so clients can call public methods
			return RenvevikService.this;
		}
	}

	/**
	 * Upload progress callbacks. uploadAttachment calls onBeforeUpload first, then
	 * onUploadProgress(100) and onUploadSuccess.
	 */
	public interface UploadProgressListener {
		/**
		 * Called before the actual upload starts to notify that the upload is now going to start
		 * @param uploadFile Input file that will be uploaded
		 */
		void onBeforeUpload(File uploadFile);

		/**
		 * Updates the progress of the upload
		 * @param progress Progress
		 */
		void onUploadProgress(int progress);

		/**
		 * Called after the upload has finished successfully
		 */
		void onUploadSuccess();
	}

	/**
	 * Builds a full URL for routes that do not go through createServerConnection. The result joins
	 * the scheme, "://", the host, an optional ":" and port, "/", the base URL, "/" and the route,
	 * with https when ServerConfig reports SSL.
	 */
	private String createServerURL(String api_route){
		// An empty saved_old_server value selects the host of the configured server instead.
		String serv = appConfig.get("saved_old_server");
		if (serv.length() == 0){
			serv = ServerConfig.servers.get(appConfig.getInt("selected_server_config", ServerConfig.getDefault())).getHost();
		}
		boolean ssl = ServerConfig.isServerUsingSSL();
		String port = appConfig.get("server_port");
		// The port is left out when it is empty or when the host already contains a colon, so a
		// host "h:8443" is used as given.
		return "http"+(ssl ? "s":"")+"://"+serv+(port.isEmpty() || serv.contains(":") ? "" : ":"+port)+"/"+ServerConfig.getServerBaseUrl()+"/"+api_route;
	}

	/**
	 * Broadcasts upload progress together with the file path, on the upload category and action;
	 * one instance is used per file.
	 */
	protected class BroadcastingUploadProgressListener implements UploadProgressListener {
		private File uploadFile = null;

		private void sendProgress(int progress){
			Intent broadcastIntent = new Intent();
			broadcastIntent.addCategory("at.renvevik.upload");
			broadcastIntent.setAction("at.renvevik.upload.result");
			broadcastIntent.putExtra("progress", progress);
			// uploadFile is set by onBeforeUpload, so that call must come first.
			broadcastIntent.putExtra("filename", uploadFile.getAbsolutePath());
			LocalBroadcastManager.getInstance(context.getApplicationContext())
					.sendBroadcast(broadcastIntent);
		}

		@Override
		public void onBeforeUpload(File uploadFile) {
			this.uploadFile = uploadFile;
			sendProgress(0);
		}

		@Override
		public void onUploadProgress(int progress) {
			sendProgress(progress);
		}

		@Override
		public void onUploadSuccess() {

		}
	}

	/**
	 * GETs participant counts for the comm group id string, appended as given; null after a
	 * failure with a status other than 403.
	 */
	public CommGroupParticipantNumberResponse getCommGroupsRecipientsCounters(String commGroupIds) throws Exception{
		HttpURLConnection connection = appConfig.createServerConnection("api/commgroup/getCommGroupParticipantsNumber/" + commGroupIds, sslContext, getResources());
		try {
			connection.setRequestProperty("Accept", "application/json");
			connection.setRequestProperty("Content-Type", "application/json");
			return mapper.readValue(connection.getInputStream(), new TypeReference<CommGroupParticipantNumberResponse>() {});
		}
		catch (Exception e){
			Timber.tag(TAG).e(e);
			if (connection.getResponseCode() == 403){ // Try to log in again if not logged in
				boolean success = ensureLoggedIn();
				if (success){
					// Retry the call after logging in again
					return getCommGroupsRecipientsCounters(commGroupIds);
				}
				else{
					throw e;
				}
			}
		}
		finally {
			connection.disconnect();
		}
		return null;
	}

	/**
	 * JSON body of check_email; the field names are the keys.
	 */
	private static class EmailCheckRequest{
		public String email;
		public String registration_code;
		public EmailCheckRequest(String email, String registration_code){
			this.email = email;
			this.registration_code = registration_code;
		}

	}

	/**
	 * POSTs the email and registration code and returns the parsed reply; null after a failure
	 * with a status other than 403.
	 */
	public EmailCheckResponse checkEmailForExistence(String email, String registrationCode) throws Exception{
		HttpURLConnection connection = appConfig.createServerConnection("api/person/check_email", sslContext, getResources());
		try {
			EmailCheckRequest req = new EmailCheckRequest(email,registrationCode);
			byte[] reqDataBinary = mapper.writeValueAsBytes(req);

			connection.setRequestProperty("Accept", "application/json");
			connection.setRequestProperty("Content-Type", "application/json");
			connection.setRequestProperty("Content-Length", String.valueOf(reqDataBinary.length));
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			DataOutputStream wr = new DataOutputStream(connection.getOutputStream());
			wr.write(reqDataBinary);
			wr.flush();
			return mapper.readValue(connection.getInputStream(), new TypeReference<EmailCheckResponse>() {});
		}
		catch (Exception e){
			Timber.tag(TAG).e(e);
			if (connection.getResponseCode() == 403){ // Try to log in again if not logged in
				boolean success = ensureLoggedIn();
				if (success){
					// Retry the call after logging in again
					return checkEmailForExistence(email, registrationCode);
				}
				else{
					throw e;
				}
			}
		}
		finally {
			connection.disconnect();
		}
		return null;
	}

	/**
	 * GETs the available languages; null after a failure with a status other than 403.
	 */
	public List<LanguageItem> loadLanguageList() throws Exception {
		HttpURLConnection connection = appConfig.createServerConnection("api/session/languages", sslContext, getResources());
		try {
			connection.setRequestProperty("Accept", "application/json");
			connection.setRequestProperty("Content-Type", "application/json");
			connection.setRequestMethod("GET");
			return mapper.readValue(connection.getInputStream(), new TypeReference<List<LanguageItem>>() {});
		}
		catch (Exception e){
			Timber.tag(TAG).e(e);
			if (connection.getResponseCode() == 403){ // Try to log in again if not logged in
				boolean success = ensureLoggedIn();
				if (success){
					// Retry the call after logging in again
					return loadLanguageList();
				}
				else{
					throw e;
				}
			}
		}
		finally {
			connection.disconnect();
		}
		return null;
	}

	/**
	 * POSTs a one-element JSON array holding the locale and returns the reply's success field;
	 * false after a failure with a status other than 403.
	 */
	public boolean changeTranslationLanguage(String newLanguageLocale) throws Exception {
		HttpURLConnection connection = appConfig.createServerConnection("api/session/changeLanguagesUnderstood", sslContext, getResources());
		try {
			connection.setRequestProperty("Accept", "application/json");
			connection.setRequestProperty("Content-Type", "application/json");
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			// The anonymous ArrayList subclass still serializes as a plain JSON array.
			mapper.writeValue(connection.getOutputStream(), new ArrayList<String>() {{
				add(newLanguageLocale); // Language locale
			}});
			return mapper.readValue(connection.getInputStream(), new TypeReference<ServerResponse>() {})
					.success;
		}
		catch (Exception e){
			Timber.e(e);
			if (connection.getResponseCode() == 403){ // Try to log in again if not logged in
				boolean success = ensureLoggedIn();
				if (success){
					// Retry the call after logging in again
					return changeTranslationLanguage(newLanguageLocale);
				}
				else{
					throw e;
				}
			}
		}
		finally {
			connection.disconnect();
		}
		return false;
	}

	/**
	 * GETs the web instances list; null after a failure with a status other than 403.
	 */
	public List<WebInstanceItem> loadWebInstances() throws Exception {
		HttpURLConnection connection = appConfig.createServerConnection("api/mir_manager/get_instances", sslContext, getResources());
		try {
			connection.setRequestProperty("Accept", "application/json");
			connection.setRequestProperty("Content-Type", "application/json");
			connection.setRequestMethod("GET");
			return mapper.readValue(connection.getInputStream(), new TypeReference<List<WebInstanceItem>>() {});
		}
		catch (Exception e){
			Timber.tag(TAG).e(e);
			if (connection.getResponseCode() == 403){ // Try to log in again if not logged in
				boolean success = ensureLoggedIn();
				if (success){
					// Retry the call after logging in again
					return loadWebInstances();
				}
				else{
					throw e;
				}
			}
		}
		finally {
			connection.disconnect();
		}
		return null;
	}

	/**
	 * GETs the redirect data and returns the body lines joined without separators; null after a
	 * failure with a status other than 403.
	 */
	public String getRedirectData() throws Exception {
		HttpURLConnection connection = appConfig.createServerConnection("api/session/get_redirect_data", sslContext, getResources());
		try {
			connection.setRequestProperty("Accept", "application/json");
			connection.setRequestProperty("Content-Type", "Plain/text");
			connection.setRequestMethod("GET");
			BufferedReader br = new BufferedReader(new InputStreamReader(connection.getInputStream()));
			StringBuilder sb = new StringBuilder();
			String line;
			while ((line = br.readLine()) != null) {
				sb.append(line);
			}
			return sb.toString();
		}
		catch (Exception e){
			Timber.tag(TAG).e(e);
			if (connection.getResponseCode() == 403){ // Try to log in again if not logged in
				boolean success = ensureLoggedIn();
				if (success){
					// Retry the call after logging in again
					return getRedirectData();
				}
				else{
					throw e;
				}
			}
		}
		finally {
			connection.disconnect();
		}
		return null;
	}

	/**
	 * Fetches the branding and syncs its files, logging any failure. BrandingUpdatedEvent is
	 * posted whenever the branding was fetched, in addition to the event synchronizeBranding posts
	 * after changes.
	 */
	@kotlin.Deprecated(message="Method moved to UserRemoteDataSource")
	public void updateBranding(){
		Branding serverBranding = null;
		try{
			serverBranding = getBranding();
		}
		catch (Exception e){
			Timber.tag(TAG).e(e);
		}
		if(serverBranding != null){
			synchronizeBranding(serverBranding);
			new Handler(Looper.getMainLooper()).post(() -> RenvevikApplication.bus.post(new BrandingUpdatedEvent()));
		}
	}

	/**
	 * Stores the current user's first e-mail contact under user_email. A failed lookup leaves the
	 * stored value unchanged.
	 */
	@kotlin.Deprecated(message="Now email saved when we get profile information in UserRemoteDataSource")
	public void updateUserEmail(){
		List<Contact> contacts = new LinkedList<>();
		try{
			contacts.addAll(getSelf().getContacts());
		}
		catch (Exception e){
			Timber.tag(TAG).e(e);
		}
		for(Contact c : contacts){
			// Only contacts whose class is exactly ContactEmail match; subclasses do not.
			if(c.getClass().equals(ContactEmail.class)){
				appConfig.put("user_email", ((ContactEmail) c).getAddress());
				break;
			}
		}
	}

	/**
	 * Connects to the server root, and any status code counts as reachable. An unknown host or a
	 * refused connection gives false without logging; other errors are logged and also give false.
	 */
	public boolean testHostConnection(){
		boolean isConnected = false;
		HttpURLConnection connection = null;
		try
		{
			connection = appConfig.createServerConnection("", sslContext, getResources());
			int respCode =  connection.getResponseCode();
			crashlytics.log("CONNECTION TEST. Connection to host code: "+respCode);
			isConnected = true;
		}
		catch (UnknownHostException | ConnectException exception)
		{
			// Host not reachable: report as not connected
		}
		catch (Exception e)
		{
			Timber.tag(TAG).e(e);
		}

		return isConnected;
	}

	/**
	 * Wraps a message search in a cold Observable. The request runs on the subscribing scheduler
	 * every time the Observable is subscribed, and any error yields an empty list instead of an
	 * error signal.
	 */
	public Observable<List<GetMessageResult>> searchForMessages(String query, boolean notRead, boolean notConfirmed){
		return Observable.fromCallable(() -> {
			List<GetMessageResult> results = new ArrayList<>();
			// The query is URL-encoded into its path segment; both flags are placed in as formatted.
			String route = String.format("api/message/list/ME/0/10/%s/%s/%s", URLEncoder.encode(query, "UTF-8").replace("+", "%20"), Boolean.valueOf(notRead), Boolean.valueOf(notConfirmed));
			// URLEncoder turns spaces into '+', which the replace above turns into %20, because
			// the query sits in a path segment.
			HttpURLConnection connection = appConfig.createServerConnection(route, sslContext, getResources());
			try {
				connection.setRequestProperty("Accept", "application/json");
				connection.setRequestProperty("Content-Type", "application/json");
				connection.setRequestMethod("GET");
				results.addAll(mapper.readValue(connection.getInputStream(), new TypeReference<List<GetMessageResult>>() {}));
			}
			catch (Exception e){
				Timber.tag(TAG).e(e);
			}
			finally {
				connection.disconnect();
			}
			return results;
		});
	}

	// Rethrows any throwable without declaring it as checked
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The unchecked cast lets the compiler infer T as RuntimeException at the call site, so a
		// checked exception escapes without being declared. The return type lets callers write
		// "throw rethrow(e)".
		throw (T) thrown;
	}
	/**
	 * Person reference inside an acknowledgement; only the id is mapped.
	 */
	public static class AcknowledgedByPerson {
		public long id;
	}

	/**
	 * Who acknowledged a message, with the created value as a Long.
	 */
	public static class AcknowledgedByFields {
		public AcknowledgedByPerson person;
		public Long created;
	}

	/**
	 * A student together with their homework response, as listed in
	 * GetTeacherHomeworkResult.responders.
	 */
	public static class GetTeacherHomeworkResultResponse {
		public Student student;
		public HomeWorkResponse response;
	}

	/**
	 * Checked exceptions for login failures; the serial version ids fix their serialized form.
	 */
	private class LoginRequestFailedException extends Exception{
		private static final long serialVersionUID = 775325020795496697L;
	}

	private class LoginCredentialsInvalidException extends Exception{
		private static final long serialVersionUID = 8968560442227369993L;
	}
}
