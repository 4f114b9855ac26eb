/*
 * Holds one link entry: its id, name, category, url and description.
 */
package at.renvevik.mvp.ui.links

class LinksTableItem(val id: Long, val name: String, val category: String, val url: String, val description: String)
