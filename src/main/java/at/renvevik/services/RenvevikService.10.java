package at.renvevik.services;

import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.Looper;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import at.renvevik.RenvevikApplication;
import at.renvevik.core.AppConfiguration;
import at.renvevik.model.Branding;
import at.renvevik.model.CommGroupParticipantNumberResponse;
import at.renvevik.model.CommunicationGroup;
import at.renvevik.model.Contact;
import at.renvevik.model.ContactEmail;
import at.renvevik.model.EmailCheckResponse;
import at.renvevik.model.HomeWork;
import at.renvevik.model.HomeWorkResponse;
import at.renvevik.model.Institution;
import at.renvevik.model.LanguageItem;
import at.renvevik.model.LinkList;
import at.renvevik.model.Message;
import at.renvevik.model.PTD;
import at.renvevik.model.Student;
import at.renvevik.model.Timeslot;
import at.renvevik.model.WebInstanceItem;
import at.renvevik.util.ServerConfig;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import io.reactivex.rxjava3.core.Observable;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLContext;

import timber.log.Timber;

public class RenvevikService {
	private static final String TAG;

        /**
         * Handed out when binding, so clients reach this same service instance.
         */
        public class LocalBinder extends Binder {
		public RenvevikService getService() {
			// Return this instance so clients can call public methods
			return RenvevikService.this;
		}
	}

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

	private final FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();

	private AppConfiguration appConfig = null;
	private ObjectMapper mapper = null;
	private Context context;
	private SSLContext sslContext;

	private String createServerURL(String api_route){
		String serv = appConfig.get("saved_old_server");
		if (serv.length() == 0){
			serv = ServerConfig.servers.get(appConfig.getInt("selected_server_config", ServerConfig.getDefault())).getHost();
		}
		boolean ssl = ServerConfig.isServerUsingSSL();
		return "http"+(ssl ? "s":"")+"://"+serv+"/"+ServerConfig.getServerBaseUrl()+"/"+api_route;
	}

	protected class BroadcastingUploadProgressListener implements UploadProgressListener {
		private File uploadFile = null;

		/**
		 * uploadFile must already be set by onBeforeUpload, because every broadcast carries its
		 * absolute path.
		 */
		private void sendProgress(int progress){
			Intent broadcastIntent = new Intent();
			broadcastIntent.addCategory("at.renvevik.upload");
			broadcastIntent.setAction("at.renvevik.upload.result");
			broadcastIntent.putExtra("progress", progress);
			broadcastIntent.putExtra("filename", uploadFile.getAbsolutePath());
			// The broadcast goes through LocalBroadcastManager, so only receivers in this app see
			// it. They match on both the category and the action.
			LocalBroadcastManager.getInstance(context.getApplicationContext())
					.sendBroadcast(broadcastIntent);
		}

