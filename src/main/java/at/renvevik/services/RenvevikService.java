package at.renvevik.services;

/**
 * Shared constants for the service layer: action strings, request codes, background task ids, JSON
 * keys and relative API paths. All members are static and nothing is computed at run time.
 */
public class RenvevikService {

    /*todo check if the indications are actually used*/
    public final static String ACTION_RESULT = "at.renvevik.service.result";
    /**
     * Receivers and filters compare these action strings as exact text, so a rename must be made
     * on both the sending and the receiving side.
     */
    public final static String ACTION_INDICATION = "at.renvevik.longrunning.indication.result";
    public final static String ACTION_UPLOAD_PROGRESS = "at.renvevik.upload.result";
    public static final String INTENT_CATEGORY = "at.renvevik.service";
    public static final String INTENT_INDICATION = "at.renvevik.longrunning.indication";
    public static final String INTENT_UPLOAD_PROGRESS = "at.renvevik.upload";

    /**
     * Request codes 1 to 3. They are plain ints and reuse numbers that also appear among the
     * background task ids below.
     */
    public static final int GET_INSTANCE_URL_FROM_CURRENT_USER = 1;
    public static final int GET_INSTANCE_URL_FROM_REGISTRATION_KEY_INFO = 2;
    public static final int GET_INSTANCE_URL_FROM_USERNAME = 3;

    /**
     * 44 and 47 sit between CREATE_NEW_CALENDAR_EVENT (45) and CREATE_NEW_HOMEWORK (46). Check
     * both groups before reusing any of these numbers.
     */
    public static final int GET_CLASSES_FOR_CREATING_EVENT = 44;
    public static final int GET_MESSAGE_DETAILS = 47;

    public static final String KEY_PROGRESS = "progress";
    public static final String KEY_SUCCESS = "success";
    /**
     * Same text as KEY_SUCCESS but a separate constant, so editing one leaves the other unchanged.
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
    public static final String KEY_FEEDBACK = "feedback";
    public static final String KEY_REASON = "reason";
    public static final String KEY_DETAILS = "details";



    /**
     * Same text as KEY_USERNAME but a separate constant, so the two can drift apart if only one is
     * edited.
     */
    private static final String RESPONSE_KEY_USERNAME = "username";

    //Background task ids
    public static final int BACKGROUND_TASK_SYNC_MESSAGES = 1;
    /**
     * Task ids run 1 to 20, then 22, 23, 26, 27, 30, 32, 333, 444, 2000 and 2700. Each id must
     * stay distinct, so pick a value that is not already in this list.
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
    /**
     * 27 follows BACKGROUND_TASK_PAGINATE_MESSAGES (26) in value, not
     * BACKGROUND_TASK_SELECT_TIMESLOT (20).
     */
    public static final int BACKGROUND_TASK_FREE_TIMESLOT = 27;
    public static final int BACKGROUND_TASK_GET_BRANDING = 22;
    public static final int BACKGROUND_TASK_LOGOUT = 23;
    public static final int BACKGROUND_TASK_PAGINATE_MESSAGES = 26;
    public static final int BACKGROUND_TASK_SEND_NORMAL_MESSAGES_MULTIPLE = 333;
    public static final int BACKGROUND_TASK_SEND_ABSENCE_MESSAGE_MULTIPLE = 444;
    /**
     * Equals 100 × BACKGROUND_TASK_SELECT_TIMESLOT (20 → 2000). The free variant below equals 100
     * × 27 → 2700.
     */
    public final static int BACKGROUND_TASK_SELECT_TIMESLOT_HACK = 2000;
    public final static int BACKGROUND_TASK_FREE_TIMESLOT_HACK = 2700;
    public final static int BACKGROUND_TASK_GET_MAX_UPLOAD_FILES_SIZE = 30;
    public final  static int BACKGROUND_TASK_MARK_REMINDER_READ = 32;

    public static final int CREATE_NEW_CALENDAR_EVENT = 45;
    public static final int CREATE_NEW_HOMEWORK = 46;

