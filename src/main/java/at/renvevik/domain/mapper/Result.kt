package at.renvevik.domain.mapper

import at.renvevik.data.Result
import at.renvevik.domain.Resource
import at.renvevik.domain.error.IErrorHandler

/**
 * Success data passes through unchanged; an error becomes an ErrorEntity.
 */
fun <R : Any> Result<R>.toResource(
    errorHandler: IErrorHandler,
): Resource<R> =
    when (this) {
        is Result.Success -> Resource.Success(data)
        is Result.Error -> Resource.Error(errorHandler.getError(exception))
    }

/**
 * dataMapper runs only on success. Inlining lets it suspend or return non-locally.
 */
inline fun <R : Any, T : Any> Result<R>.toResource(
    errorHandler: IErrorHandler,
    dataMapper: (R) -> T,
): Resource<T> =
    when (this) {
        is Result.Success -> Resource.Success(dataMapper(data))
        is Result.Error -> Resource.Error(errorHandler.getError(exception))
    }

/**
 * The same mapping called as a plain function: a Success's data is passed on unchecked, so T must
 * be its type; an Error may go to a Resource of any type.
 */
@Suppress("UNCHECKED_CAST")
@JvmName("toResourceOf")
fun <T : Any> toResource(result: Result<*>, errorHandler: IErrorHandler): Resource<T> =
    when (result) {
        is Result.Success<*> -> Resource.Success(result.data as T)
        is Result.Error -> Resource.Error(errorHandler.getError(result.exception))
    }
