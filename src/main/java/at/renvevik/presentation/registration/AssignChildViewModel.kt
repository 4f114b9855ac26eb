/*
 * Runs the assign-child request and, when the server accepts it, signs the user in at once with
 * the same credentials. Each step reports through its own LiveData. assignChild strips the input
 * and calls assignChildUseCase through executeUseCase inside viewModelScope. It chains
 * loginUseCase only after a successful assignment. Observers of assignChildData see loading,
 * success or error, and signInData receives whatever the login use case returns.
 */
package at.renvevik.presentation.registration

import androidx.lifecycle.LiveData
import androidx.lifecycle.viewModelScope

import at.renvevik.domain.Resource
import at.renvevik.domain.error.entities.ErrorEntity
import at.renvevik.domain.usecase.registration.AssignChildUseCase
import at.renvevik.domain.usecase.welcome.LoginUseCase
import at.renvevik.presentation.core.BaseViewModel
import at.renvevik.presentation.core.EventLiveData

import javax.inject.Inject

import kotlinx.coroutines.launch

class AssignChildViewModel @Inject constructor(private val assignChildUseCase: AssignChildUseCase, private val loginUseCase: LoginUseCase) : BaseViewModel() {

    private val _assignChildData = EventLiveData<Resource<Unit>>()
    private val _signInData = EventLiveData<Resource<Unit>>()

    /**
     * These are read-only views of the private fields, so only this ViewModel can post values.
     */
    val assignChildData: LiveData<Resource<Unit>> get() = _assignChildData
    val signInData: LiveData<Resource<Unit>> get() = _signInData

    fun assignChild(code: String, username: String?, password: String?) {
        // Removes every space, not just the outer ones: "a b " becomes "ab".
        val parsedUsername = username?.replace(" ", "")
        val parsedPassword = password?.replace(" ", "")
        // Returns without posting anything when either value is null or empty after stripping, so
        // observers get no error for blank input.
        if (parsedUsername.isNullOrEmpty() || parsedPassword.isNullOrEmpty()) {
            return
        }

        viewModelScope.launch {
            executeUseCase(
                useCase = assignChildUseCase,
                params = AssignChildUseCase.AssignChildParams(
                    code = code,
                    username = parsedUsername,
                    password = parsedPassword
                ),
                onResult = { result ->
                    when (result) {
                        is Resource.Success -> {
                            // A Success only means the call completed; the data's success flag
                            // decides whether the assignment took place.
                            if (result.data.success) {
                                _assignChildData.postValue(Resource.Success(Unit))
                                // Login runs only after success has been posted, and it uses the
                                // stripped credentials.
                                executeUseCase(
                                    loginUseCase,
                                    LoginUseCase.LoginParams(parsedUsername, parsedPassword),
                                    onResult = { signInData -> _signInData.postValue(signInData) })
                            } else {
                                // The server's errorCode is turned into its string form and
                                // wrapped as a BadRequestError.
                                _assignChildData.postValue(Resource.Error(ErrorEntity.BadRequestError(result.data.errorCode.toString())))
                            }
                        }
                        is Resource.Loading -> _assignChildData.postValue(result)
                        is Resource.Error -> _assignChildData.postValue(result)
                    }
                }
            )
        }
    }
}
