/*
 * Installed in an OkHttp chain, it checks connectivity on every call. It either throws before the
 * request is sent or passes the request on unchanged.
 */
package at.renvevik.remote.interceptors

import android.content.Context
import android.net.ConnectivityManager
import android.os.Build
import at.renvevik.data.error.exceptions.Exceptions
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Fails a request with NetworkConnectionException before it is sent when the device has no active
 * network.
 */
class NetworkConnectionInterceptor(context: Context) : Interceptor {
    private val connectivityManager =
        context.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    override fun intercept(chain: Interceptor.Chain): Response {
        if (!isConnected()) throw Exceptions.NetworkConnectionException()
        return chain.proceed(chain.request())
    }

    /**
     * From API 23 any active network counts; older versions ask the deprecated NetworkInfo, where
     * a missing one counts as not connected.
     */
    @Suppress("DEPRECATION")
    private fun isConnected(): Boolean =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) connectivityManager.activeNetwork != null
        else connectivityManager.activeNetworkInfo?.isConnected == true
}
