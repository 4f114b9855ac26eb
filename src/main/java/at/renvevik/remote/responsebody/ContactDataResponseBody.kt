/*
 * Maps a reply holding an email and a phone, both non-null.
 */
package at.renvevik.remote.responsebody

import com.fasterxml.jackson.annotation.JsonProperty

data class ContactDataResponseBody(
    @JsonProperty("email")
    val email: String,
    @JsonProperty("phone")
    val phone: String)
