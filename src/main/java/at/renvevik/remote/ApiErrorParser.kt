/*
 * Turns an exception into one display string: HTTP errors take the "error" field of their JSON
 * body, other exceptions take their message or toString, and connection failures become a generic
 * server error.
 */
package at.renvevik.remote

import org.json.JSONException
import org.json.JSONObject
import retrofit2.HttpException

class ApiErrorParser {
    fun getErrorFor(exception: Exception): String {
        var error = exception.localizedMessage
        if (exception is HttpException) {
            val response = exception.response()
            val message = response?.errorBody()?.string() ?: ""
            error = try {
                // An empty or non-JSON body, or one without this key, keeps the localized message.
                JSONObject(message).getString("error")
            } catch (jex : JSONException) {
                error
            }
        } else {
            error = exception.localizedMessage
            if (error == null) {
                error = exception.toString()
            }
        }
        if (error != null && error.contains("Failed to connect")) {
            // Connection failures are reported as a generic server error
            error = "Server Error"
        }
        return error!!
    }
}
