package at.renvevik.domain.preferences

import kotlin.Pair

/**
 * Read-only properties expose the stored session and server state, and the set functions change
 * it. Every getter returns a non-null String or Long, so an unset entry must yield some default
 * rather than null. The central server is chosen by index, while currentCentralInstance and
 * currentCentralName give back its url and name.
 */
interface IPreferences {
    /**
     * Returns the current user api token
     */
    val userToken: String
    /**
     * Returns the current user api refresh token
     */
    val userRefreshToken: String
    /**
     * Returns the current user's untis session cookies
     */
    val sessionCookies: String
    /**
     * Gets the current profile's id
     */
    val currentProfileId: Long
    /**
     * Returns the name of the current central server
     */
    val currentCentralName: String
    /**
     * Returns the url of the selected central instance
     */
    val currentCentralInstance: String
    /**
     * Returns the url of the selected web instance
     */
    val currentWebInstance: String
    /**
     * Saves the new user id
     */
    @Deprecated("Remove after completing new login for main activity")
     fun saveUserId(id: Long)


    /**
     * Save the username and password of the current profile
     */
    @Deprecated("Remove after completing new login for main activity")
    fun saveProfileCredentials(login: String, password: String)

    /**
     * Gets the stored username and password
     *
     * @return Pair<Username, Password>
     */
    @Deprecated("Remove after completing new login for main activity")
    fun getProfileCredentials(): Pair<String, String>

    /**
     * Sets the config entry [key] to a new value
     */
     fun setNewConfig(key: String, value: String)

    /**
     * Unlocks the developer mode
     */
    fun unlockDeveloperMode()

    /**
     * Sets the token
     */
    fun setUserToken(token: String)

    /**
     * Sets the refresh token
     */
    fun setUserRefreshToken(token: String)

    /**
     * Logs out the current user
     */
    fun clearUser()

    /**
     * Updates the selected web server instance
     *
     * @param host The new host url
     */
    fun setCurrentWebInstance(host: String)

    /**
     * Updates the selected untis api server instance
     *
     * @param serverIndex The index of the new server instance to use
     */
    fun setCurrentCentralInstance(serverIndex: Int)

    /**
     * Sets the current cookie string
     */
    fun setSessionCookies(cookies: String)

    /**
     * Sets the current id of the profile which is logged in
     * @param id The id of the profile
     */
    fun setCurrentProfileId(id: Long)
}
