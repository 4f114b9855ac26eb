/*
 * Defines the network failures as IOException subclasses; the ones for error status codes share an
 * open base that carries the server's error body, so callers can catch them all together.
 */
package at.renvevik.data.error.exceptions

import at.renvevik.remote.dto.ErrorResponseDTO
import java.io.IOException

object Exceptions {
    open class NetworkRequestException(val error: ErrorResponseDTO) : IOException()
    class BadRequestException(error: ErrorResponseDTO) : NetworkRequestException(error)
    class ForbiddenException(error: ErrorResponseDTO) : NetworkRequestException(error)
    class NotFoundException(error: ErrorResponseDTO) : NetworkRequestException(error)
    class WrongAuthenticationTokenException(error: ErrorResponseDTO) : NetworkRequestException(error)
    class InternalServerErrorException(error: ErrorResponseDTO) : NetworkRequestException(error)
    /**
     * Unlike the classes above, these two carry no error body.
     */
    class NoResponseContentException : IOException()
    class NetworkConnectionException : IOException()
}
