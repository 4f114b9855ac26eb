package at.renvevik.domain.entity

import at.renvevik.utils.Module
import at.renvevik.utils.UserRole

import kotlin.Pair

data class ProfileEntity(
        val id: Long,
        val username: String,
        val firstName: String,
        val lastName: String,
        val titleFirst: String?,
        val titleLast: String?,
        val gender: String,
        val type: String,
        val roles: List<UserRole>,
        val modules: List<Module>,
        val email: String?,
        val config: List<Pair<String, String>>?
) {
    /**
     * Joins the non-empty names with one space, ignoring titles. ("Anna", "") gives "Anna"; both
     * empty gives "".
     */
    fun getFullName(): String {
        return when {
            firstName.isNotEmpty() && lastName.isNotEmpty() -> "$firstName $lastName"
            firstName.isNotEmpty() -> firstName
            lastName.isNotEmpty() -> lastName
            else -> ""
        }
    }
}
