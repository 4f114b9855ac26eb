/*
 * Drives an account-deletion screen, from requesting or resending a confirmation code to
 * submitting the deletion. Typing a code toggles whether the delete button is enabled. Each action
 * launches its use case in viewModelScope, and the result callback writes a Resource into a state
 * flow the UI observes. Request and resend share one flow, so whichever result arrives last
 * replaces the other. Both result flows start as null before any attempt.
 */
package at.renvevik.next.feature.user.delete

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import at.renvevik.domain.Resource
import at.renvevik.domain.usecase.core.EmptyParams
import at.renvevik.domain.usecase.settings.DeleteUserUseCase
import at.renvevik.domain.usecase.settings.RequestDeletingCodeUseCase
import at.renvevik.domain.usecase.settings.ResendDeletingCodeUseCase
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class DeleteUserViewModel @Inject constructor(
    private val requestCodeUseCase: RequestDeletingCodeUseCase,
    private val resendDeletingCodeUseCase: ResendDeletingCodeUseCase,
    private val deleteUserUseCase: DeleteUserUseCase,
) : ViewModel() {

    private val _deleteButtonState = MutableStateFlow(false)
    val deleteButtonState: StateFlow<Boolean> = _deleteButtonState.asStateFlow()

    private val _requestCodeData = MutableStateFlow<Resource<Unit>?>(null)
    val requestCodeData: StateFlow<Resource<Unit>?> = _requestCodeData.asStateFlow()

    private val _deleteUserData = MutableStateFlow<Resource<Unit>?>(null)
    val deleteUserData: StateFlow<Resource<Unit>?> = _deleteUserData.asStateFlow()

    fun onCodeChanged(code: String) {

        // Only exactly five characters enable the button, so "1234" and "123456" both disable it,
        // and the characters themselves are not checked.
        if (code.length == 5) {
            _deleteButtonState.value = true
        } else {
            _deleteButtonState.value = false
        }

    }

    fun onRequestCodeClick() {
        viewModelScope.launch {
            requestCodeUseCase.execute(EmptyParams()) {
                _requestCodeData.value = it
            }
        }
    }

    fun onDeleteAccountClick(code: String) {
        viewModelScope.launch {
            // The code is passed as given, and the length rule from onCodeChanged is not checked
            // again here.
            deleteUserUseCase.execute(DeleteUserUseCase.DeleteUserParams(code)) {
                _deleteUserData.value = it
            }
        }
    }

    fun onResendCodeClick() {
        viewModelScope.launch {
            resendDeletingCodeUseCase.execute(EmptyParams()) {
                _requestCodeData.value = it
            }
        }
    }
}
