/*
 * Loads the user's current email and phone from the remote source, lets the screen edit them, and
 * submits the changes. Reading uiStateFlow for the first time starts the load. The screen then
 * sees Loading, then InProgress while editing, and finally Success or an Error with a code. The
 * original and new values are shared between the load, the edit methods and the save.
 */
package at.renvevik.next.feature.settings

import android.util.Patterns
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import at.renvevik.data.Result
import at.renvevik.remote.datasource.user.UserRemoteDataSource
import at.renvevik.remote.responsebody.ContactDataResponseBody
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class EditContactDataViewModel
@Inject
constructor(
  private val userRemoteDataSource: UserRemoteDataSource,
) : ViewModel() {
  sealed interface UiState {
    data object Loading : UiState

    data object Success : UiState

    data class InProgress(
      val email: String,
      val phone: String,
      val isSavingAvailable: Boolean,
    ) : UiState

    data class Error(val code: Int) : UiState
  }

  private val _uiStateFlow: MutableStateFlow<UiState> by lazy { MutableStateFlow(UiState.Loading) }

  // The first access starts loading the current contact data.
  val uiStateFlow: StateFlow<UiState> by lazy {
    loadInitialData()
    _uiStateFlow.asStateFlow()
  }

  // Stay empty until the load succeeds; refreshUiState compares edits against these to decide
  // whether saving is offered.
  private var originalEmail = ""
  private var originalPhone = ""

  private var newEmail = ""
  private var newPhone = ""

  // The email check runs only after Loading is shown. An invalid email gives Error(2), a failed
  // request gives Error(1), and a rejected request gives the server's responseCode.
  fun saveChanges() {
    _uiStateFlow.value = UiState.Loading
    viewModelScope.launch {
      if (!isValidEmail(newEmail)) {
        _uiStateFlow.value = UiState.Error(2)
        return@launch
      }
      val result =
        userRemoteDataSource
          .editContactData(newContactData = ContactDataResponseBody(newEmail, newPhone))
      if (result is Result.Success) {
        if (result.data.success) {
          _uiStateFlow.value = UiState.Success
        } else {
          _uiStateFlow.value = UiState.Error(result.data.responseCode)
        }
      } else {
        _uiStateFlow.value = UiState.Error(1)
      }
    }
  }

  fun updateEmail(newEmailAddress: String) {
    newEmail = newEmailAddress.replace(" ", "")
    refreshUiState()
  }

  fun updatePhone(newPhoneNumber: String) {
    newPhone = newPhoneNumber.replace(" ", "")
    refreshUiState()
  }

  private fun loadInitialData() {
    viewModelScope.launch {
      val result = userRemoteDataSource.getContactData()
      if (result is Result.Success) {
        originalEmail = result.data.email
        originalPhone = result.data.phone

        newEmail = result.data.email
        newPhone = result.data.phone

        refreshUiState()
      } else {
        // A failed load gives Error(-1), which is distinct from the save error codes.
        _uiStateFlow.value = UiState.Error(-1)
      }
    }
  }

  private fun refreshUiState() {
    _uiStateFlow.value =
      UiState.InProgress(
        email = newEmail,
        phone = newPhone,
        isSavingAvailable = newEmail != originalEmail || newPhone != originalPhone,
      )
  }

  private fun isValidEmail(email: String): Boolean = email.isNotEmpty() && Patterns.EMAIL_ADDRESS.matcher(email).matches()
}