		@Override
		public void onBeforeUpload(File uploadFile) {
			this.uploadFile = uploadFile;
			// Receivers get a 0% event before any real progress, so they can show the file as
			// started.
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
	 * A list of ids together with one timestamp.
	 */
	public static class IdsTimestampResult{
		public List<Long> ids;
		public long timestamp;
	}

	public CommGroupParticipantNumberResponse getCommGroupsRecipientsCounters(String commGroupIds) throws Exception{
		HttpURLConnection connection = appConfig.createServerConnection("api/commgroup/getCommGroupParticipantsNumber/" + commGroupIds, sslContext, getResources());
		try {
			connection.setRequestProperty("Accept", "application/json");
			connection.setRequestProperty("Content-Type", "application/json");
			return mapper.readValue(connection.getInputStream(), new TypeReference<CommGroupParticipantNumberResponse>() {});
		}
		catch (Exception e){
			Timber.tag(TAG).e(e);
			// A 403 is read as an expired session: log in again and repeat the whole request once
			// per successful login. Any other failure is logged and swallowed, so callers get null
			// rather than an exception. The finally block for this connection runs only after the
			// retried call has returned.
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

	private static class EmailCheckRequest{
		public String email;
		public String registration_code;
		public EmailCheckRequest(String email, String registration_code){
			this.email = email;
			this.registration_code = registration_code;
		}

	}

	public EmailCheckResponse checkEmailForExistence(String email, String registrationCode) throws Exception{
		HttpURLConnection connection = appConfig.createServerConnection("api/person/check_email", sslContext, getResources());
		try {
			EmailCheckRequest req = new EmailCheckRequest(email,registrationCode);
			// The body is serialized first so its byte length can go into Content-Length. Headers
			// and the method must be set before getOutputStream opens the request.
			byte[] reqDataBinary = mapper.writeValueAsBytes(req);

			connection.setRequestProperty("Accept", "application/json");
			connection.setRequestProperty("Content-Type", "application/json");
			connection.setRequestProperty("Content-Length", String.valueOf(reqDataBinary.length));
			connection.setRequestMethod("POST");
			DataOutputStream wr = new DataOutputStream(connection.getOutputStream());
			wr.write(reqDataBinary);
			wr.flush();
			return mapper.readValue(connection.getInputStream(), new TypeReference<EmailCheckResponse>() {});
		}
		catch (Exception e){
			Timber.tag(TAG).e(e);
			// On 403 the request is retried after a new login, request body included. Other errors
			// fall through to the null return.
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
		// Reached only after a swallowed non-403 error.
		return null;
	}

	private static class EmergencyForm{
		public long child;
		public String reason;
		public String details;
	}

	private static class SickLeaveForm{
		public long child;
		public String reason;
		public String details;
		public boolean selfCreatedAbsence;
		public Date von;
		public Date bis;
		public Long attachmentId;
	}

	private static class SickLeaveFormMultiFiles{
		public long child;
		public String reason;
		public String details;
		public boolean selfCreatedAbsence;
		public Date von;
		public Date bis;
		public List<Long> attachmentId;
	}

	private static class CloseAbsenceForm{
		public long messageId;
		public Date bis;
		public Boolean excused;
	}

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

	public boolean changeTranslationLanguage(String newLanguageLocale) throws Exception {
		HttpURLConnection connection = appConfig.createServerConnection("api/session/changeLanguagesUnderstood", sslContext, getResources());
		try {
			connection.setRequestProperty("Accept", "application/json");
			connection.setRequestProperty("Content-Type", "application/json");
			connection.setRequestMethod("POST");
			// The body is a JSON array holding the single locale string. The double-brace form
			// creates an anonymous ArrayList subclass, which Jackson still writes as a plain list.
			mapper.writeValue(connection.getOutputStream(), new ArrayList<String>() {{
				add(newLanguageLocale); // Language locale
			}});
			// The server's success flag is returned as is. ServerResponse defaults it to false, so
			// a reply without the field counts as failure.
			return mapper.readValue(connection.getInputStream(), new TypeReference<ServerResponse>() {})
					.success;
		}
		catch (Exception e){
			// This path logs without the class tag, unlike the other calls.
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
		// False here means a non-403 error, not a refusal from the server.
		return false;
	}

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

	public String getRedirectData() throws Exception {
		HttpURLConnection connection = appConfig.createServerConnection("api/session/get_redirect_data", sslContext, getResources());
		try {
			connection.setRequestProperty("Accept", "application/json");
			connection.setRequestProperty("Content-Type", "Plain/text");
			connection.setRequestMethod("GET");
			// readLine strips line breaks, so a multi-line body comes back as one joined string.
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

	@kotlin.Deprecated(message="Method moved to UserRemoteDataSource")
	public void updateBranding(){
		// A failed fetch is only logged. In that case no branding is synced and no event is
		// posted.
		Branding serverBranding = null;
		try{
			serverBranding = getBranding();
		}
		catch (Exception e){
			Timber.tag(TAG).e(e);
		}
		if(serverBranding != null){
			synchronizeBranding(serverBranding);
			// Subscribers of the bus are notified on the main thread, after the branding has been
			// synchronized.
			new Handler(Looper.getMainLooper()).post(() -> RenvevikApplication.bus.post(new BrandingUpdatedEvent()));
		}
	}

	@kotlin.Deprecated(message="Now email saved when we get profile information in UserRemoteDataSource")
	public void updateUserEmail(){
		List<Contact> contacts = new LinkedList<>();
		try{
			// If fetching the profile fails, the list stays empty and the stored "user_email" is
			// left unchanged.
			contacts.addAll(getSelf().getContacts());
		}
		catch (Exception e){
			Timber.tag(TAG).e(e);
		}
		for(Contact c : contacts){
			// Exact class match, so subclasses of ContactEmail are skipped. Only the first email
			// contact is stored.
			if(c.getClass().equals(ContactEmail.class)){
				appConfig.put("user_email", ((ContactEmail) c).getAddress());
				break;
			}
		}
	}

	/**
	 * True when the server answers with any HTTP status, error codes included. False when the host
	 * cannot be resolved or refuses the connection. False as well for any other exception, which
	 * is logged.
	 */
	public boolean testHostConnection(){
		boolean isConnected = false;
		HttpURLConnection connection = null;
		try
		{
			// The empty route addresses the server root.
			connection = appConfig.createServerConnection("", sslContext, getResources());
			int respCode =  connection.getResponseCode();
			// The status code is recorded only in the Crashlytics log and does not affect the
			// result.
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

	public Observable<List<GetMessageResult>> searchForMessages(String query, boolean notRead, boolean notConfirmed){
		// The request runs only when subscribed, and again on each new subscription.
		return Observable.fromCallable(() -> {
			List<GetMessageResult> results = new ArrayList<>();
			// The query and both flags are placed straight into the URL path as formatted.
			String route = String.format("api/message/list/ME/0/10/%s/%s/%s", query, Boolean.valueOf(notRead), Boolean.valueOf(notConfirmed));
			HttpURLConnection connection = appConfig.createServerConnection(route, sslContext, getResources());
			try {
				connection.setRequestProperty("Accept", "application/json");
				connection.setRequestProperty("Content-Type", "application/json");
				connection.setRequestMethod("GET");
				results.addAll(mapper.readValue(connection.getInputStream(), new TypeReference<List<GetMessageResult>>() {}));
			}
			catch (Exception e){
				// Unlike the other calls there is no 403 re-login here. Any error yields an empty
				// list instead of an error event.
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
	private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
		// The unchecked cast lets the compiler infer T as RuntimeException at the call site, so a
		// checked exception escapes without being declared. The return type lets callers write
		// "throw rethrow$(e)".
		throw (T) thrown;
	}


	public static class GetMessageResult {
		public Message object;
		public String feedbackGiven;
		public String relatedFeedbackGiven;
		public boolean adultCanAnswer;
		public boolean relatedAdultCanAnswer;
		public String direction;
		public String relatedDirection;
		public boolean read;
		public boolean relatedRead;
		public boolean acknowledged;
		public boolean relatedAcknowledged;
		public boolean deleted;
		public boolean relatedDeleted;
		public long messageId;
	}
	public static class AcknowledgedByPerson {
		public long id;
	}

	public static class AcknowledgedByFields {
		public AcknowledgedByPerson person;
		public Long created;
	}

	public static class GetMessageDetailsResult extends GetMessageResult {
		public List<AcknowledgedByFields> acknowledgedBy;
		public boolean reminded;
	}

	public static class GetTeacherListsResult {
		public String name;
		public Institution institution;
		public List<at.renvevik.model.List> lists;
		public CommunicationGroup commGroup;
		public int index;
	}
	public static class GetTeacherHomeworkResult {
		public String commGroupName;
		public CommunicationGroup commGroup;
		public List<HomeWork> homework;
		public Map<Long, List<GetTeacherHomeworkResultResponse>> responders;
		public Map<Long, List<Student>> nonResponders;
	}

	public static class GetTeacherHomeworkResultResponse {
		public Student student;
		public HomeWorkResponse response;
	}
	public static class TokenFields{
		public String token;
		public String platform;
		public String device_id;
	}

	private static class NormalFormMultiFiles {
		public String subject;
		public String details;
		public Long[] children;
		public Long[] commgroups;
		public Long[] institutions;
		public Long[] teachers;
		public Long[] ccs;
		public boolean acknowledgementRequested;
		public String feedbackMode;
		public List<Long> attachmentId;
		public Boolean messageForParent;
		public Boolean messageForStudent;
	}

	public static class ParentHomeworkEvent {
		public final HashMap<Long, List<HomeWork>> data;

		public ParentHomeworkEvent(HashMap<Long, List<HomeWork>> data) {
			this.data = data;
		}
	}

	public static class ParentListsEvent {
		public final HashMap<Long, List<at.renvevik.model.List>> data;

		public ParentListsEvent(HashMap<Long, List<at.renvevik.model.List>> data) {
			this.data = data;
		}
	}

	public static class TeacherHomeworkEvent {
		private List<GetTeacherHomeworkResult> data;

		public TeacherHomeworkEvent(List<GetTeacherHomeworkResult> data) {
			this.data = data;
		}

		public List<GetTeacherHomeworkResult> getData() {
			return data;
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

	public static class PrimaryRegistrationForm{
		public String email;
		public String password;
		public String firstname;
		public String lastname;
		public String registrationKey;
		public String sex;
		public boolean smsCapable;
		public String phone;
		public String language;
	}

	public static class ServerResponse{
		/**
		 * Defaults apply to fields the server omits: not successful, code 0, empty message.
		 */
		public Boolean success = false;
		public Integer errorCode = 0;
		public String errorMessage = "";
	}

	private static class ChangePasswordForm{
		public String password;
		public String newpassword;
	}

	public static class AssignChildForm{
		public String username;
		public String registrationKey;
		public String password;
	}

	public static class BrandingUpdatedEvent {

	}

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
	public static class ClassesForCreatingEventResultEvent {
		private List<CommunicationGroup> data;
		public ClassesForCreatingEventResultEvent(List<CommunicationGroup> data) {
			this.data = data;
		}

		public List<CommunicationGroup> getData() {
			return data;
		}
	}

	public static class TimeSlotUpdatedEvent {

		private List<Timeslot> timeSlots;
		private long ptdId;

		public TimeSlotUpdatedEvent(Timeslot timeSlot, long ptdId) {
			// The single-slot form wraps the value in an immutable one-element list.
			this.timeSlots = Collections.singletonList(timeSlot);
			this.ptdId = ptdId;
		}

		public TimeSlotUpdatedEvent(List<Timeslot> timeSlots, long ptdId) {
			this.timeSlots = timeSlots;
			this.ptdId = ptdId;
		}

		public List<Timeslot> getTimeSlots(){
			return timeSlots;
		}

		public long getPtdId(){
			return ptdId;
		}
	}

	public static class PTDListReceivedEvent {

		private List<PTD> ptdList;

		public PTDListReceivedEvent(List<PTD> ptdList) {
			this.ptdList = ptdList;
		}

		public List<PTD> getPtdList() {
			return ptdList;
		}
	}

	public static class MessageDetailsReceivedEvent {

		private boolean isSuccess;

		public MessageDetailsReceivedEvent(boolean isSuccess) {
			this.isSuccess = isSuccess;
		}

		public boolean isSuccess() {
			return isSuccess;
		}
	}

	public static class LinksReceivedEvent {
		private final List<LinkList> data;

		public LinksReceivedEvent(List<LinkList> linksList) {
			this.data = linksList;
		}

		public List<LinkList> getData(){
			return data;
		}
	}

	public interface ProgressIndicatorStateListener {
		void showIndicator();
		void hideIndicator();
	}

	private static class CreateCalendarEventBody {
		public long institutionId;
		public long[] commGroupIds;
		public CalendarEvent event;
		public CreateCalendarEventBody(long institutionId, long[] commGroupIds, CalendarEvent event){
			this.institutionId = institutionId;
			this.commGroupIds = commGroupIds;
			this.event = event;
		}
	}
	private static class CreateHomeworkBody {
		public long commGroupId;
		public String due;
		public String text;
		public boolean responseRequested;
		public long[] attachmentIds;
		public CreateHomeworkBody(long commGroupId, String due, String text, boolean responseRequested, long[] attachmentIds){
			this.commGroupId = commGroupId;
			this.due = due;
			this.text = text;
			this.responseRequested = responseRequested;
			this.attachmentIds = attachmentIds;
		}
	}

	private static class CalendarEvent {
		public String title;
		public boolean allDay;
		public String startDateStr;
		public String endDateStr;
		public boolean absenceDay;
		public boolean sendPush;
		public CalendarEvent(String title, boolean allDay, String startDateStr, String endDateStr, boolean absenceDay, boolean sendPush){
			this.title = title;
			this.allDay = allDay;
			this.startDateStr = startDateStr;
			this.endDateStr = endDateStr;
			this.absenceDay = absenceDay;
			this.sendPush = sendPush;
		}
	}

	public static class RespondHomeWorkResult {
		public boolean success;

		public HomeWorkResponse response;
	}

	private class LoginRequestFailedException extends Exception{
		private static final long serialVersionUID = 775325020795496697L;
	}

	private class LoginCredentialsInvalidException extends Exception{
		private static final long serialVersionUID = 8968560442227369993L;
	}
}
