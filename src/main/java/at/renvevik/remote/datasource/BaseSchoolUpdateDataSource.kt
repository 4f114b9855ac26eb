/*
 * Adds an always-empty header map to the API base and exposes the current profile id from
 * preferences as the user id.
 */
package at.renvevik.remote.datasource

import at.renvevik.domain.preferences.IPreferences
import at.renvevik.remote.common.BaseRemoteApiDataSource
import at.renvevik.remote.rest.IRestBuilder

abstract class BaseSchoolUpdateDataSource<T>(
    apiBuilder: IRestBuilder,
    val sp: IPreferences
) : BaseRemoteApiDataSource<T>(apiBuilder, sp) {

    companion object {
        const val AUTHORIZATION_HEADER = "Authorization"
        const val AUTHORIZATION_BEARER = "Bearer"
        const val AUTHORIZATION_BASIC = "Basic"
    }

    /**
     * A new empty map on every get, so createApi adds no headers.
     */
    override val headersMap: Map<String, String>
        get() = mutableMapOf()

    /**
     * Read again on every access, so a profile switch is seen at once.
     */
    protected val userId: Long
        get() = sp.getCurrentProfileId()
}
