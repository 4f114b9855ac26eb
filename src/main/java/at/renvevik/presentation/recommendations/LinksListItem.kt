/*
 * Model for one expandable group, whose mutable isExpanded flag keeps the toggle across rebinds.
 */
package at.renvevik.presentation.recommendations

class LinksListItem(
    val assignedTo: String,
    val name: String,
    val links: List<LinksTableItem>,
    var isExpanded: Boolean = false
) {
    fun changeExpand(): Boolean {
        isExpanded = !isExpanded
        return isExpanded
    }
}
