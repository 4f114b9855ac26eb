/*
 * Orders strings ignoring case by delegating to String.CASE_INSENSITIVE_ORDER.
 */
package at.renvevik.mvp.ui.message.details

internal object CaseInsensitiveComparator : Comparator<String> {
    override fun compare(lhs: String, rhs: String): Int {
        return String.CASE_INSENSITIVE_ORDER.compare(lhs, rhs)
    }
}
