package at.renvevik.remote.requestbody

import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Sent by Jackson: username goes out as "username", platformVersion as "platform_version" and
 * apiLevel as "apiLevel"; platform defaults to "android".
 */
data class LoginRequestBody(@get:JsonProperty("username") val username: String, val password: String,
                            val platform: String? = "android",
                            @get:JsonProperty("platform_version") val platformVersion: String? = null,
                            @get:JsonProperty("apiLevel") val apiLevel: String)
