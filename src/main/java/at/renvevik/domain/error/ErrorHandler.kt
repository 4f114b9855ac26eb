/*
 * Turns a thrown exception into an ErrorEntity by matching its Exceptions subtype; only the
 * network and not-found cases read localized strings, and the rest carry fixed short codes.
 */
package at.renvevik.domain.error

import android.content.Context
import android.content.res.Resources
import at.renvevik.R
import at.renvevik.data.error.exceptions.Exceptions
import at.renvevik.domain.error.entities.ErrorEntity
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject

class ErrorHandler @Inject constructor(
    @ApplicationContext context: Context,
) : IErrorHandler {

    /**
     * Lazy, so Resources are fetched from the application context only on first use.
     */
    private val resources: Resources by lazy { context.resources }

    override fun getError(tr: Throwable): ErrorEntity {
        return when (tr) {
            is Exceptions.NetworkConnectionException -> {
                ErrorEntity.NetworkConnectionError(resources.getString(R.string.no_connection_error))
            }

            is Exceptions.WrongAuthenticationTokenException -> {
                ErrorEntity.WrongAuthenticationTokenError("WT")
            }

            is Exceptions.BadRequestException -> {
                ErrorEntity.BadRequestError("BR")
            }

            is Exceptions.ForbiddenException -> {
                // Forbidden and internal server errors both become UnknownError and differ only by
                // their codes.
                ErrorEntity.UnknownError("FE")
            }

            is Exceptions.NotFoundException -> {
                // Prefers the message carried on the exception's error and falls back to the local
                // string when that message is null.
                ErrorEntity.NotFoundError(
                    tr.error.message ?: resources.getString(R.string.not_found_error)
                )
            }

            is Exceptions.InternalServerErrorException -> {
                ErrorEntity.UnknownError("ESE")
            }

            else -> {
                ErrorEntity.UnknownError("UE")
            }
        }
    }
}
