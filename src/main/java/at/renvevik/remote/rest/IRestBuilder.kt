package at.renvevik.remote.rest

import okhttp3.OkHttpClient
import retrofit2.Retrofit

interface IRestBuilder {

    /**
     * headers runs on every request; authenticator runs once per client.
     */
    fun build(
        hostUrl: String,
        headers: (okhttp3.Request.Builder) -> Unit,
        authenticator: (OkHttpClient.Builder) -> Unit = {},
    ): Retrofit
}
