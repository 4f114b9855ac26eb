/*
 * User profile record persisted as an entity, keyed by id. It also builds a display name from the
 * first and last name.
 */
package at.renvevik.domain.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import at.renvevik.utils.Module
import at.renvevik.utils.UserRole

import kotlin.Pair

@Entity
data class ProfileEntity(
        @PrimaryKey val id: Long,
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
        val config: List<Pair<String, String>>?,
        val isOfflineLoggedIn: Boolean = false
) {
    /**
     * Titles are ignored, and the two parts are joined by one space only when both are non-empty.
     * For example, firstName "A" with lastName "" gives "A", and two empty names give "".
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
