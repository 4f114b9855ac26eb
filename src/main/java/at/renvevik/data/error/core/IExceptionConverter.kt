/*
 * Contract for converting a caught exception into another exception.
 */
package at.renvevik.data.error.core

interface IExceptionConverter {
    fun getException(e: Exception): Exception
}
