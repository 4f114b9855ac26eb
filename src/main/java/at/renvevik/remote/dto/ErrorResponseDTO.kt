/*
 * Holds a numeric status and an optional message describing an error response.
 */
package at.renvevik.remote.dto

data class ErrorResponseDTO(
    val status: Int,
    val message: String?
)
