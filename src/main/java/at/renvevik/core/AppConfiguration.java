/*
 * Stores app settings in one private SharedPreferences file and implements the typed get/put
 * contract of Configuration on top of it. Getters return a fixed fallback when a key is absent or,
 * for most types, when it holds a value of another type. The put methods write asynchronously,
 * while delete and wipe write synchronously. Construction checks the installed version code and,
 * after an install or update, writes the server list through updateServerConfig(true). wipe clears
 * everything except a handful of values, including the device id from getDeviceId, and then
 * rewrites the server settings.
 */
package at.renvevik.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import at.renvevik.util.ServerConfig;

import java.util.Map;
import java.util.UUID;

import timber.log.Timber;

public class AppConfiguration extends Configuration
{

    private static final String TAG = AppConfiguration.class.getSimpleName();
    private static final String PREFS_NAME = "Renvevik";
    /**
     * Holds the last seen package version code, which isUpdated compares against to detect a first
     * run or an update.
     */
    private static final String KEY_CODE_VERSION = "version_code";

    private final SharedPreferences sharedPreferences;
    /**
     * Kept so that isUpdated can look up this app's own package info.
     */
    private final Context context;

    public static final String KEY_DEVICE_ID = "";
    public static final String KEY_INSTANCE_OBTAINED = "instance_obtained";
    public static final String KEY_REDIRECT_WEB_INSTANCE_URL = "redirect_web_instance_url";
    public static final String KEY_REDIRECT_WEB_INSTANCE_DATA = "redirect_web_instance_data";
    public static final String KEY_REDIRECT_DATA_PASS = "redirect_data_pass";
    public static final String KEY_REDIRECT_DATA_USERNAME = "redirect_data_username";
    public static final String KEY_SERVER_SYNC_LAST_TIMESTAMP_PREFIX = "sync_last_server_timestamp_";
    public static final String KEY_USER_ID = "user_id";
    public static final String KEY_USER_EMAIL = "user_email";
    public static final String KEY_IS_WELCOME_OVERLAY_SHOWN = "is_welcome_overlay_shown";
    public static final String KEY_IS_DEVELOPER = "is_developer";
    public static final String KEY_LOGGED_IN = "loggedin";
    public static final String KEY_SHORTCUT_BADGER_COUNT = "shortcut_badger_count";

    /**
     * The preferences must be assigned before isUpdated runs, because it reads and writes them. On
     * a first run the stored code is 0, so any nonzero version code counts as updated and the
     * server list is written while the stored selected host is kept.
     */
    public AppConfiguration(Context context) {     
        this.sharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        this.context = context;

        if(isUpdated()) {
        	updateServerConfig(true);
        }
    }

    public String get(String key)
    {
        // Absent keys and keys holding a non-String both yield the empty string, so callers cannot
        // tell a stored empty value from a missing entry.
        String result = "";
        try {
            if(sharedPreferences.contains(key)) {
                result = sharedPreferences.getString(key, "");
            }            
        } catch (ClassCastException e) {
            Timber.tag(TAG).e(e);
        }

        return result;
    }

    public Boolean getBoolean(String key)
    {
        // Missing or non-boolean values read as false, so the boxed Boolean returned is never
        // null.
        boolean result = false;
        try {
            if(sharedPreferences.contains(key)) {
                result = sharedPreferences.getBoolean(key, false);
            }
        } catch (ClassCastException e) {
        	Timber.tag(TAG).e(e);
        }

        return result;
    }

    public boolean getBoolean(String key, boolean defValue)
    {
        boolean result = defValue;
        try {
            if(sharedPreferences.contains(key)) {
                result = sharedPreferences.getBoolean(key, defValue);
            }
        } catch (ClassCastException e) {
        	Timber.tag(TAG).e(e);
        }

        return result;
    }

    public Long getLong(String key)
    {
        // -1 marks a missing or non-long value, so a stored -1 looks the same as absence.
        long result = -1L;
        try {
            if(sharedPreferences.contains(key)) {
                result = sharedPreferences.getLong(key, -1L);
            }
        } catch (ClassCastException e) {
        	Timber.tag(TAG).e(e);
        }

        return result;
    }

    public long getLong(String key, long defaultValue)
    {
        long result = defaultValue;
        try {
            if(sharedPreferences.contains(key)) {
                result = sharedPreferences.getLong(key, defaultValue);
            }
        } catch (ClassCastException e) {
        	Timber.tag(TAG).e(e);
        }

        return result;
    }

    /**
     * Unlike the other getters, this one has no ClassCastException catch, so a key holding a
     * non-int value throws to the caller.
     */
    public int getInt(String key, int defaultValue)
    {
        int result = defaultValue;

        if(sharedPreferences.contains(key)) {
            result = sharedPreferences.getInt(key, defaultValue);
        }

        return result;
    }

    public void put(String key, String value)
    {
        // apply() updates the in-memory map at once and writes to disk in the background, so a
        // following get sees the new value immediately.
        sharedPreferences.edit().putString(key, value).apply();
    }

    public void put(String key, Float value)
    {
        sharedPreferences.edit().putFloat(key, value).apply();
    }

    public void put(String key, Boolean value)
    {
        sharedPreferences.edit().putBoolean(key, value).apply();
    }

