/*
 * Base for remote sources that build an API client for a subclass's interface, host and headers.
 * The api getter caches one instance and compares the stored host with hostUrl on every access, so
 * a host change yields a fresh client. The authentication API is built once, lazily, from the
 * stored web instance with empty callbacks.
 */
package at.renvevik.remote.common

import at.renvevik.domain.preferences.IPreferences
import at.renvevik.remote.datasource.user.UserRemoteDataSource
import at.renvevik.remote.rest.IRestBuilder

abstract class BaseRemoteApiDataSource<T>(
    val apiBuilder: IRestBuilder,
    private val sp: IPreferences
) : BaseRemoteDataSource() {

    companion object {
        const val NO_CONTENT_CODE = 204
    }

    private var currentApi: T? = null
    private var currentHostUrl: String? = null

    // Rebuilt whenever the host changes, otherwise the cached instance is reused
    val api: T
        get() {
            // Example: the client was cached for host A and hostUrl now returns B, so a new client
            // is built and B is recorded.
            val isNewApiRequired =
                currentHostUrl != hostUrl || currentApi == null
            currentApi = if (isNewApiRequired) {
                createApi()
            } else {
                currentApi ?: createApi()
            }
            currentHostUrl = hostUrl
            return currentApi!!
        }

    /**
     * Built only on first use, so later changes to the current web instance are not picked up.
     */
    protected val authenticationAPI: UserRemoteDataSource.API by lazy {
       apiBuilder
            .build(
                "${sp.getCurrentWebInstance()}/api/",
                { },
                { })
            .create(UserRemoteDataSource.API::class.java)
    }

    private fun createApi(): T =
        apiBuilder.build(
            hostUrl = hostUrl,
            headers = {
                headersMap.forEach { entry ->
                    it.addHeader(entry.key, entry.value)
                }
            }
        )
            .create(apiInterface)

    private fun createTokenApi(): UserRemoteDataSource.API =
        apiBuilder.build(
            hostUrl = hostUrl,
            headers = {
                headersMap.forEach { entry ->
                    it.addHeader(entry.key, entry.value)
                }
            }
        ).create(UserRemoteDataSource.API::class.java)

    protected abstract val hostUrl: String

    protected abstract val headersMap: Map<String, String>

    protected abstract val apiInterface : Class<T>

}
