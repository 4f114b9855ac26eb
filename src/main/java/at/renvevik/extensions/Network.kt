/*
 * Runs a suspending call and returns its Result; any thrown Exception is printed, then wrapped as
 * Result.Error through the converter.
 */
package at.renvevik.extensions

import at.renvevik.data.Result
import at.renvevik.data.error.core.BaseExceptionConverter
import at.renvevik.data.error.core.IExceptionConverter

suspend fun <T> safeApiCall(converter: IExceptionConverter = BaseExceptionConverter(), call: suspend () -> Result<T>): Result<T> {
    return try {
        call()
    } catch (e: Exception) {
        e.printStackTrace()
        Result.Error(converter.getException(e))
    }
}
