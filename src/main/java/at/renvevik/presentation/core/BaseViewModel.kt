/*
 * A base view model that runs progressive use cases and sorts their results. Network failures are
 * posted to an event stream and also passed to the caller. Authentication token failures go only
 * to a second stream. All other results reach the caller's callback.
 */
package at.renvevik.presentation.core

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import at.renvevik.domain.Resource
import at.renvevik.domain.error.entities.ErrorEntity
import at.renvevik.domain.usecase.core.EmptyParams
import at.renvevik.domain.usecase.core.NoProgressModel
import at.renvevik.domain.usecase.core.ProgressiveUseCase

open class BaseViewModel : ViewModel() {
    private val _noInternetConnectionLiveData =
        EventLiveData<Resource.Error>()
    val noInternetConnectionLiveData: LiveData<Resource.Error>
        get() = _noInternetConnectionLiveData
    private val _wrongTokenLiveData = EventLiveData<Resource<Unit>>()
    val wrongTokenLiveData: LiveData<Resource<Unit>>
        get() = _wrongTokenLiveData

    /**
     * Progress updates go straight to onProgress. Each result is checked for an error type before
     * deciding whether onResult is called.
     */
    suspend fun <R : Any, PR : NoProgressModel, P : EmptyParams> executeUseCase(
        useCase: ProgressiveUseCase<P, PR, R>,
        params: P,
        onProgress: suspend (PR) -> Unit = {},
        onResult: suspend (Resource<R>) -> Unit = {},
    ) {
        useCase.execute(params, onProgress) { resource ->
            if (resource is Resource.Error) {
                when (resource.error) {
                    is ErrorEntity.NetworkConnectionError -> {
                        // postValue lets this branch run off the main thread, because the value is
                        // delivered to observers later.
                        _noInternetConnectionLiveData.postValue(resource)
                        onResult(resource)
                    }
                    is ErrorEntity.WrongAuthenticationTokenError -> {
                        // Here onResult is never called, so the caller is not told about token
                        // errors; only observers of wrongTokenLiveData see them.
                        _wrongTokenLiveData.postValue(resource)
                    }
                    else -> {
                        onResult(resource)
                    }
                }
            } else {
                onResult(resource)
            }
        }
    }
}
