package at.renvevik.services;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import at.renvevik.RenvevikApplication;
import at.renvevik.core.AppConfiguration;
import at.renvevik.db.DB;
import at.renvevik.model.Adult;
import at.renvevik.model.CommunicationGroup;
import at.renvevik.model.Institution;
import at.renvevik.model.Language;
import at.renvevik.model.Person;
import at.renvevik.model.Student;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.HashSet;
import java.util.List;

import javax.net.ssl.SSLContext;

import timber.log.Timber;

/**
 * Blocking client for the school server's JSON API. Every call opens its own HttpURLConnection and
 * does network I/O on the calling thread, so none of these methods may run on the Android main
 * thread. Results are either returned or, for the create and editable-classes calls, posted on
 * RenvevikApplication.bus.
 */
@SuppressWarnings("WeakerAccess")
public class RenvevikService {
	private static final String TAG;
	private AppConfiguration appConfig = null;
	private ObjectMapper mapper = null;
	private DB db;
	private HashSet<String> modules;
	private HashSet<String> roles;
	private SSLContext sslContext;
	/**
	 * Set by updateUserInfo() after a successful fetch; stays null until then.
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
	 * Jackson serializes these public fields by name, so renaming a field changes the JSON key the
	 * server receives.
	 */
	@SuppressWarnings("FieldCanBeLocal")
	private static class CreateHomeworkBody {
		public long commGroupId;
		public String due;
		public String text;
		public boolean responseRequested;
		public long[] attachmentIds;

		public CreateHomeworkBody(long cgId, String due, String message, boolean isConfirmationNeeded, long[] attachmentIds) {
			commGroupId = cgId;
			this.due = due;
			text = message;
			responseRequested = isConfirmationNeeded;
			this.attachmentIds = attachmentIds;
		}
	}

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


	public static class ClassesForCreatingEventResultEvent {
		private List<CommunicationGroup> data;

		public ClassesForCreatingEventResultEvent(List<CommunicationGroup> data) {
			this.data = data;
		}

		public List<CommunicationGroup> getData() {
			return data;
		}
	}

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

	public List<Student> getStudentsOfPTOedSchools(String name) throws Exception {
		// A null or empty query returns null without contacting the server.
		if (TextUtils.isEmpty(name))
			return null;
		// The query is form-encoded as UTF-8, e.g. "Anna Maria" becomes "Anna+Maria" and "Jörg"
		// becomes "J%C3%B6rg".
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
			// Any failure other than a 403 is logged and swallowed, so the caller gets null (or
			// false) instead of an exception. A 403 followed by a successful re-login repeats the
			// whole request on a new connection. This connection is disconnected only after that
			// retry returns.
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

	private void getClassesForCreatingEvent() throws Exception {
		// The institution id is read from the configuration at call time, so it must be stored
		// before this runs.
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
		// Lambdas may capture only effectively final locals, hence the copy of result.
		final List<CommunicationGroup> fResult = result;
		// Subscribers receive the event on the main thread even though this request ran on a
		// background thread. A null result is posted when the request failed without a 403.
		new Handler(Looper.getMainLooper()).post(() -> RenvevikApplication.bus.post(new ClassesForCreatingEventResultEvent(fResult)));
	}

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
			// Missing Bundle keys default to an all-day event, an absence day and push
			// notifications on. The institution always comes from "first_institution_id", not from
			// the arguments.
			body = new CreateCalendarEventBody(appConfig.getLong("first_institution_id"),
					arguments.getLongArray("classes_ids"),
					new CalendarEvent(arguments.getString("event_title"),
							arguments.getBoolean("is_all_day_event", true),
							arguments.getString("event_start"),
							arguments.getString("event_end"),
							arguments.getBoolean("is_day_off_event", true),
							arguments.getBoolean("is_notifications_needed", true)));
			// Writing the body sends the request; the response is read only afterwards from the
			// input stream.
			mapper.writeValue(urlConnection.getOutputStream(), body);

			JsonNode rootNode = mapper.readTree(urlConnection.getInputStream());
			// A response without a "success" field makes get() return null. The resulting
			// exception is caught, and unless the code was 403 the result stays false.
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
			// A missing "class_id" is sent as 0 and a missing "is_confirmation_needed" as false.
			// The due date and text go out as given, null included.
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

	public boolean testLoggedIn() throws Exception {
		boolean result;
		HttpURLConnection urlConnection = appConfig.createServerConnection("api/session/testloggedin", sslContext,
				getResources());
		try {
			urlConnection.setRequestProperty("Accept", "application/json");
			urlConnection.setRequestProperty("Content-Type", "application/json");
			// Only an HTTP 200 counts as logged in. There is no re-login attempt here, and I/O
			// errors are rethrown rather than turned into false.
			result = urlConnection.getResponseCode() == 200;
		} catch (Exception e) {
			Timber.tag(TAG).e(e);
			throw e;
		} finally {
			urlConnection.disconnect();
		}

		return result;
	}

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

	public List<Language> getCommonLanguagesForStudentRelatives(List<Student> students) throws Exception {
		List<Language> result = null;

		// Each pass replaces result, so the list returned is the one for the last student in the
		// list. An empty students list makes no request and returns null.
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
						// After re-login the loop restarts from the first student, so earlier
						// requests are sent again.
						return getCommonLanguagesForStudentRelatives(students);
					}
				}
			} finally {
				urlConnection.disconnect();
			}
			translateLanguageNames(result);
		}

		return result;
	}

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

	@kotlin.Deprecated(message = "Logic moved to UserRemoteDataSource")
	public HashSet<String> getRoles() throws Exception {
		// Roles are fetched once and cached. A failed fetch leaves result null, so the next call
		// asks the server again.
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
	 * Forces the next getModules() call to reload from the server.
	 */
	public void clearModules() {
		modules = null;
	}

	@kotlin.Deprecated(message = "Logic moved to UserRemoteDataSource")
	public HashSet<String> getModules() throws Exception {
		// Cached like roles. clearModules() drops the cache so the next call fetches again.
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

	public void getMaxSize() throws Exception {
		HttpURLConnection urlConnection = appConfig.createServerConnection("api/attachment/maximum_file_size", sslContext, getResources());
		try {
			urlConnection.setRequestProperty("Accept", "application/json");
			urlConnection.setRequestProperty("Content-Type", "application/json");
			Long result = mapper.readValue(urlConnection.getInputStream(), Long.class);
			// The server's limit is stored in the configuration rather than returned. Callers read
			// it back from appConfig under "max_file_upload_size".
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

	public void updateUserInfo() throws Exception {
		HttpURLConnection urlConnection = appConfig.createServerConnection("api/session/user", sslContext, getResources());
		try {
			urlConnection.setRequestProperty("Accept", "application/json");
			urlConnection.setRequestProperty("Content-Type", "application/json");
			Person result = mapper.readValue(urlConnection.getInputStream(), Person.class);
			// The DB is written before personSelf is replaced, so if updatePersons throws,
			// personSelf keeps its previous value.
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

	public String translateString(String text) throws Exception {
		String result = null;
		// A null text makes URLEncoder throw before the connection is opened. That exception is
		// not caught by this method.
		HttpURLConnection urlConnection = appConfig.createServerConnection("api/translation/translate?q=" +
				URLEncoder.encode(text, "UTF-8"), sslContext, getResources());
		try {
			urlConnection.setRequestProperty("Accept", "application/json");
			urlConnection.setRequestProperty("Content-Type", "application/json");
			JsonNode resp = mapper.readTree(urlConnection.getInputStream());
			// Only the first translation is used. A response without data.translations leaves the
			// result null.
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

}
