/*
 * Runs a password reset for the UI: resetPassword launches a coroutine in viewModelScope that
 * passes the credentials to ResetPasswordUseCase through the inherited executeUseCase, and each
 * Resource handed to the callback is posted to a private EventLiveData that observers read through
 * resetPasswordData.
 */
package at.renvevik.presentation.welcome

import androidx.lifecycle.LiveData
import androidx.lifecycle.viewModelScope

import at.renvevik.domain.Resource
import at.renvevik.domain.entity.ResetPasswordResultEntity
import at.renvevik.domain.usecase.welcome.ResetPasswordUseCase
import at.renvevik.presentation.core.BaseViewModel
import at.renvevik.presentation.core.EventLiveData

import javax.inject.Inject

import kotlinx.coroutines.launch

class ResetPasswordViewModel @Inject constructor(
    private val resetPasswordUseCase: ResetPasswordUseCase
) : BaseViewModel() {

    private val _resetPasswordData = EventLiveData<Resource<ResetPasswordResultEntity>>()
    /**
     * Typed as plain LiveData so that observers can read results but cannot post values of their
     * own.
     */
    val resetPasswordData: LiveData<Resource<ResetPasswordResultEntity>> get() = _resetPasswordData

    fun resetPassword(credentials: String) {
        viewModelScope.launch {
            executeUseCase(
                resetPasswordUseCase,
                ResetPasswordUseCase.ResetPasswordParams(credentials)
            ) {
                _resetPasswordData.postValue(it)
            }
        }
    }
}
