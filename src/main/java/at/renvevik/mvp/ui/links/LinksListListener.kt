/*
 * Receives the link that was tapped in a nested link list.
 */
package at.renvevik.mvp.ui.links

interface LinksListListener {
    fun onLinkClick(link: LinksTableItem)
}
