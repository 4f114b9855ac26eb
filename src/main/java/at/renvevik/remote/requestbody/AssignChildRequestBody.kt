/*
 * Carries a registration key with username and password as one request body.
 */
package at.renvevik.remote.requestbody

data class AssignChildRequestBody(
    val registrationKey: String,
    val username: String,
    val password: String
)
