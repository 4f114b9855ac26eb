/*
 * Defines the storage contract that concrete configurations implement and builds the server
 * settings on top of it. Server entries are mirrored between the static ServerConfig.servers list
 * and indexed keys such as server_label0 and server_hostname0, with the count under servers_size.
 * loadServerConfig reads these keys into the list, and updateServerConfig writes the list back to
 * them. setConfigurationWithUrl stores the scheme, port, host and path from one URL.
 * createServerURL reassembles them into request URLs, which createServerConnection opens with
 * timeouts, an SSL factory and headers applied. The stored selected index chooses which hostname
 * key every URL uses.
 */
package at.renvevik.core;

import android.content.res.Resources;
import android.net.Uri;
import android.text.TextUtils;

import at.renvevik.util.ServerConfig;

import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

public abstract class Configuration {


	public static final String CHARSET_UTF_8 = "UTF-8";

	/**
	 * 60 seconds in milliseconds, used as both the connect and the read timeout.
	 */
	public static final int DEFAULT_SOCKET_TIMEOUT = 60 * 1000;

	private static final String KEY_ACCEPT_LANGUAGE = "Accept-Language";
	public static final String KEY_CHARSET = "Charset";

	public static final String KEY_SERVER_LABEL = "server_label";
	public static final String KEY_SERVER_HOST_NAME = "server_hostname";
	public static final String KEY_SERVER_PORT = "server_port";
	public static final String KEY_SERVER_BASE_URL = "server_baseurl";
	public static final String KEY_SERVER_USE_SSL = "server_use_ssl";
	public static final String KEY_SOCKET_TIMEOUT = "socket_timeout";

	public static final String KEY_SERVERS_SIZE = "servers_size";
	public static final String KEY_SELECTED_SERVER_CONFIG = "selected_server_config";
	/**
	 * Holds a previous hostname of the selected server, which wipe writes back into the in-memory
	 * list.
	 */
	public static final String KEY_SAVED_OLD_SERVER = "saved_old_server";

	public static final String KEY_LAST_MES_REFRESH_CODE = "message_refresh_code";
	public static final String KEY_LAST_INFO_SHOWN_ID = "last_info_id";
	
	public static final String KEY_KEEP_FILES_DURATION = "keep_files_duration";
	public static final long CURRENT_TERMS_VERSION = 1L;
	public static final String KEY_IS_GS_DIALOG_SHOWN = "is_gs_dialog_shown";

	public static final String KEY_IS_KINDERGARTEN = "is_kindergarten";

	public static final String KEY_PROBLEM_REPORT_RECIPIENT = "problem_report_recipient";
	private static final String PROBLEM_REPORT_RECIPIENT = "office@support.example";
	
	private static final String TAG = Configuration.class.getSimpleName();

	public abstract String get(String key);
	public abstract Boolean getBoolean(String key);
	public abstract boolean getBoolean(String key, boolean def);
	public abstract Long getLong(String key);

	public abstract void put(String key, String value);
	public abstract void put(String key, Float value);
	public abstract void put(String key, Boolean value);
	public abstract void put(String key, Long value);
	public abstract void put(String key, int value);

	public abstract void delete(String key);
	public abstract void deleteTimestamps();

	public abstract String dump();
	public abstract void wipe();

	public abstract long getLong(String key, long defaultValue);

	public abstract int getInt(String key, int defaultValue);
	
	public void loadServerConfig()
	{
		// A size of 0 means no list has been stored yet, so the current in-memory list is written
		// out instead of read.
		int size = getInt(KEY_SERVERS_SIZE, 0);

		if(size == 0) {
			updateServerConfig(false);
			return;
		}

		// The list is cleared and refilled by index. With size 2 it gets entries from
		// server_label0/server_hostname0 and server_label1/server_hostname1, and any missing key
		// gives an empty string through get.
		ServerConfig.servers.clear();

		for(int i = 0; i < size; ++i) {
			ServerConfig.Server server = new ServerConfig.Server(get(KEY_SERVER_LABEL + i), get(KEY_SERVER_HOST_NAME + i));
			ServerConfig.servers.add(i, server);
		}
	}
	
