/*
 * Receives the LinksTableItem of a tapped link row from LinksTableAdapter.
 */
package at.renvevik.presentation.recommendations

interface LinksListListener {
    fun onLinkClick(link : LinksTableItem)
}
