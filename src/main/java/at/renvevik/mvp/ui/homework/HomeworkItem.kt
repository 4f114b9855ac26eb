/*
 * Holds a named group of homework list items with a mutable expanded flag.
 */
package at.renvevik.mvp.ui.homework

class HomeworkItem(
    val name: String,
    val itemList: List<HomeworkListItem>,
    var isExpanded: Boolean
)
