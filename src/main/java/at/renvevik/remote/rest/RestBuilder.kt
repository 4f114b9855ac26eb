package at.renvevik.remote.rest

import android.content.Context
import at.renvevik.BuildConfig
import at.renvevik.remote.dto.ServerErrorResponseDTO
import at.renvevik.remote.interceptors.NetworkConnectionInterceptor
import com.google.gson.FieldNamingPolicy
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.jakewharton.retrofit2.adapter.kotlin.coroutines.CoroutineCallAdapterFactory
import dagger.hilt.android.qualifiers.ApplicationContext
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import javax.inject.Singleton
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.jackson.JacksonConverterFactory

/**
 * Dagger Hilt Injectable: @Inject because it has an injectable constructor
 * and is accessible within the graph..
 *
 * Note that: if an injectable is referencing this class, only one instance
 * of it will be created.
 *
 * Therefore:
 * class HttpService1 @Inject constructor(private val restBuilder: RestBuilder)
 * class HttpService2 @Inject constructor(private val restBuilder: RestBuilder)
 *
 * will both reference the same instance
 */
@Singleton
class RestBuilder @Inject constructor(
    @ApplicationContext val context: Context,
) : IRestBuilder {

    companion object {

        internal const val CONTENT_TYPE_HEADER = "Content-Type"
        internal const val CONTENT_TYPE_HEADER_VALUE = "application/json"

        private const val CONNECTION_TIMEOUT: Long = 10L // 10 sec
        private const val WRITE_TIMEOUT: Long = 20L // 20sec
        private const val READ_TIMEOUT: Long = 30L // 30sec

    }

    //builder for internal use only
    private val gson: Gson by lazy {
        // Used only for server error bodies; success bodies go through Jackson instead. Underscore
        // naming maps camelCase fields to snake_case keys.
        GsonBuilder()
            .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
            .create()
    }

    /**
     * One instance is shared by every client this singleton builds.
     */
    private val errorHandlingInterceptor: ErrorHandlingInterceptor by lazy {
        ErrorHandlingInterceptor(this)
    }

    override fun build(
        baseUrl: String,
        requestBuilder: (Request.Builder) -> Unit,
        authenticator: (OkHttpClient.Builder) -> Unit,
    ): Retrofit {

        val retrofit = Retrofit.Builder()
            .addConverterFactory(JacksonConverterFactory.create())
            .addCallAdapterFactory(CoroutineCallAdapterFactory())
            .baseUrl(baseUrl)
            .client(
                getOkHttpClient(requestBuilder, authenticator)
            ).build()

        return retrofit

    }


    private fun getOkHttpClient(
        requestBuilder: ((Request.Builder) -> Unit),
        authenticator: ((OkHttpClient.Builder) -> Unit),
    ): OkHttpClient {
        val builder = OkHttpClient.Builder()
            .connectTimeout(CONNECTION_TIMEOUT, TimeUnit.SECONDS)
            .writeTimeout(WRITE_TIMEOUT, TimeUnit.SECONDS)
            .readTimeout(READ_TIMEOUT, TimeUnit.SECONDS)

        // The lambda lets requestBuilder edit every outgoing request before it is sent.
        builder
            .addInterceptor(Interceptor { chain ->
                val request = chain.request().newBuilder()
                requestBuilder.invoke(request)
                chain.proceed(request.build())
            })

        // Interceptors run in the order added. Anything the authenticator adds runs after the
        // header edits and before error handling.
        authenticator.invoke(builder)

        if (BuildConfig.ENABLE_LOGS) {
            val loggingInterceptor = HttpLoggingInterceptor()
            // BODY logs full headers and bodies. This only happens in builds with ENABLE_LOGS.
            loggingInterceptor.level = HttpLoggingInterceptor.Level.BODY
            builder.addInterceptor(loggingInterceptor)
        }
        // Added last, so errorHandlingInterceptor sees the result of NetworkConnectionInterceptor
        // and the server.
        return builder
            .addInterceptor(errorHandlingInterceptor)
            .addInterceptor(NetworkConnectionInterceptor(context))
            .build()
    }

    /*
    This function is called by the ErrorHandlingInterceptor to Parse
    a custom server side error..
     */
    internal fun parseServerErrorResponse(
        response: okhttp3.Response
    ): ServerErrorResponseDTO? {

        // string() consumes the body, so it cannot be read again. A missing body or malformed JSON
        // yields null instead of an exception.
        return try {
            gson.fromJson<ServerErrorResponseDTO>(
                response.body?.string(),
                ServerErrorResponseDTO::class.java
            )
        } catch (ex: Exception) { null }
    }
}
