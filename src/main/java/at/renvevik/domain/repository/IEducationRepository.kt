/*
 * Declares suspending recommendation operations, each returning a Resource: loading the list,
 * reading saved links, and marking one link opened.
 */
package at.renvevik.domain.repository

import at.renvevik.domain.Resource
import at.renvevik.presentation.recommendations.LinksListItem

interface IEducationRepository {

    suspend fun loadRecommendationList(): Resource<List<LinksListItem>>

    suspend fun getSavedRecommendations(): Resource<List<LinksListItem>>
    suspend fun markLinkAsOpened(linkId: Long): Resource<Unit>

}