    public void put(String key, Long value)
    {
        sharedPreferences.edit().putLong(key, value).apply();
    }

    public void put(String key, int value)
    {
        sharedPreferences.edit().putInt(key, value).apply();
    }

    public void delete(String key)
    {
        // commit() writes synchronously on the calling thread, unlike the apply() used by the put
        // methods.
        sharedPreferences.edit().remove(key).commit();
    }

    public void deleteTimestamps()
    {
        // Each space-separated token becomes one key suffix. The literal prefix equals
        // KEY_SERVER_SYNC_LAST_TIMESTAMP_PREFIX, so 15 keys such as
        // "sync_last_server_timestamp_ms" are removed, and timestamp keys with other suffixes
        // stay.
        String[] data = "m ms me mse mes s sm se sme sem e em es ems esm".split(" ");

        for(String dat : data)
        {
            delete("sync_last_server_timestamp_" + dat);
        }
    }

    /**
     * Lists every entry except "password", the redirect password, any key containing
     * "server_label", and any containing "server_hostname" other than exactly
     * "server_hostname1". The && binds tighter than ||, so "server_hostname0" is skipped and
     * "server_hostname1" is kept.
     */
    public String dump()
    {
        StringBuilder result = new StringBuilder();

        if (sharedPreferences.getAll() == null) {
            return result.toString();
        }

        for (Object o : sharedPreferences.getAll().entrySet()) {
            Map.Entry entry = (Map.Entry) o;

            if (((String) entry.getKey()).equals("password") ||
                    ((String) entry.getKey()).equals(KEY_REDIRECT_DATA_PASS) ||
                    ((String) entry.getKey()).contains("server_label") ||
                    ((String) entry.getKey()).contains("server_hostname") && !((String) entry.getKey()).equals("server_hostname1")) {
                continue;
            }

            // Values of any stored type are printed through toString, so a Long 42 under key k
            // appears as "   k: 42".
            Object value = entry.getValue();
            result.append("   ")
                    .append((String) entry.getKey())
                    .append(": ")
                    .append(value == null ? "(null)" : value.toString())
                    .append("\n");
        }

        return result.toString();
    }

    /**
     * The values kept across the reset must be read before the clear below erases them. If no
     * device id exists yet, getDeviceId first generates and saves one, and the id is then re-put
     * after the clear.
     */
    public void wipe()
    {
        // keep these values across the reset
        Boolean isWelcomeOverlayShown = getBoolean(AppConfiguration.KEY_IS_WELCOME_OVERLAY_SHOWN);
        Boolean isDeveloperConfig = getBoolean(AppConfiguration.KEY_IS_DEVELOPER);
        String deviceId = getDeviceId();
        int selectedServer = getInt(AppConfiguration.KEY_SELECTED_SERVER_CONFIG, ServerConfig.getDefault());
        String savedOldServer = get(KEY_SAVED_OLD_SERVER);

        int messageRefreshCode = getInt(AppConfiguration.KEY_LAST_MES_REFRESH_CODE, 0);

        // commit() makes the clear finish before the re-puts below, which go through apply().
        sharedPreferences.edit().clear().commit();

        // Changes the in-memory server list, not the preferences. The updateServerConfig(false)
        // call at the end then writes this host into the selected index's hostname key, or "" when
        // no old server was saved.
        ServerConfig.servers.get(selectedServer).setHost(savedOldServer);

        put(AppConfiguration.KEY_IS_WELCOME_OVERLAY_SHOWN, isWelcomeOverlayShown);
        put(AppConfiguration.KEY_IS_DEVELOPER, isDeveloperConfig);
        // Restoring the id keeps the installation id the same across a wipe.
        put(AppConfiguration.KEY_DEVICE_ID, deviceId);

        put(AppConfiguration.KEY_SELECTED_SERVER_CONFIG, selectedServer);
        put(AppConfiguration.KEY_LAST_MES_REFRESH_CODE, messageRefreshCode);

        // Rewrites every server label and hostname from ServerConfig.servers, plus the base URL,
        // SSL flag, timeout and report recipient, since the clear removed them.
        updateServerConfig(false);
    }

    /**
     * Returns device id (aka. installation id) for this application
     * @return device id
     */
    public String getDeviceId() {
        String id = get(AppConfiguration.KEY_DEVICE_ID);
        // isBlank also treats a whitespace-only stored id as missing. The first call stores a
        // random UUID, and later calls return that same string.
        if(id.isBlank()) {
            id = UUID.randomUUID().toString();
            put(AppConfiguration.KEY_DEVICE_ID, id);
        }
        return id;
    }

    private boolean isUpdated()
    {
        try {
            // Looks up this app's own package with no flags. A NameNotFoundException is logged and
            // treated as not updated.
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            int versionCode = pInfo.versionCode;
            // Any difference counts, so a downgrade also returns true. The new code is stored at
            // once, so the next construction returns false.
            if(versionCode != getInt(KEY_CODE_VERSION, 0)) {
                put(KEY_CODE_VERSION, versionCode);
                return true;
            }

        } catch (PackageManager.NameNotFoundException e) {
            Timber.tag(TAG).e(e);
        }

        return false;
    }
}
