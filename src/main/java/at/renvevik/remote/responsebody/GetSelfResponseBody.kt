/*
 * Maps the JSON response that describes the current user onto Kotlin data classes: the top-level
 * class takes the account fields plus nested contacts, students, communication groups and
 * institutions. Every nested type except Contact declares JsonIdentityInfo, and Contact does too.
 * An object that appears more than once in the payload can therefore be written in full once and
 * referred to elsewhere by an identifier from RefIntSequenceGenerator. This lets a student and the
 * user share the same group or institution instance.
 */
package at.renvevik.remote.responsebody

import at.renvevik.jackson.RefIntSequenceGenerator
import com.fasterxml.jackson.annotation.JsonIdentityInfo
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Unknown JSON keys are skipped instead of failing the read. The nullable collections are null
 * when their key is absent or null, so callers must check them before iterating.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class GetSelfResponseBody(
    @JsonProperty("id") val id: Long,
    @JsonProperty("username") val username: String,
    @JsonProperty("firstName") val firstName: String,
    @JsonProperty("lastName") val lastName: String,
    @JsonProperty("titleFirst") val titleFirst: String?,
    @JsonProperty("titleLast") val titleLast: String?,
    @JsonProperty("contacts")val contacts: List<Contact>?,
    @JsonProperty("students") val students: Set<Person>?,
    @JsonProperty("gender") val gender: String,
    @JsonProperty("type") val type: String,
    @JsonProperty("communicationGroups") val communicationGroups: Set<CommunicationGroup>?,
    @JsonProperty("assignedToInstitutions") val assignedToInstitutions: Set<Institution>?
) {

    @JsonIgnoreProperties(ignoreUnknown = true, value = ["@class", "@id"])
    @JsonIdentityInfo(generator = RefIntSequenceGenerator::class)
    data class Contact(
        @JsonProperty("type") val type: String,
        @JsonProperty("address") val email: String?
    )

    /**
     * Data-class equality compares every field, so two groups with the same id, name and
     * institution count as one element in the sets that hold them.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    @JsonIdentityInfo(generator = RefIntSequenceGenerator::class)
    data class CommunicationGroup(
        @JsonProperty("id") val id: Long,
        @JsonProperty("name") val name: String?,
        @JsonProperty("institution") val institution: Institution?
    )

    /**
     * A student carries its own groups and institutions, which identity resolution can map to the
     * same instances the top-level user holds.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    @JsonIdentityInfo(generator = RefIntSequenceGenerator::class)
    data class Person(
        @JsonProperty("id") val id: Long,
        @JsonProperty("communicationGroups") val communicationGroups: Set<CommunicationGroup>?,
        @JsonProperty("assignedToInstitutions") val assignedToInstitutions: Set<Institution>?
    )


    /**
     * Config stays a list in payload order, so a key that appears twice is kept twice rather than
     * merged.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    @JsonIdentityInfo(generator = RefIntSequenceGenerator::class)
    data class Institution(
        @JsonProperty("id") val id: Long,
        @JsonProperty("name") val name: String?,
        @JsonProperty("config") val config: List<InstitutionConfig>?
    )

    /**
     * Both key and value are non-null strings, so each entry holds one plain text pair.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    @JsonIdentityInfo(generator = RefIntSequenceGenerator::class)
    data class InstitutionConfig(
        @JsonProperty("key") val key: String,
        @JsonProperty("value") val value: String
    )
}
