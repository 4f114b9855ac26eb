/*
 * Drives a screen that links an additional child through a registration code, as a small state
 * machine exposed through two StateFlows. verifyCode checks the code's account type and, for ADULT
 * codes, loads the student's name to move from RegistrationCode to Confirmation. assignChild then
 * submits the stored code and moves to Assigned. A failure returns to the current step with
 * loading cleared and publishes an AssignError, which the UI resets with consumeError.
 */
package at.renvevik.next.feature.user

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import at.renvevik.data.repository.UserRepository
import at.renvevik.domain.Resource
import at.renvevik.domain.error.entities.ErrorEntity
import at.renvevik.utils.RegistrationAccountType
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class AssignAdditionalChildViewModel @Inject constructor(
    private val userRepository: UserRepository
) :
    ViewModel() {
    /**
     * While a request runs, the state's loading flag is true. The child name is the student's
     * first and last name joined by a space, for example "Ana Berg".
     */
    sealed interface ScreenState {

        data class RegistrationCode(val loading: Boolean) : ScreenState
        data class Confirmation(val childName: String, val loading: Boolean) : ScreenState
        data class Assigned(val childName: String) : ScreenState

    }

    /**
     * ERROR_CODE_6 and ERROR_CODE_21 correspond to the errorCode values 6 and 21 in an
     * unsuccessful assignChild response.
     */
    enum class AssignError {
        NONE,
        INVALID_CODE,
        ERROR_CODE_6,
        ERROR_CODE_21,
        NETWORK_ERROR,
        UNHANDLED_ERROR
    }

    private val _screenState = MutableStateFlow<ScreenState>(ScreenState.RegistrationCode(false))
    val screenState: StateFlow<ScreenState> = _screenState.asStateFlow()
    /**
     * Holds one pending error at a time, and a newer failure overwrites it. Because StateFlow
     * skips equal values, the same error raised twice without consumeError in between is emitted
     * only once.
     */
    private val _errorUpdates = MutableStateFlow(AssignError.NONE)
    val errorUpdates: StateFlow<AssignError> = _errorUpdates.asStateFlow()

    /**
     * verifyCode stores the code here so assignChild can submit it later. It stays empty until
     * verifyCode has run.
     */
    private var registrationCode = ""


    fun verifyCode(code: String) {
        registrationCode = code
        _screenState.value = ScreenState.RegistrationCode(true)
        viewModelScope.launch {
            when (val response = userRepository.getRegistrationCodeType(code)) {
                is Resource.Success -> {
                    // Only ADULT codes go on to the second lookup. Any other type is reported as
                    // INVALID_CODE.
                    if (response.data.type == RegistrationAccountType.ADULT) {
                        loadRegistrationCodeData(code)
                    } else {
                        _screenState.value = ScreenState.RegistrationCode(false)
                        _errorUpdates.value = AssignError.INVALID_CODE
                    }
                }

                else -> {
                    _screenState.value = ScreenState.RegistrationCode(false)
                    // The cast assumes every non-Success response is a Resource.Error.
                    // NotFoundError is treated as an unknown code.
                    _errorUpdates.value = when ((response as Resource.Error).error) {
                        is ErrorEntity.NotFoundError -> AssignError.INVALID_CODE
                        is ErrorEntity.NetworkConnectionError -> AssignError.NETWORK_ERROR
                        else -> AssignError.UNHANDLED_ERROR
                    }
                }
            }
        }
    }

    fun assignChild() {
        // Must only be called in Confirmation state, since the cast here and in both result
        // branches throws otherwise.
        _screenState.value = (_screenState.value as ScreenState.Confirmation).copy(loading = true)
        viewModelScope.launch {
            when (val response = userRepository.assignChild(registrationCode)) {
                is Resource.Success -> {
                    if (response.data.success) {
                        _screenState.value =
                            ScreenState.Assigned(
                                (_screenState.value as ScreenState.Confirmation).childName
                            )
                    } else {
                        _screenState.value =
                            (_screenState.value as ScreenState.Confirmation).copy(loading = false)
                        _errorUpdates.value = when (response.data.errorCode) {
                            6 -> AssignError.ERROR_CODE_6
                            21 -> AssignError.ERROR_CODE_21
                            else -> AssignError.UNHANDLED_ERROR
                        }
                    }
                }

                else -> {
                    _screenState.value =
                        (_screenState.value as ScreenState.Confirmation).copy(loading = false)
                    _errorUpdates.value = when ((response as Resource.Error).error) {
                        is ErrorEntity.NetworkConnectionError -> AssignError.NETWORK_ERROR
                        else -> AssignError.UNHANDLED_ERROR
                    }
                }
            }
        }
    }

    /**
     * Call after the error has been shown, so that a later identical error is emitted again.
     */
    fun consumeError() {
        _errorUpdates.value = AssignError.NONE
    }

    /**
     * Runs inside verifyCode's coroutine. On success it shows Confirmation with loading off. On
     * failure it goes back to code entry.
     */
    private suspend fun loadRegistrationCodeData(code: String) {
        when (val response = userRepository.verifyParentRegistrationCode(code)) {
            is Resource.Success -> {
                _screenState.value = ScreenState.Confirmation(
                    "${response.data.student.firstName} ${response.data.student.lastName}",
                    false
                )
            }

            else -> {
                _screenState.value = ScreenState.RegistrationCode(false)
                _errorUpdates.value = when ((response as Resource.Error).error) {
                    is ErrorEntity.NetworkConnectionError -> AssignError.NETWORK_ERROR
                    else -> AssignError.UNHANDLED_ERROR
                }
            }
        }
    }

}
