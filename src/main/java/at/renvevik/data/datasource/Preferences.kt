/*
 * Keeps session and server settings in a private SharedPreferences file, and mirrors many writes
 * into the legacy AppConfiguration so both stores stay in step. During construction,
 * checkPreferencesVersion wipes the file when its stored version is missing or lower than
 * SHARED_PREFERENCES_VERSION. It then reseeds the active server index, plus a name key and a host
 * key for each Servers value. The central-instance getters read the active index and look up those
 * seeded keys, so they depend on that seeding. Most setters write with commit, which blocks until
 * saved, while unlockDeveloperMode uses apply.
 */
package at.renvevik.data.datasource

import android.content.Context
import android.content.SharedPreferences
import at.renvevik.core.AppConfiguration
import at.renvevik.domain.preferences.IPreferences
import at.renvevik.utils.Servers
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class Preferences @Inject constructor(@ApplicationContext context: Context) : IPreferences {
    private val sharedPreferences: SharedPreferences =
        context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE)

    /**
     * Setters push the same values here in the legacy key names, so code still reading
     * AppConfiguration sees current data.
     */
    @Deprecated("Remove after complete migration to new settings")
    private val oldAppConfig = AppConfiguration(context)

    /**
     * Property initializers and init blocks run in declaration order, so sharedPreferences above
     * is already set when the version check reads it.
     */
    init {
        checkPreferencesVersion()
    }

    companion object {
        const val SHARED_PREFERENCES_NAME = "SP_SCHOOL_UPDATE"
        /**
         * Raising this clears every key on the next launch of any install with a lower stored
         * version, including tokens and the profile id.
         */
        const val SHARED_PREFERENCES_VERSION = 1
        const val EMPTY_STRING = ""
        const val DEFAULT_ACTIVE_SERVER = 0

        const val KEY_SP_VERSION = "SP_VERSION"
        const val KEY_ACCESS_TOKEN = "ACCESS_TOKEN"
        const val KEY_REFRESH_TOKEN = "REFRESH_TOKEN"
        const val KEY_SESSION_COOKIES = "SESSION_COOKIES"
        const val KEY_DEVELOPER_MODE = "DEVELOPER_MODE"
        const val KEY_CURRENT_PROFILE_ID = "CURRENT_PROFILE_ID"

        /**
         * Used as prefixes with the server index appended, for example "SERVER_HOST_0" and
         * "SERVER_NAME_0".
         */
        const val KEY_SERVER_HOST = "SERVER_HOST_"
        const val KEY_SERVER_NAME = "SERVER_NAME_"
        const val KEY_CURRENT_WEB_INSTANCE = "CURRENT_WEB_INSTANCE"
        const val KEY_ACTIVE_SERVER = "ACTIVE_SERVER"
    }

    override fun clearUser() {
        println("DELETING LOCAL USER DATA PREFERENCES")
    }

    override fun unlockDeveloperMode() {
        sharedPreferences.edit().putBoolean(KEY_DEVELOPER_MODE, true).apply()
    }

    override fun getCurrentProfileId(): Long {
        // Returns -1 when no profile has been stored.
        return sharedPreferences.getLong(KEY_CURRENT_PROFILE_ID, -1)
    }

    override fun setCurrentProfileId(id: Long) {
        oldAppConfig.put("loggedin", "true")
        oldAppConfig.put("user_id", id)
        oldAppConfig.deleteTimestamps()

        sharedPreferences.edit().putLong(KEY_CURRENT_PROFILE_ID, id).commit()
    }

    override fun getUserToken(): String? {
        return sharedPreferences.getString(KEY_ACCESS_TOKEN, EMPTY_STRING)
    }

    override fun setUserToken(token: String) {
        sharedPreferences.edit().putString(KEY_ACCESS_TOKEN, token).commit()
    }

    override fun saveProfileCredentials(login: String, password: String) {
        oldAppConfig.put("username", login)
        oldAppConfig.put("password", password)
    }

    override fun getProfileCredentials(): Pair<String, String> {
        return Pair(oldAppConfig.get("username"), oldAppConfig.get("password"))
    }

    override fun saveUserId(id: Long) {
        oldAppConfig.put("user_id", id)
    }

    /**
     * The key is written unchanged to both stores, so callers choose the key name used in each.
     */
    override fun setNewConfig(key: String, value: String) {
        sharedPreferences.edit().putString(key, value).commit()
        oldAppConfig.put(key, value)
    }

    override fun getUserRefreshToken(): String? {
        return sharedPreferences.getString(KEY_REFRESH_TOKEN, "")
    }

    override fun setUserRefreshToken(token: String) {
        sharedPreferences.edit().putString(KEY_REFRESH_TOKEN, token).commit()
    }

    override fun getSessionCookies(): String {
        return sharedPreferences.getString(KEY_SESSION_COOKIES, "") ?: ""
    }

    override fun setSessionCookies(cookies: String) {
        sharedPreferences.edit().putString(KEY_SESSION_COOKIES, cookies).commit()
    }

    override fun setCurrentWebInstance(host: String) {
        oldAppConfig.setConfigurationWithUrl(host)
        oldAppConfig.put("instance_obtained", true)

        sharedPreferences.edit().putString(KEY_CURRENT_WEB_INSTANCE, host).commit()
    }

    override fun getCurrentWebInstance(): String {
        return sharedPreferences.getString(KEY_CURRENT_WEB_INSTANCE, EMPTY_STRING) ?: EMPTY_STRING
    }

    override fun setCurrentCentralInstance(serverIndex: Int) {
        // Looked up by serverIndex, so any index outside 0..3 throws
        // ArrayIndexOutOfBoundsException before anything is saved.
        val oldAppConfigServerIndex = arrayOf(1, 0, 3, 3)
        oldAppConfig.put("selected_server_config", oldAppConfigServerIndex[serverIndex])
        oldAppConfig.updateServerConfig(false)

        // Removing the web instance means that switching central servers drops the previously
        // chosen host; getCurrentWebInstance then returns its default.
        sharedPreferences.edit().putInt(KEY_ACTIVE_SERVER, serverIndex)
            .remove(KEY_CURRENT_WEB_INSTANCE).commit()
    }

    override fun getCurrentCentralInstance(): String {
        val serverIndex = sharedPreferences.getInt(KEY_ACTIVE_SERVER, DEFAULT_ACTIVE_SERVER)
        // The !! throws NullPointerException if no host was seeded for the stored index, for
        // example an index of 4 when only four servers were seeded.
        return sharedPreferences.getString("$KEY_SERVER_HOST$serverIndex", null)!!
    }

    override fun getCurrentCentralName(): String {
        val serverIndex = sharedPreferences.getInt(KEY_ACTIVE_SERVER, DEFAULT_ACTIVE_SERVER)
        return sharedPreferences.getString("$KEY_SERVER_NAME$serverIndex", null)!!
    }

    /**
     * Check if application has to reset or update all local preferences
     * Should be executed at class initialization
     */
    private fun checkPreferencesVersion() {
        // A fresh install has no version key and reads -1, so the reset and seeding always run on
        // first use.
        if (sharedPreferences.getInt(KEY_SP_VERSION, -1) < SHARED_PREFERENCES_VERSION) {
            val editor = sharedPreferences.edit()
                .clear()
                .putInt(KEY_ACTIVE_SERVER, DEFAULT_ACTIVE_SERVER)
                .putInt(KEY_SP_VERSION, SHARED_PREFERENCES_VERSION)

            // The forEachIndexed index equals each enum ordinal, which matches the ordinal that
            // UserLocalDataSource passes to setCurrentCentralInstance.
            Servers.values().forEachIndexed { index, server ->
                editor.putString("$KEY_SERVER_NAME$index", server.name)
                editor.putString("$KEY_SERVER_HOST$index", server.host)
            }

            // Uses commit so the seeded keys are saved before the constructor returns and any
            // getter runs.
            editor.commit()
        }
    }
}