    /**
     * JSON keys mix camelCase and snake_case. The server matches them character for character, so
     * keep each spelling as it stands.
     */
    public static final String KEY_INSTITUTIONS = "institutions";
    public static final String KEY_GROUPS = "groups";
    public static final String KEY_TEACHERS = "teachers";
    public static final String KEY_MESSAGE_TYPES = "messageTypes";
    public static final String KEY_CCS = "ccs";
    public static final String KEY_FINAL_BIS = "finalBis";
    public static final String KEY_EVENT_TITLE = "event_title";
    public static final String KEY_EVENT_START = "event_start";
    public static final String KEY_EVENT_END = "event_end";
    public static final String KEY_IS_EVENT_ALL_DAY = "is_all_day_event";
    public static final String KEY_IS_DAY_OFF_EVENT = "is_day_off_event";

    public static final String KEY_PTD_ID = "ptdId";
    public static final String KEY_PTD_TEACHER_ID = "ptdTeacherId";
    public static final String KEY_TIME_SLOT_ID = "timeslotId";
    public static final String KEY_EXCUSED = "excused";
    public static final String KEY_TIME_SLOT_PREVIOUS = "timeSlotPrevious";

    public static final String KEY_OPTION_ID = "optionId";
    public static final String KEY_LIST_ID = "listId";
    public static final String KEY_CLASSES_IDS = "classes_ids";
    public static final String KEY_SELF_CREATED_ABSENCE = "selfCreatedAbsence";

    public static final String KEY_HEADED_GROUPS_SIZE = "headed_comm_groups_size";

    public static final String KEY_ACKNOWLEDGEMENT_REQUESTED = "acknowledgementRequested";
    public static final String KEY_SHOW_INDICATOR = "showIndicator";

    //HOMEWORK BACKEND DATA
    public static final String KEY_HOMEWORK_MESSAGE = "message";
    public static final String KEY_HOMEWORK_CLASS_ID = "class_id";
    public static final String KEY_HOMEWORK_EVENT_DUE = "event_due";
    public static final String KEY_HOMEWORK_IS_CONFIRMATION_NEEDED = "is_confirmation_needed";
    public static final String KEY_HOMEWORK_ATTACHMENTS = "attachments";

    public static final String KEY_DATE_FROM = "date_from";
    public static final String KEY_DATE_TO = "date_to";
    public static final String KEY_TASK_ID = "taskId";
    public static final String KEY_IS_BACKGROUND = "is_app_in_background";
    public static final String KEY_MESSAGES_TYPES = "messages_types";

    public static final String KEY_MESSAGE_FOR_PARENT = "message_for_parent";
    public static final String KEY_MESSAGE_FOR_STUDENT = "message_for_student";

    /**
     * Page size 10. API_SEARCH_MESSAGES also contains a literal 10, which does not follow this
     * value if it changes.
     */
    public static final int MESSAGES_PER_PAGE = 10;
    public final static String KEY_IS_REMINDER = "isReminder";

    //TODO based on the Message Unread Filters option we should change this number
    private static final int DEFAULT_LIMIT_VALUE = 1;


    public static final String KEY_LINK_ID = "linkId";
    public final static String KEY_MESSAGE_ID = "messageId";
    public final static String KEY_IS_NEED_TO_SEND_NOTIFICATIONS = "is_notifications_needed";
    public final static String KEY_EXCEPTION = "exception";
    public final static String KEY_ERROR_MESSAGE = "errorMessage";
    public final static String KEY_ERROR_CODE = "errorCode";

    private static final String API_MESSAGE_TEMPLATE = "api/message_template/";

    private static final String API_MESSAGE_MARK_AS_READ = "api/message/read/";
    private static final String API_MESSAGE_REMINDER_MARK_AS_READ = "api/messages/readReminders/";
    private static final String API_SEND_MESSAGE_REMINDER = "api/messages/createReminder/";

    /*LINKLIST*/
    private static final String API_GET_ALL_LINKS = "api/linklist/getAll";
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
    private static final String API_GET_OWN_CLASSES = "api/person/headedAndTaughtClasses";
    private static final String API_GET_INSTITUTION_CONFIG = "api/institution/get_configs";

