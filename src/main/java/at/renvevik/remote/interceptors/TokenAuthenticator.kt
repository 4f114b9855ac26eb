/*
 * Plugs into OkHttp's challenge handling, which runs when a response asks for credentials;
 * authenticate answers every such response with null, so OkHttp does not retry.
 */
package at.renvevik.remote.interceptors

import at.renvevik.domain.preferences.IPreferences
import at.renvevik.remote.datasource.user.UserRemoteDataSource
import kotlinx.coroutines.runBlocking
import okhttp3.Authenticator
import okhttp3.Request
import okhttp3.Response
import okhttp3.Route

class TokenAuthenticator(
    private val sp: IPreferences,
    private val tokenApi: UserRemoteDataSource.API,
) : Authenticator {

    override fun authenticate(route: Route?, response: Response): Request? {
        // runBlocking holds the calling OkHttp thread until the block yields its Request or null.
        return runBlocking {
            // Returning null tells OkHttp not to retry the request
                null
        }
    }
}
