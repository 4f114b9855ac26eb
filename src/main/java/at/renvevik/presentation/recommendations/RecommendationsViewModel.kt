/*
 * Feeds the recommendations screen: saved links and then loaded recommendations go, as Resource
 * values, into one LiveData the UI observes, while markLinkAsOpened hands a link id to its use
 * case and publishes nothing. All work runs in viewModelScope coroutines, which are cancelled when
 * the view model is cleared.
 */
package at.renvevik.presentation.recommendations

import androidx.lifecycle.LiveData
import androidx.lifecycle.viewModelScope
import at.renvevik.domain.Resource
import at.renvevik.domain.usecase.core.EmptyParams
import at.renvevik.domain.usecase.recommendations.GetSavedLinksUseCase
import at.renvevik.domain.usecase.recommendations.LoadRecommendationsUseCase
import at.renvevik.domain.usecase.recommendations.MarkLinkAsOpenedUseCase
import at.renvevik.presentation.core.BaseViewModel
import at.renvevik.presentation.core.EventLiveData
import javax.inject.Inject
import kotlinx.coroutines.launch

class RecommendationsViewModel @Inject constructor(
    private val getSavedLinksUseCase: GetSavedLinksUseCase,
    private val loadRecommendationsUseCase: LoadRecommendationsUseCase,
    private val markLinkAsOpenedUseCase: MarkLinkAsOpenedUseCase
) : BaseViewModel() {

    /**
     * Only this class writes the stream; observers get it through the read-only
     * recommendationData.
     */
    private val _recommendationData = EventLiveData<Resource<List<LinksListItem>>>()
    val recommendationData: LiveData<Resource<List<LinksListItem>>>
        get() = _recommendationData

    // Posts the saved links first, then the freshly loaded recommendations.
    fun loadRecommendations() {
        viewModelScope.launch {
            // Both use cases post into the same stream, so observers receive the saved list and
            // the recommendations as successive values of one type.
            executeUseCase(getSavedLinksUseCase, EmptyParams()) { it ->
                _recommendationData.postValue(it)
            }
            executeUseCase(loadRecommendationsUseCase, EmptyParams()) { it ->
                _recommendationData.postValue(it)
            }
        }
    }

    /**
     * No callback is passed, so the outcome is not published to any LiveData here.
     */
    fun markLinkAsOpened(linkId: Long) {
        viewModelScope.launch {
            executeUseCase(markLinkAsOpenedUseCase, MarkLinkAsOpenedUseCase.MarkLinkAsOpenedParams(linkId))
        }
    }
}
