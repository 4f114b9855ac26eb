/*
 * Holds a token reply whose snake_case keys map to camelCase properties under both Jackson and
 * Gson, so either library can read it.
 */
package at.renvevik.remote.responsebody

import com.fasterxml.jackson.annotation.JsonProperty
import com.google.gson.annotations.SerializedName

/**
 * refreshToken alone is nullable, so a reply without a refresh token can still be held.
 */
data class AuthenticateResponseBody(
    @JsonProperty("access_token")
    @SerializedName("access_token")
    val accessToken: String,
    @JsonProperty("refresh_token")
    @SerializedName("refresh_token")
    val refreshToken: String?,
    @JsonProperty("token_type")
    @SerializedName("token_type")
    val tokenType: String,
    @JsonProperty("expires_in")
    @SerializedName("expires_in")
    val expiresInt: Int,
    @JsonProperty("scope")
    @SerializedName("scope")
    val scope: String
)
