/*
 * Counts logo taps to raise a one-shot security dialog event, and runs use cases that unlock
 * developer mode, read the current server and switch servers. Results reach the view through two
 * EventLiveData streams, and the server stream gets a value only when a use case reports
 * Resource.Success. Unlocking calls its two use cases one after the other in one coroutine, so the
 * server is read after the unlock call.
 */
package at.renvevik.presentation.welcome

import androidx.lifecycle.LiveData
import androidx.lifecycle.viewModelScope
import at.renvevik.domain.Resource
import at.renvevik.domain.usecase.core.EmptyParams
import at.renvevik.domain.usecase.welcome.GetCurrentServerUseCase
import at.renvevik.domain.usecase.welcome.SetCurrentServerUseCase
import at.renvevik.domain.usecase.welcome.UnlockDeveloperModeUseCase
import at.renvevik.presentation.core.BaseViewModel
import at.renvevik.presentation.core.EventLiveData
import at.renvevik.utils.CLICKS_TO_DEV
import at.renvevik.utils.Servers
import javax.inject.Inject
import kotlinx.coroutines.launch

class WelcomeViewModel @Inject constructor(
    private val unlockDeveloperModeUseCase: UnlockDeveloperModeUseCase,
    private val getCurrentServerUseCase: GetCurrentServerUseCase,
    private val setCurrentServerUseCase: SetCurrentServerUseCase
) : BaseViewModel() {

    /**
     * Nothing here resets this counter, so once the threshold is reached every further tap posts
     * the dialog event again.
     */
    private var logoClicks: Int = 0

    private val _securityDialogData = EventLiveData<Unit>()
    val securityDialogData: LiveData<Unit>
        get() = _securityDialogData

    private val _currentServerData = EventLiveData<String>()
    val currentServerData: LiveData<String>
        get() = _currentServerData

    // Ten or more taps on the logo open the security dialog.
    fun onLogoClick() {
        logoClicks += 1
        if (logoClicks >= CLICKS_TO_DEV) {
            _securityDialogData.postValue(Unit)
        }
    }

    fun unlockDeveloperMode() {
        viewModelScope.launch {
            // The unlock result is not checked here.
            executeUseCase(unlockDeveloperModeUseCase, EmptyParams())
            executeUseCase(getCurrentServerUseCase, EmptyParams()) {
                if (it is Resource.Success) _currentServerData.postValue(it.data)
            }
        }
    }

    fun selectNewServer(server: Servers) {
        viewModelScope.launch {
            executeUseCase(setCurrentServerUseCase, SetCurrentServerUseCase.SetCurrentServerParams(server)) {
                if (it is Resource.Success) {
                    // Posts the name of the requested server, not a value returned by the use
                    // case.
                    _currentServerData.postValue(server.name)
                }
            }
        }
    }
}
