/*
 * Talks to the user-account REST endpoints through Retrofit. It covers login, password reset,
 * profile with roles and modules, registration codes, child assignment, contact data, account
 * deletion and institution settings. Each public method runs its calls through the inherited api
 * inside safeApiCall and wraps the parsed body in Result.Success. State is shared through sp:
 * login and loginByRedirect store the response's Set-Cookie values in sp.sessionCookies, and most
 * other calls send that string as their Cookie header, so one of the logins has to run before
 * them. assignChild(code) and getContactData can log in again with the stored credentials and
 * retry once.
 */
package at.renvevik.remote.datasource.user

import android.os.Build

import at.renvevik.data.Result
import at.renvevik.data.error.exceptions.Exceptions
import at.renvevik.domain.entity.ResetPasswordResultEntity
import at.renvevik.domain.mapper.toProfileEntity
import at.renvevik.domain.preferences.*
import at.renvevik.extensions.safeApiCall
import at.renvevik.remote.datasource.BaseSchoolUpdateDataSource
import at.renvevik.remote.dto.ConfigurationDTO
import at.renvevik.remote.dto.RegistrationCodeWithTypeDTO
import at.renvevik.remote.requestbody.AssignChildRequestBody
import at.renvevik.remote.requestbody.LoginRequestBody
import at.renvevik.remote.responsebody.BasicResponseBody
import at.renvevik.remote.responsebody.ContactDataResponseBody
import at.renvevik.remote.responsebody.DeleteUserResponseBody
import at.renvevik.remote.responsebody.GetSelfResponseBody
import at.renvevik.remote.responsebody.RegistrationCodeResponseBody
import at.renvevik.remote.responsebody.ResetPasswordResponseBody
import at.renvevik.remote.rest.IRestBuilder
import at.renvevik.utils.Module
import at.renvevik.utils.UserRole

import javax.inject.Inject

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path

/**
 * Only sets the base URL and the Retrofit interface; the base class uses these two overrides to
 * provide api.
 */
