package at.renvevik.domain

import at.renvevik.domain.error.entities.ErrorEntity

/**
 * A generic class that contains data and status about loading this data.
 */
sealed class Resource<out T : Any> {
    data class Success<out T : Any>(val data: T) : Resource<T>()
    /**
     * Error and Loading use Nothing, so covariance lets them stand in for any Resource<T>.
     */
    data class Error(val error: ErrorEntity) : Resource<Nothing>()
    object Loading : Resource<Nothing>()

    override fun toString(): String {
        return when (this) {
            is Success<*> -> "Success[data=$data]"
            is Error -> "Error[exception=$error]"
            is Loading -> "Loading"
        }
    }
}
