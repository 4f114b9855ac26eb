package at.renvevik.remote.requestbody

import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Sent by Jackson: platformId goes out as "username", platformVersion as "platform_version" and
 * os as "apiLevel"; platform defaults to "android".
 */
data class LoginRequestBody(@get:JsonProperty("username") val platformId: String, val password: String,
                            val platform: String? = "android",
                            @get:JsonProperty("platform_version") val platformVersion: String? = null,
                            @get:JsonProperty("apiLevel") val os: String)
