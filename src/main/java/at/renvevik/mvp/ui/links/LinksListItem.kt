/*
 * Holds one link group's heading texts, its links and a mutable expanded flag that changeExpand
 * flips.
 */
package at.renvevik.mvp.ui.links

class LinksListItem(
    var isExpanded: Boolean,
    val institution: String,
    val name: String,
    val links: List<LinksTableItem>
) {

    fun changeExpand(): Boolean {
        isExpanded = !isExpanded
        return isExpanded
    }
}
