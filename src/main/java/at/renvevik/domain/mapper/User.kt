package at.renvevik.domain.mapper

import at.renvevik.domain.entity.ProfileEntity
import at.renvevik.remote.responsebody.GetSelfResponseBody
import at.renvevik.utils.Module
import at.renvevik.utils.UserRole

/**
 * Null roles or modules become empty lists. Email comes from the first "E" contact; config
 * comes only from the first institution.
 */
fun GetSelfResponseBody.toProfileEntity(
    roles: List<UserRole>?,
    modules: List<Module>?,
): ProfileEntity = ProfileEntity(
    id = this.id,
    username = this.username,
    firstName = this.firstName,
    lastName = this.lastName,
    titleFirst = this.titleFirst,
    titleLast = this.titleLast,
    gender = this.gender,
    type = this.type,
    roles = roles.orEmpty(),
    modules = modules.orEmpty(),
    email = this.contacts?.firstOrNull { it.type == "E" }?.email,
    config = this.assignedToInstitutions?.firstOrNull()?.config?.map { entry ->
        Pair(entry.key, entry.value)
    },
)
