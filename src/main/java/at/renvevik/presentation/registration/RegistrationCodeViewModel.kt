/*
 * Checks a registration code entered by the user and publishes the outcome as a Resource through
 * verifyPinData. onRegisterClick posts an error right away for a code of the wrong length.
 * Otherwise it runs the verification use case in viewModelScope and posts whatever result
 * executeUseCase hands to its callback.
 */
package at.renvevik.presentation.registration

import androidx.lifecycle.LiveData
import androidx.lifecycle.viewModelScope
import at.renvevik.domain.Resource
import at.renvevik.domain.error.entities.ErrorEntity
import at.renvevik.domain.usecase.registration.VerifyRegistrationCodeUseCase
import at.renvevik.presentation.core.BaseViewModel
import at.renvevik.presentation.core.EventLiveData
import at.renvevik.remote.dto.RegistrationCodeResultDTO
import javax.inject.Inject
import kotlinx.coroutines.launch

class RegistrationCodeViewModel @Inject constructor(
  private val verifyRegistrationCodeUseCase: VerifyRegistrationCodeUseCase,
) : BaseViewModel() {

  /**
   * The mutable holder stays private, so observers only see the read-only LiveData view.
   */
  private val _verifyPinData = EventLiveData<Resource<RegistrationCodeResultDTO>>()
  val verifyPinData: LiveData<Resource<RegistrationCodeResultDTO>> = _verifyPinData

  fun onRegisterClick(code: String) {
    if (validateCode(code)) {
      viewModelScope.launch {
        executeUseCase(
          useCase = verifyRegistrationCodeUseCase,
          params = VerifyRegistrationCodeUseCase.VerifyRegistrationCodeParams(code),
        ) {
          // postValue accepts calls from any thread, so it works whichever thread runs the
          // callback.
          _verifyPinData.postValue(it)
        }
      }
    } else {
      // The use case is never called here, and the error carries an empty message. For example,
      // "1234" (four characters) ends up on this path.
      _verifyPinData.postValue(Resource.Error(ErrorEntity.BadRequestError("")))
    }
  }

  /**
   * Only the length is checked, so "abcde" passes and is sent to the use case.
   */
  private fun validateCode(code: String): Boolean = code.length == 5
}
