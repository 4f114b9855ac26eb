/*
 * Groups the errors for deleting a user; each nested class extends ErrorEntity rather than this
 * class and carries only a message.
 */
package at.renvevik.domain.error.entities

sealed class DeletingUserErrorEntity {

    class DeletingCodeNotFoundError(msg: String) : ErrorEntity(msg)

    class ExpiredDeletingCodeError(msg: String) : ErrorEntity(msg)

    class DeletingCodeAlreadyExistsError(msg: String) : ErrorEntity(msg)

    class DeletingCodeEmailLimitError(msg: String) : ErrorEntity(msg)

    class UserHasNoEmailError(msg: String) : ErrorEntity(msg)

    class DeletingUserUnhandledError(msg: String) : ErrorEntity(msg)
}