    /**
     * %d sits inside quotes, so the id goes out as a JSON string: 42 gives {"studentId": "42"}.
     * The argument must be an integral type; passing a String makes String.format throw
     * IllegalFormatConversionException.
     */
    private static final String JSON_BODY_STUDENT_ID_STRING_FORMAT = "{\"studentId\": \"%d\"}";

    /* STUDENT REGISTRATION */
    //Get registration info
    private static final String API_GET_REGISTRATION_STUDENT = "api/registration_code/student/";
    private static final String API_GET_REGISTRATION_PARENT = "api/registration_code/parent/";
    //Post registration info and password
    private static final String API_REGISTER_STUDENT = "api/student";
    //Person searches
    private static final String API_SEARCH_STUDENT_OF_SCHOOL = "api/person/searchStudentsOfAdministratedSchools?q=";
    /**
     * The search text is appended straight after "q=", so it has to be URL-encoded first.
     * Otherwise a space, & or # breaks the query.
     */
    private static final String API_SEARCH_STUDENT_OWN_CLASS = "api/person/searchStudentsOfOwnClasses?q=";
    private static final String API_SEARCH_STUDENT_OF_PTO_SCHOOL = "api/person/searchStudentsOfPTOedSchools?q=";
    private static final String API_SEARCH_TEACHERS_OR_ADMINS_OF_PTO_SCHOOL = "api/person/searchTeachersOrAdminsOfPTOedSchools?q=";
    private static final String API_SEARCH_TEACHERS_OF_CHILDREN = "api/person/searchTeachersOfChildren?q=";
    private static final String API_ASSIGN_CHILD = "api/person/assignChild";
    private static final String API_REGISTER_PRIMARY_CONTACT_2 = "api/person/registerPrimaryContact2";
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
    private static final String API_GET_MESSAGE_DETAILS = "api/message/get_single/";
    private static final String API_GET_MESSAGE_LIST = "api/message/get_list";
    /**
     * The 0 and 10 are fixed in the path. The three %s are filled in order, so format(…, "a", "b",
     * "c") gives "api/message/list/ME/0/10/a/b/c".
     */
    private static final String API_SEARCH_MESSAGES = "api/message/list/ME/0/10/%s/%s/%s";
    private static final String API_GET_ADMINISTRATED_INSTITUTIONS = "api/person/getAdministeredInstitutions";
    private static final String API_GET_ASSIGNED_TO_INSTITUTIONS = "api/person/getAssignedToInstitutions";
    private static final String API_GET_CLASSES_OF_ADMINISTRATED_INSTITUTIONS = "api/person/getClassesOfAdministeredInstitutions";

    //Get message IDS
    private static final String API_MESSAGES_IDS = "api/messages/ids/";
    private static final String API_PTD_GET = "api/ptds";
    //Mark Message as acknowledged
    private static final String API_MESSAGE_MARK_AS_ACKNOWLEDGED = "api/message/acknowledge/";
    /**
     * Paths ending in "/" take the next segment straight after them, e.g. API_MESSAGE_MARK_AS_READ
     * + 15 gives "api/message/read/15".
     */
    private static final String API_GET_CLASSES_FOR_CREATING_EVENT = "api/institution/getEditableCommunicationGroups/";

    //Add Feedback
    private static final String API_MESSAGE_GIVE_FEEDBACK = "api/message/feedback/";
    private static final String API_MESSAGE_CLOSE_ABSENCE = "api/message/closeabsence";

    private static final String API_GET_HEADED_CLASSES = "api/person/headedClasses";
    private static final String API_GET_UPLOAD_MAX_SIZE = "api/attachment/maximum_file_size";
    private static final String API_UPLOAD_SEVERAL_FILES = "api/attachment/upload_several";

