package at.renvevik.domain.preferences

import kotlin.Pair

/**
 * The get functions expose the stored session and server state, and the set functions change
 * it. Every getter returns a non-null String or Long, so an unset entry must yield some default
 * rather than null. The central server is chosen by index, while currentCentralInstance and
 * currentCentralName give back its url and name.
 */
interface IPreferences {
    /**
     * Returns the current user api token
     */
    fun getUserToken(): String?
    /**
     * Returns the current user api refresh token
     */
    fun getUserRefreshToken(): String?
    /**
     * Returns the current user's untis session cookies
     */
    fun getSessionCookies(): String
    /**
     * Gets the current profile's id
     */
    fun getCurrentProfileId(): Long
    /**
     * Returns the name of the current central server
     */
    fun getCurrentCentralName(): String
    /**
     * Returns the url of the selected central instance
     */
    fun getCurrentCentralInstance(): String
    /**
     * Returns the url of the selected web instance
     */
    fun getCurrentWebInstance(): String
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

/**
 * Property-style access to the getters and setters above, as the remote data sources use it.
 */
var IPreferences.userToken: String?
    get() = getUserToken()
    set(value) = setUserToken(value.orEmpty())

var IPreferences.sessionCookies: String
    get() = getSessionCookies()
    set(value) = setSessionCookies(value)

var IPreferences.currentWebInstance: String
    get() = getCurrentWebInstance()
    set(value) = setCurrentWebInstance(value)

val IPreferences.currentCentralInstance: String get() = getCurrentCentralInstance()

val IPreferences.profileCredentials: Pair<String, String> get() = getProfileCredentials()
