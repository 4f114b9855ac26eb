/*
 * Backs a login form: it turns the two text fields into an enabled or disabled button flag and
 * runs the login use case, publishing each result for the screen to observe.
 */
package at.renvevik.presentation.login

import androidx.lifecycle.LiveData
import androidx.lifecycle.viewModelScope
import at.renvevik.domain.Resource
import at.renvevik.domain.usecase.welcome.LoginUseCase
import at.renvevik.presentation.core.BaseViewModel
import at.renvevik.presentation.core.EventLiveData
import javax.inject.Inject
import kotlinx.coroutines.launch

class LoginViewModel @Inject constructor(
    private val loginUseCase: LoginUseCase
) : BaseViewModel() {
    private val _signInData = EventLiveData<Resource<Unit>>()
    val signInData: LiveData<Resource<Unit>>
        get() = _signInData

    private val _buttonState = EventLiveData<Boolean>()
    val buttonState: LiveData<Boolean>
        get() = _buttonState

    /**
     * Both fields must be non-blank to post true; a login of only spaces posts false, because
     * isNotBlank rejects text that is only whitespace.
     */
    fun validateInput(login: String, password: String) {
        if (validateLogin(login) && validatePassword(password)) {
            _buttonState.postValue(true)
        } else {
            _buttonState.postValue(false)
        }
    }

    fun login(login: String, password: String) {
        viewModelScope.launch {
            // Inputs are trimmed first, so " user " reaches the use case as "user"; each result
            // handed back is posted to signInData.
            executeUseCase(loginUseCase, LoginUseCase.LoginParams(login.trim(), password.trim())) {
                _signInData.postValue(it)
            }
        }
    }

    private fun validateLogin(login: String) = login.isNotBlank()

    private fun validatePassword(password: String) = password.isNotBlank()
}
