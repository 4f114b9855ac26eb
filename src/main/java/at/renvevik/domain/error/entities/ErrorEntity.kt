/*
 * Sealed base whose subclasses only pass a message string up; the deleting-user error classes also
 * extend it, so an exhaustive when must cover them too.
 */
package at.renvevik.domain.error.entities

sealed class ErrorEntity(val msg: String) {

    class EmptyDataError(msg: String) : ErrorEntity(msg)

    class NotFoundError(msg: String) : ErrorEntity(msg)

    class NetworkConnectionError(msg: String) : ErrorEntity(msg)

    class WrongAuthenticationTokenError(msg: String) : ErrorEntity(msg)

    class BadRequestError(msg: String) : ErrorEntity(msg)

    class UnknownError(msg: String) : ErrorEntity(msg)
}
