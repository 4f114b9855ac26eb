/*
 * Loads a user's recommendation link list and marks single links as opened through a Retrofit API
 * whose base is the current web instance plus "/api/", sending the stored session cookies as the
 * Cookie header. Both methods run inside safeApiCall and wrap their outcome in Result. When the
 * first list request throws NetworkRequestException, loadRecommendationList logs in again with the
 * stored profile credentials, saves the new cookies to preferences and retries once with them.
 */
package at.renvevik.remote.datasource.education

import android.os.Build
import at.renvevik.data.Result
import at.renvevik.data.error.exceptions.Exceptions
import at.renvevik.domain.entity.RecommendationEntity
import at.renvevik.domain.mapper.toRecommendationEntities
import at.renvevik.domain.preferences.IPreferences
import at.renvevik.extensions.safeApiCall
import at.renvevik.remote.datasource.BaseSchoolUpdateDataSource
import at.renvevik.remote.requestbody.LoginRequestBody
import at.renvevik.remote.responsebody.RecommendationsResponseBody
import at.renvevik.remote.rest.IRestBuilder
import javax.inject.Inject
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.PUT
import retrofit2.http.Path

class EducationRemoteDataSource @Inject constructor(
    apiBuilder: IRestBuilder, sp: IPreferences
) : BaseSchoolUpdateDataSource<EducationRemoteDataSource.API>(apiBuilder, sp), IEducationRemoteDataSource {

    override val hostUrl: String get() {
        return sp.getCurrentWebInstance() + "/api/"
    }

    override val apiInterface: Class<API> get() {
        return API::class.java
    }

    override suspend fun loadRecommendationList(): Result<List<RecommendationEntity>> {
        return safeApiCall {
            try {

                // The first attempt uses whatever cookies were last saved.
                val response = api.loadRecommendationList(sessionCookies = sp.getSessionCookies())
                return@safeApiCall Result.Success(
                    RecommendationsResponseBody(response.body()!!).toRecommendationEntities()
                )

            } catch (ex: Exceptions.NetworkRequestException) {
                // Log in again and retry the request with the fresh session cookies
                val email = sp.getProfileCredentials().first
                val password = sp.getProfileCredentials().second
                // The third argument is null, and the device API level is sent as text next to a
                // fixed string literal.
                val requestBody = LoginRequestBody(
                    email, password, null, "799326270-v5.3.0", Build.VERSION.SDK_INT.toString()
                )

                try {
                    val loginResponse =
                        authenticationAPI.login("Bearer ${sp.getUserToken()}", requestBody)

                    // joinToString uses ", ", so cookies "a=1" and "b=2" are stored as "a=1, b=2"
                    // for later calls such as markLinkAsOpened.
                    sp.setSessionCookies(
                        loginResponse.headers().values("Set-Cookie").joinToString()
                    )

                    // The retry takes its cookies straight from the login response instead of
                    // reading preferences again.
                    val response = api.loadRecommendationList(
                        sessionCookies = loginResponse.headers().values("Set-Cookie")
                            .joinToString(),
                    )
                    return@safeApiCall Result.Success(
                        RecommendationsResponseBody(response.body()!!).toRecommendationEntities()
                    )
                } catch (e: Exception) {
                    // A failed login or retry comes back as Result.Error, and no further attempt
                    // is made.
                    return@safeApiCall Result.Error(e)
                }
            }
        }
    }

    override suspend fun markLinkAsOpened(linkId: Long): Result<Unit> {
        return safeApiCall {
            // There is no re-login path here, and the response is ignored, so any call that does
            // not throw counts as success.
            api.markLinkAsOpened(
                sessionCookies = sp.getSessionCookies(),
                linkId = linkId
            )

            Result.Success(Unit)
        }
    }

    /**
     * Each path is relative to hostUrl, and every call needs the Cookie header.
     */
    interface API {
        @GET("linklist/getAll")
        suspend fun loadRecommendationList(
            @Header("Cookie") sessionCookies: String,
        ): Response<List<RecommendationsResponseBody.RecommendationList>>

        @PUT("linklist/openedLink/{linkId}")
        suspend fun markLinkAsOpened(
            @Header("Cookie") sessionCookies: String,
            @Path("linkId") linkId: Long
        ): Response<Unit>
    }
}