	public void updateServerConfig(boolean saveOldServer)
	{
		// The selected index falls back to ServerConfig.getDefault() when none is stored.
		int selected = getInt(KEY_SELECTED_SERVER_CONFIG, ServerConfig.getDefault());

		int servers_size = ServerConfig.servers.size();
		put(KEY_SERVERS_SIZE, servers_size);

		for(int i = 0; i < ServerConfig.servers.size(); ++i) {

			// With saveOldServer true, the selected server's stored hostname wins if it is
			// nonempty. Otherwise the unindexed server_hostname key is used, and only if that is
			// also empty, the list's host. Example: with selected 1, an empty server_hostname1 and
			// server_hostname holding H, the result is server_hostname1 = H.
			if(i == selected  && saveOldServer) {
				if (get(KEY_SERVER_HOST_NAME + i).isEmpty()) {
					if (get(KEY_SERVER_HOST_NAME).isEmpty()) {
						put(KEY_SERVER_HOST_NAME + i, ServerConfig.servers.get(i).getHost());
					} else {
						put(KEY_SERVER_HOST_NAME + i, get(KEY_SERVER_HOST_NAME));
					}
				}

				// Records the list's host rather than the stored one, so this value can differ
				// from server_hostname at the same index.
				put(KEY_SAVED_OLD_SERVER, ServerConfig.servers.get(i).getHost());
			}
			else {
				// Every unselected server, and the selected one when saveOldServer is false, is
				// overwritten with the list's host.
				put(KEY_SERVER_HOST_NAME + i, ServerConfig.servers.get(i).getHost());
			}

			put(KEY_SERVER_LABEL + i, ServerConfig.servers.get(i).getLabel());
		}

		// The base URL is left as stored when preserving the old server, so a path set by
		// setConfigurationWithUrl survives an app update.
		if(!saveOldServer) {
			put(KEY_SERVER_BASE_URL, ServerConfig.getServerBaseUrl());
		}

		put(KEY_SERVER_USE_SSL, ServerConfig.isServerUsingSSL());
		put(KEY_SOCKET_TIMEOUT, DEFAULT_SOCKET_TIMEOUT);

		put(KEY_PROBLEM_REPORT_RECIPIENT, PROBLEM_REPORT_RECIPIENT);
	}
	public void setConfigurationWithUrl(String urlString)
	{
		Uri uri = Uri.parse(urlString);

		// true when the scheme has the substring "s" (like in https or wss)
		String scheme = uri.getScheme();
		// Any scheme containing "s" enables SSL: "https" and "wss" give true, while "http" or a
		// missing scheme give false.
		put(KEY_SERVER_USE_SSL, scheme != null && scheme.contains("s"));

		int port = uri.getPort();

		// getPort returns -1 when the URL has no explicit port, and deleting the key makes
		// createServerURL leave the port out.
		if(port != -1) {
			put(KEY_SERVER_PORT, String.valueOf(port));
		}
		else {
			delete(KEY_SERVER_PORT);
		}

		String host = uri.getHost();
		int unselected = getInt(KEY_SELECTED_SERVER_CONFIG, ServerConfig.getDefault());
		// The selected index's previous hostname is saved before the URL's host overwrites it.
		put(KEY_SAVED_OLD_SERVER, get(KEY_SERVER_HOST_NAME + unselected));
		put(KEY_SERVER_HOST_NAME + unselected, host);

		String path = uri.getPath();

		// handle path not being null
		if(path != null) {

			// remove leading and trailing slashes from the path returned by uri
			path = StringUtils.strip(path, "/");

			put(KEY_SERVER_BASE_URL, path);
		}
		else {
			put(KEY_SERVER_BASE_URL, "");
		}
	}
	
	private String createServerURL(String filePath, String baseUrl)
	{
		String port = get(KEY_SERVER_PORT);

		// isEmpty covers both null and "", so a missing port key leads to no ":port" part.
		if(TextUtils.isEmpty(port)){
			port = "";
		}
		else {
			port = ":" + port;
		}

		int unselected = getInt(KEY_SELECTED_SERVER_CONFIG, ServerConfig.getDefault());

		String url =
			"http" + (getBoolean(Configuration.KEY_SERVER_USE_SSL, true) ? "s" : "") + "://" +
			get(KEY_SERVER_HOST_NAME + unselected)  + port + baseUrl + "/" + filePath;

		Timber.tag(TAG).i("createServerURL: url = " + url);

		return url;
	}

	public String createServerURL(String filePath)
	{
		String baseUrl = get(Configuration.KEY_SERVER_BASE_URL);
		// With one argument, isNoneBlank is true only for non-null text that is not all
		// whitespace. A blank base URL therefore adds no path, and "api" becomes "/api".
		if (!StringUtils.isNoneBlank(baseUrl)) {
			baseUrl = "";
		} else {
			baseUrl = "/" + baseUrl;
		}
		return createServerURL(filePath, baseUrl);
	}

	public HttpURLConnection createServerConnection(String filePath, SSLContext sslContext, Resources resources) throws Exception
	{
		return createServerConnection(filePath, null, sslContext, resources);
	}

	public HttpURLConnection createServerConnection(String filePath, String baseUrl, SSLContext sslContext, Resources resources) throws Exception
	{
		URL url;

		// A null baseUrl means the stored base URL is used. A non-null one is inserted verbatim,
		// so it must either start with its own slash or be empty.
		if(baseUrl == null){
			url = new URL(createServerURL(filePath));
		}
		else {
			url = new URL(createServerURL(filePath, baseUrl));
		}

		return createServerConnectionWithUrl(sslContext, resources, url);
	}

	public HttpURLConnection createServerConnectionWithUrl(SSLContext sslContext, Resources resources, URL url) throws Exception
	{
		// openConnection does not contact the server yet, so the settings below take effect before
		// the caller connects.
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();

		// Only HTTPS connections use sslContext, so it may be null for plain HTTP URLs but not for
		// HTTPS ones.
		if(connection instanceof HttpsURLConnection){
			SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();
			((HttpsURLConnection) connection).setSSLSocketFactory(sslSocketFactory);
		}

		// Both timeouts use the stored socket_timeout in milliseconds, which updateServerConfig
		// sets to DEFAULT_SOCKET_TIMEOUT.
		connection.setConnectTimeout(getInt(KEY_SOCKET_TIMEOUT, DEFAULT_SOCKET_TIMEOUT));
		connection.setReadTimeout(getInt(KEY_SOCKET_TIMEOUT, DEFAULT_SOCKET_TIMEOUT));
		connection.setUseCaches(false);
		// Redirect responses are returned to the caller instead of being followed automatically.
		connection.setInstanceFollowRedirects(false);
		connection.setRequestProperty(Configuration.KEY_CHARSET, CHARSET_UTF_8);
		// Sends only the language code of the resources' locale, such as "de", without a region.
		connection.setRequestProperty(KEY_ACCEPT_LANGUAGE, resources.getConfiguration().locale.getLanguage());

		return connection;
	}
}
