package at.renvevik.remote.requestbody

import com.google.gson.annotations.SerializedName

/**
 * Only platformVersion is renamed, to "platform_version"; platform defaults to "android".
 */
data class LoginRequestBody(val username: String, val password: String,
                            val platform: String = "android",
                            @SerializedName("platform_version") val platformVersion: String,
                            val apiLevel: String)
