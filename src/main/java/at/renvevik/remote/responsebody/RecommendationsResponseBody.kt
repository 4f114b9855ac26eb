/*
 * Jackson-mapped shape of a recommendations response: a list of recommendation lists, each with an
 * optional institution, maintainers, assigned groups and link items. The person, group and
 * institution types are reused from GetSelfResponseBody.
 */
package at.renvevik.remote.responsebody

import at.renvevik.domain.entity.RecommendationCategory
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Unknown JSON fields are skipped at every level here, so extra server fields do not break
 * parsing.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class RecommendationsResponseBody(
    val data: List<RecommendationList>
) {
    /**
     * Only id and name are non-null; the other four properties may be missing or null in the JSON.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    data class RecommendationList(
        @JsonProperty("id") val id: Long,
        @JsonProperty("name") val name: String,
        @JsonProperty("institution") val institution: GetSelfResponseBody.Institution?,
        @JsonProperty("maintainedBy") val maintainedBy: List<GetSelfResponseBody.Person>?,
        @JsonProperty("assignedTo") val assignedTo: List<GetSelfResponseBody.CommunicationGroup>?,
        @JsonProperty("links") val links: List<RecommendationItem>?
    )

    /**
     * Every item property is non-nullable, and category is read into the RecommendationCategory
     * enum.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    data class RecommendationItem(
        @JsonProperty("id") val id: Long,
        @JsonProperty("name") val name: String,
        @JsonProperty("created") val created: Long,
        @JsonProperty("url") val url: String,
        @JsonProperty("description") val description: String,
        @JsonProperty("callCount") val callCount: Int,
        @JsonProperty("category") val category: RecommendationCategory
    )
}
