/*
 * Talks to the central server whose base URL comes from `sp.currentCentralInstance` plus "/api/".
 * It obtains OAuth tokens, either as the client or with a user's login and password, and saves the
 * access token in `sp.userToken`. The instance lookups send that token as a Bearer header, so a
 * successful authenticate call has to come first. Each lookup writes the web instance URL it finds
 * into `sp.currentWebInstance`. Every call runs inside `safeApiCall` and returns a `Result`.
 */
package at.renvevik.remote.datasource.central

import at.renvevik.data.Result
import at.renvevik.domain.preferences.*
import at.renvevik.extensions.safeApiCall
import at.renvevik.remote.datasource.BaseSchoolUpdateDataSource
import at.renvevik.remote.responsebody.AuthenticateResponseBody
import at.renvevik.remote.responsebody.WebInstanceForRegistrationResponseBody
import at.renvevik.remote.responsebody.WebInstanceResponseBody
import at.renvevik.remote.rest.IRestBuilder
import at.renvevik.utils.RegistrationAccountType
import javax.inject.Inject
import org.apache.commons.net.util.Base64
import retrofit2.Response
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path

class CentralRemoteDataSource @Inject constructor(
    apiBuilder: IRestBuilder,
    sp: IPreferences
) : BaseSchoolUpdateDataSource<CentralRemoteDataSource.API>(
    apiBuilder = apiBuilder,
    sp = sp
), ICentralRemoteDataSource {

    /**
     * Read on every access, so a change to `currentCentralInstance` affects the next call. For
     * example, a stored value "central" gives "central/api/".
     */
    override val hostUrl: String
        get() = "${sp.currentCentralInstance}/api/"

    /**
     * The Basic header carries `ANDROID_SECRET_KEY` Base64-encoded, and `trim` strips any line
     * separator the encoder adds. The token is saved only when both the body and `accessToken` are
     * non-null. A null body then fails `requireNotNull` inside `safeApiCall`.
     */
    override suspend fun authenticateAsClient(): Result<AuthenticateResponseBody> = safeApiCall {
        val response = api.authenticateAsClient(
            authorization = "Basic ${Base64().encode(ANDROID_SECRET_KEY.toByteArray()).toString(charset = Charsets.UTF_8).trim()}",
            grantType = "client_credentials"
        )
        response.body()?.accessToken?.let { sp.userToken = it }
        Result.Success(requireNotNull(response.body()))
    }

    /**
     * Uses the same client Basic header as `authenticateAsClient`, but with the "password" grant
     * plus the user's form fields. The saved token replaces any client token.
     */
    override suspend fun authenticateAsUser(
        login: String,
        password: String
    ): Result<AuthenticateResponseBody> = safeApiCall {
        val response = api.authenticateAsUser(
            authorization = "Basic ${Base64().encode(ANDROID_SECRET_KEY.toByteArray()).toString(charset = Charsets.UTF_8).trim()}",
            grantType = "password",
            username = login,
            password = password
        )
        response.body()?.accessToken?.let { sp.userToken = it }
        Result.Success(requireNotNull(response.body()))
    }

    /**
     * Only the first returned instance is kept. An empty `instances` list makes `first()` throw.
     */
    override suspend fun getWebInstanceForLoginOrEmail(credentials: String): Result<Unit> =
        safeApiCall {
            val response = api.getInstanceURLForLoginOrEmail(
                authorization = "Bearer ${sp.userToken}",
                credentials = credentials
            )
            response.body()?.let { sp.currentWebInstance = it.instances.first().url }
            Result.Success(Unit)
        }

    /**
     * Same as the login/email lookup, but the server identifies the person from the Bearer token
     * alone.
     */
    override suspend fun getWebInstanceForUser(): Result<Unit> =
        safeApiCall {
            val response = api.getInstanceURLForUser(
                authorization = "Bearer ${sp.userToken}"
            )
            response.body()?.let { sp.currentWebInstance = it.instances.first().url }
            Result.Success(Unit)
        }

    /**
     * Stores the registration's instance URL as a side effect and returns its account type. A
     * missing body or type fails `requireNotNull`.
     */
    override suspend fun getUserTypeByRegistrationCode(code: String): Result<RegistrationAccountType> =
        safeApiCall {
            val response = api.getInstanceFromRegistrationCode(
                authorization = "Bearer ${sp.userToken}",
                code = code
            )
            response.body()?.let { sp.currentWebInstance = it.instance.url }
            Result.Success(requireNotNull(response.body()?.type))
        }

    override val apiInterface: Class<API> get() = API::class.java

    /**
     * Paths are relative to `hostUrl`. Both token endpoints POST form-encoded fields to the same
     * "oauth/token" path.
     */
    interface API {

        @FormUrlEncoded
        @POST("oauth/token")
        suspend fun authenticateAsClient(
            @Header("Authorization") authorization: String,
            @Field(FIELD_GRANT_TYPE) grantType: String
        ): Response<AuthenticateResponseBody>

        @FormUrlEncoded
        @POST("oauth/token")
        suspend fun authenticateAsUser(
            @Header("Authorization") authorization: String,
            @Field(FIELD_GRANT_TYPE) grantType: String,
            @Field("username") username: String,
            @Field("password") password: String
        ): Response<AuthenticateResponseBody>

        @GET("person/{credentials}")
        suspend fun getInstanceURLForLoginOrEmail(
            @Header("Authorization") authorization: String,
            @Path("credentials") credentials: String
        ): Response<WebInstanceResponseBody>

        @GET("person")
        suspend fun getInstanceURLForUser(
            @Header("Authorization") authorization: String
        ): Response<WebInstanceResponseBody>

        @GET("registrations/{code}")
        suspend fun getInstanceFromRegistrationCode(
            @Header("Authorization") authorization: String,
            @Path("code") code: String
        ): Response<WebInstanceForRegistrationResponseBody>
    }

    companion object {
        /**
         * Shared by both token requests, so the form field name stays the same.
         */
        const val FIELD_GRANT_TYPE = "grant_type"
        const val ANDROID_SECRET_KEY = "YOUR_CLIENT_ID:YOUR_CLIENT_SECRET"
    }
}
