/*
 * Contract for turning any Throwable into a domain ErrorEntity.
 */
package at.renvevik.domain.error

import at.renvevik.domain.error.entities.ErrorEntity

interface IErrorHandler {
    fun getError(tr: Throwable): ErrorEntity
}
