package at.renvevik.data.error.core

import at.renvevik.data.error.exceptions.Exceptions
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import javax.inject.Inject

/**
 * Turns a failed request's HTTP status into the exception type the error handler and the UI check
 * for, and a failed connection into NetworkConnectionException; anything else is returned as is.
 */
class BaseExceptionConverter @Inject constructor() : IExceptionConverter {
    override fun getException(e: Exception): Exception = when (e) {
        is UnknownHostException, is ConnectException, is SocketTimeoutException ->
            Exceptions.NetworkConnectionException()
        is Exceptions.NetworkRequestException -> when (e.error.status) {
            400 -> Exceptions.BadRequestException(e.error)
            401 -> Exceptions.WrongAuthenticationTokenException(e.error)
            403 -> Exceptions.ForbiddenException(e.error)
            404 -> Exceptions.NotFoundException(e.error)
            in 500..599 -> Exceptions.InternalServerErrorException(e.error)
            else -> e
        }
        else -> e
    }
}