    private static final String API_TRANSLATE_STRING = "api/translation/translate?q=";
    private static final String API_CREATE_CALENDAR_EVENT = "api/calendar/createInstitutionEvent";
    private static final String API_TEST_LOGGED_IN = "api/session/testloggedin";
    private static final String API_LOGIN = "api/session/login";
    private static final String API_GET_ATTACHMENT = "api/attachment/get/";
    //Calendar holiday API
    private static final String API_CALENDAR_GET_HOLIDAYS = "api/calendar/getHolidays/";
    //Calendar institution events API
    private static final String API_CALENDAR_GET_INSTITUTION_EVENTS = "api/calendar/getInstitutionEvents/";


    private final static String API_RESET_PASSWORD = "api/session/requestPasswordReset/";
    private final static String API_CHANGE_PASSWORD = "api/session/changePassword";

    /**
     * This path and the information form paths below have no "api/" prefix, unlike the rest.
     */
    private final static String API_ANDROID_VERSION = "app/android/";
    private final static String API_BUG_REPORTS = "api/bug_reports";



    private static final String API_GET_COMM_GROUPS_RECIPIENTS_COUNTERS = "api/commgroup/getCommGroupParticipantsNumber/";
    private static final String API_GET_INFO_FORM = "information/get";
    private static final String API_GET_INFO_FORM_IMG = "file";




    private final static String API_GET_INSTANCE_LIST = "api/mir_manager/get_instances";





    private static final String KEY_PLATFORM = "platform";
    private static final String KEY_PLATFORM_VERSION = "platform_version";
    /**
     * Produces "<text>-<integer>", e.g. ("x", 30) gives "x-30". The second argument must be
     * integral for %d.
     */
    private static final String PLATFORM_VERSION_STRING_FORMAT = "%s-%d";
    private static final String KEY_API_LEVEL = "apiLevel";
    private static final String KEY_ENABLE_HOLIDAY_CALENDAR = "enable_holiday_calendar";
    private static final String KEY_INSTANCE = "instance";
    private static final String KEY_DATABASE = "database";
    private static final String KEY_FIRST_INSTITUTION_ID = "first_institution_id";
    //Translation KEYS
    private static final String KEY_DATA = "data";
    private static final String KEY_TRANSLATIONS = "translations";
    private static final String KEY_TRANSLATED_TEXT = "translatedText";

    /**
     * HTTP header names compare case-insensitively, but the value needs one of the prefixes
     * defined below.
     */
    private static final String KEY_AUTHORIZATION = "Authorization";


    private static final String KEY_TEXT = "text";
    private static final String KEY_NAME = "name";
    private static final String KEY_LOCATION = "location";
    private static final String KEY_REDIRECT_URL = "redirectURL";
    private static final String KEY_RECIPIENT_EMAIL = "recipientMail";
    private static final String KEY_FILTERS = "filters";
    private static final String KEY_MESSAGES_IDS = "messages_ids_";
    private static final String KEY_LOG_FILE = "logFile";

    /* From File Uploader */
    public static final String KEY_CONTENT_LENGTH = "Content-Length";
    public static final String KEY_PROPERTY_ACCEPT = "Accept";
    public static final String KEY_PROPERTY_CONTENT_TYPE = "Content-Type";
    /* End From File Uploader */

    private static final int MAX_BUFFER_SIZE = 1024 * 8;

    /**
     * Multipart/form-data framing: each part starts with "--*****" + CRLF, and the body ends with
     * "--*****--". The boundary text must not occur inside any part's content.
     */
    private static final String BOUNDARY = "*****";
    private static final String DOUBLE_DASH = "--";
    /**
     * HTTP and multipart require CRLF; a bare "\n" is not a valid line end here.
     */
    private static final String NEW_LINE = "\r\n";

    /*BRANDING CONSTANTS*/
    private static final String BRANDING_BASE_URL = "/renvevik-efb759645a77b127496a497bdfe88f363d8cd24c" ;

    public static final String FOLDER_STUDENT = "header_student";
    public static final String FOLDER_TEACHER = "header_teacher";
    public static final String FOLDER_PTO = "header_pto";
    public static final String FOLDER_PARENT = "header_parent";
    public static final String FOLDER_ADMINISTRATION = "header_administration";
    public static final String FOLDER_BRANDING = "branding";
    private static final String PREFIX_LOGO_SMALL = "logoSmall_";
    private static final String PREFIX_RENVEVIK = "schoolupdate_";
    private static final String PREFIX_PERSON = "person";
    public static final String SSL_CONTEXT_INSTANCE = "TLS";
    private static final String PREFIX_REGISTRATIONS = "registrations/";

