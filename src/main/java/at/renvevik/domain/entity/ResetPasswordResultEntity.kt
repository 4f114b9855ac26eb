/*
 * Result of a password reset: a success flag with an optional numeric error code.
 */
package at.renvevik.domain.entity

data class ResetPasswordResultEntity(val success: Boolean, val errorCode: Int?)