class UserRemoteDataSource @Inject constructor(
    apiBuilder: IRestBuilder,
    sp: IPreferences
) : BaseSchoolUpdateDataSource<UserRemoteDataSource.API>(apiBuilder, sp) {
    /**
     * Read on every access, so a change to sp.currentWebInstance applies to later requests; an
     * instance value v gives the base "v/api/".
     */
    override val hostUrl: String
        get() = "${sp.currentWebInstance}/api/"

    override val apiInterface: Class<API>
        get() = API::class.java

    /**
     * Every endpoint path is relative to hostUrl. The calls that need a session take the cookie
     * string as an explicit Cookie header parameter.
     */
    interface API {
        @GET("session/requestPasswordReset/{credentials}")
        suspend fun resetPassword(@Path("credentials") credentials: String): Response<ResetPasswordResponseBody>

        @POST("session/login")
        suspend fun login(@Header("Authorization") authorization: String, @Body loginRequestBody: LoginRequestBody): Response<Unit>

        /**
         * The caller-built body carries its own media type, and the Content-Type header is passed
         * alongside it. Accept defaults to JSON.
         */
        @POST("session/login_by_redirect")
        suspend fun loginByRedirect(
            @Header("Content-Type") contentType: String,
            @Body body: RequestBody,
            @Header("Accept") accept: String = "application/json"
        ): Response<Unit>

        @GET("session/user")
        suspend fun getSelf(@Header("Cookie") sessionCookies: String): Response<GetSelfResponseBody>

        @GET("session/roles")
        suspend fun getRoles(@Header("Cookie") sessionCookies: String): Response<List<UserRole>>

        @GET("session/modules")
        suspend fun getModules(@Header("Cookie") sessionCookies: String): Response<List<Module>>

        @GET("registration_code/parent/{code}")
        suspend fun verifyParentRegistrationCode(@Path("code") code: String): Response<RegistrationCodeResponseBody>

        @GET("registration_code/type/{code}")
        suspend fun getRegistrationCodeType(@Path("code") code: String): Response<RegistrationCodeWithTypeDTO>

        /**
         * This overload sends the code and the child's credentials in a PUT body without a session
         * cookie. The POST overload below sends the code in the path and uses the current session.
         */
        @PUT("person/assignChild")
        suspend fun assignChild(@Body assignChildRequestBody: AssignChildRequestBody): Response<BasicResponseBody>

        @POST("person/assignChild/{code}")
        suspend fun assignChild(
            @Header("Cookie") sessionCookies: String,
            @Path(value = "code") code: String
        ): Response<BasicResponseBody>

        @GET("contact/contacts")
        suspend fun getContactData(@Header("Cookie") sessionCookies: String): Response<ContactDataResponseBody>

        @POST("person/editContacts")
        suspend fun editContactData(
            @Header("Cookie") sessionCookies: String,
            @Body body: ContactDataResponseBody
        ): Response<BasicResponseBody>

        @PUT("person/init_delete_person")
        suspend fun requestDeletingCode(@Header("Cookie") sessionCookies: String): Response<DeleteUserResponseBody>

        @PUT("person/delete_person_resend")
        suspend fun resendDeletingCode(@Header("Cookie") sessionCookies: String): Response<DeleteUserResponseBody>

        @DELETE("person/delete_person/{code}")
        suspend fun deleteUser(
            @Path("code") code: String,
            @Header("Cookie") sessionCookies: String,
        ): Response<DeleteUserResponseBody>

        @GET("institution/get_configs")
        suspend fun getInstitutionConfig(
            @Header("Cookie") sessionCookies: String
        ): Response<List<ConfigurationDTO>>
    }

    /**
     * Both fields come from the same body. A response without a body makes the !! throw
     * NullPointerException inside safeApiCall instead of returning a result.
     */
    suspend fun resetPassword(credentials: String) = safeApiCall {
        val response = api.resetPassword(credentials)
        Result.Success(
            ResetPasswordResultEntity(
                response.body()!!.success,
                response.body()!!.errorCode
            )
        )
    }

    suspend fun login(login: String, password: String) = safeApiCall {
        // The platform literal appears in three places in this class and must stay the same in all
        // of them. apiLevel is the API level as a decimal string, such as "34".
        val loginPayload = LoginRequestBody(
            username = login,
            password = password,
            platform = "799326270-v5.3.0",
            apiLevel = Build.VERSION.SDK_INT.toString()
        )
        // Cookies are stored even if the response is an error status, because only the headers are
        // read. Two headers "a=1" and "b=2" become "a=1, b=2" with joinToString's default
        // separator.
        api.login("Bearer ${sp.userToken}", loginPayload).also {
            sp.sessionCookies = it.headers().values("Set-Cookie").joinToString()
        }
        // The login yields no data; its only effect is the cookie string saved in sp.
        Result.Success(Unit)
    }

    suspend fun loginByRedirect(data: String) = safeApiCall {
        // The raw string is sent unchanged as a text/plain body.
        val tokenRequestBody = data.toRequestBody("text/plain".toMediaTypeOrNull())
        api.loginByRedirect("text/plain", tokenRequestBody).also {
            sp.sessionCookies = it.headers().values("Set-Cookie").joinToString()
        }
        Result.Success(Unit)
    }

    suspend fun getSelf() = safeApiCall {
        // The three requests run one after another with the same cookie string. The roles and
        // modules bodies may be null, and both are passed on to toProfileEntity that way.
        val me = api.getSelf(sp.sessionCookies)
        val roles = api.getRoles(sp.sessionCookies).body()
        val modules = api.getModules(sp.sessionCookies).body()?.toMutableList()

        // Students don't get the PTD module
        if (roles != null && roles.contains(UserRole.STUDENT) && modules != null)
            // Only the first occurrence is removed. For example, roles [STUDENT] with modules
            // [PTD, M] gives [M], while a null roles or modules list skips the filter.
            modules.remove(Module.PTD)

        Result.Success(me.body()!!.toProfileEntity(roles, modules))
    }

    suspend fun verifyRegistrationCode(code: String) = safeApiCall {
        Result.Success(api.verifyParentRegistrationCode(code).body()!!)
    }

    suspend fun getRegistrationCodeType(code: String) = safeApiCall {
        Result.Success(api.getRegistrationCodeType(code).body()!!)
    }

    suspend fun assignChild(code: String, username: String, password: String) = safeApiCall {
        Result.Success(api.assignChild(AssignChildRequestBody(
            code,
            username,
            password
        )).body()!!)
    }

    /**
     * A 403 leads to one relogin and retry. Any other NetworkRequestException status is rethrown
     * to safeApiCall.
     */
    suspend fun assignChild(code: String) = safeApiCall {
        try {
            Result.Success(api.assignChild(sp.sessionCookies, code).body()!!)
        }
        catch (e:Exceptions.NetworkRequestException){
            // Session expired: log in again and retry once
            if(e.error.status == 403){
                // Uses the username and password pair saved in sp.profileCredentials rather than
                // arguments from the caller.
                val loginPayload = LoginRequestBody(
                    username = sp.profileCredentials.first,
                    password = sp.profileCredentials.second,
                    platform = "799326270-v5.3.0",
                    apiLevel = Build.VERSION.SDK_INT.toString()
                )
                try {
                    // The new cookies must be written before the retry on the next line, because
                    // the retry reads sp.sessionCookies again.
                    authenticationAPI.login("Bearer ${sp.userToken}", loginPayload).also {
                        sp.sessionCookies = it.headers().values("Set-Cookie").joinToString()
                    }
                    Result.Success(api.assignChild(sp.sessionCookies, code).body()!!)
                }
                catch (e:Exception){
                    // A failure during the relogin or the retry is returned as Result.Error
                    // instead of being thrown.
                    Result.Error(e)
                }
            } else throw e
        }
    }

    suspend fun requestDeletingCode() = safeApiCall {
        // A missing body gives -1 instead of an exception; the two deletion calls below do the
        // same.
        Result.Success(api.requestDeletingCode(sp.sessionCookies).body()?.responseCode ?: -1)
    }

    suspend fun resendDeletingCode() = safeApiCall {
        Result.Success(api.resendDeletingCode(sp.sessionCookies).body()?.responseCode ?: -1)
    }

    suspend fun deleteUser(code: String) = safeApiCall {
        // The code goes in the path and the current session in the Cookie header.
        Result.Success(api.deleteUser(code, sp.sessionCookies).body()?.responseCode ?: -1)
    }

    suspend fun getInstituteConfiguration() = safeApiCall {
        Result.Success(api.getInstitutionConfig(sp.sessionCookies).body()!!)
    }

    suspend fun getContactData() = safeApiCall {
        // Unlike assignChild(code), this method retries after any NetworkRequestException,
        // whatever its status.
        try {
            Result.Success(api.getContactData(sp.sessionCookies).body()!!)
        }
        catch (e:Exceptions.NetworkRequestException){
            // Log in again and retry once
            val loginPayload = LoginRequestBody(
                username = sp.profileCredentials.first,
                password = sp.profileCredentials.second,
                platform = "799326270-v5.3.0",
                apiLevel = Build.VERSION.SDK_INT.toString()
            )
            try {
                // Same relogin as in assignChild(code): it saves the new cookies, then repeats the
                // request once, and any failure from here becomes Result.Error.
                authenticationAPI.login("Bearer ${sp.userToken}", loginPayload).also {
                    sp.sessionCookies = it.headers().values("Set-Cookie").joinToString()
                }
                Result.Success(api.getContactData(sp.sessionCookies).body()!!)
            }
            catch (e:Exception){
                Result.Error(e)
            }
        }
    }

    suspend fun editContactData(newContactData: ContactDataResponseBody) = safeApiCall {
        // The whole ContactDataResponseBody is sent as the request body, so the type read by
        // getContactData is also the type written back.
        Result.Success(api.editContactData(sp.sessionCookies, newContactData).body()!!)
    }
}