    /**
     * The three %d fill the ptd id, the teacher info id and the time slot id, in that order. For
     * example, (5, 7, 12) with the take format gives
     * "api/ptds/5/teachers_infos/7/time_slots/12/take".
     */
    private static final String TIME_SLOT_BASE_STRING_FORMAT = "api/ptds/%d/teachers_infos/%d/time_slots/%d";
    /**
     * Take and free are the base format plus a suffix, so a path change has to be made in all
     * three formats.
     */
    private static final String TIME_SLOT_TAKE_STRING_FORMAT = "api/ptds/%d/teachers_infos/%d/time_slots/%d/take";
    private static final String TIME_SLOT_FREE_STRING_FORMAT = "api/ptds/%d/teachers_infos/%d/time_slots/%d/free";;

    private static final String SCHEME_HTTPS = "https";
    /**
     * Ports are kept as text; 443 and 80 are the default ports for https and http.
     */
    private static final String PORT_FOR_HTTPS = "443";
    private static final String PORT_FOR_HTTP = "80";

    private static final String KEY_OAUTH_TOKEN = "oauth/token";
    /**
     * client_credentials, refresh_token and password are standard OAuth 2.0 grant_type values, and
     * the token endpoint compares them exactly.
     */
    private static final String KEY_GRANT_TYPE = "grant_type";
    private static final String GRANT_TYPE_CLIENT_CREDENTIALS = "client_credentials";
    private static final String GRANT_TYPE_REFRESH_TOKEN = "refresh_token";
    private static final String GRANT_TYPE_PASSWORD = "password";
    /**
     * The trailing space is part of the header value: "Basic " + Base64 credentials, "Bearer " +
     * access token. Dropping it makes the header invalid.
     */
    private static final String BASIC_AUTH_PREFIX = "Basic ";
    private static final String BEARER_PREFIX = "Bearer ";

    private static final String METHOD_POST = "POST";
    private static final String METHOD_GET = "GET";
    private static final String  METHOD_DELETE = "DELETE";
    private static final String  METHOD_PUT = "PUT";

    /**
     * Each extension pairs with the MIME type on the next line; keep the pairs together when
     * adding a format.
     */
    private static final String EXTENSION_JPG = "jpg";
    private static final String IMAGE_JPEG = "image/jpeg";
    private static final String EXTENSION_PNG = "png";
    private static final String IMAGE_PNG = "image/png";
    private static final String EXTENSION_GIF = "gif";
    private static final String IMAGE_GIF = "image/gif";
    public static final String KEY_URL = "url";
    private static final String KEY_ID = "id";
    private static final String KEY_LIMIT = "limit";
    private static final String KEY_REFRESH_TOKEN = "refresh_token";
    private static final String KEY_TYPE_USER_ROLE = "type";
    public static final String KEY_STUDENTS = "students";
    public static final String KEY_SUBJECT = "subject";
    public static final String KEY_PASSWORD = "password";
    public static final String KEY_NEW_PASSWORD = "newpassword";

    private static final String KEY_ACCESS_TOKEN = "access_token";


    /**
     * Vendor media type with the version in its name. A server expecting a different version may
     * reject a request carrying this one.
     */
    private static final String MEDIA_TYPE_CENTRAL_JSON_V_2_0 = "application/at.renvevik.renvevik.central-v2.0+json";


    private static final String TAG;
    /**
     * The regex is _(\d+)\. and captures the digits between an underscore and a dot: "abc_12.png"
     * gives group 1 = "12". Names without that pattern do not match.
     */
    private static final String PATTERN_REGEXP = "_(\\d+)\\.";
    private static final String MESSAGE_TYPE_MSE = "MSE";
    private static final String KEY_IS_REGISTRATION_ADULT = "is_registering_as_adult";
    public static final String KEY_HOMEWORK_ID = "homeworkId";

}
