/*
 * Holds the outcome of signing in again as a state flow. relogin asks UserRepository to sign in
 * again and maps its Resource result onto one of the three ReloginState values.
 */
package at.renvevik.presentation.login

import androidx.lifecycle.viewModelScope
import at.renvevik.data.repository.UserRepository
import at.renvevik.domain.Resource
import at.renvevik.presentation.core.BaseViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class ReloginViewModel @Inject constructor(
    private val userRepository: UserRepository,
) : BaseViewModel() {

    sealed interface ReloginState {
        object Loading : ReloginState
        object Success : ReloginState
        object Error : ReloginState
    }

    /**
     * Starts at Loading, so collectors get a value at once, before the repository call has
     * finished.
     */
    private val _reloginState = MutableStateFlow<ReloginState>(ReloginState.Loading)
    val reloginState: StateFlow<ReloginState> = _reloginState.asStateFlow()

    fun relogin(
        url: String,
        data: String,
        credentials: Pair<String, String>,
    ) {
        viewModelScope.launch {
            // Any Resource case not matched below falls to the empty else branch and leaves the
            // state unchanged, so collectors keep seeing the previous value.
            when (userRepository.relogin(url, data, credentials)) {
                is Resource.Error -> _reloginState.value = ReloginState.Error
                Resource.Loading -> _reloginState.value = ReloginState.Loading
                is Resource.Success -> _reloginState.value = ReloginState.Success
                else -> {}
            }
        }
    }
}
