package at.renvevik.remote.dto

/**
 * Error body of a failed request, read by Gson; only its message is used.
 */
data class ServerErrorResponseDTO(
    val message: String?
)
