/*
 * Help entries sharing a title: one kind holds a calendar colour resource, the other a symbol with
 * an active flag.
 */
package at.renvevik.model

import androidx.annotation.ColorRes

sealed class HelpItem(val title: String) {
    class CalendarHelpItem(title: String, @ColorRes val calendarColorResId: Int): HelpItem(title)

    class SymbolHelpItem(title: String, val iconText: String, val active: Boolean): HelpItem(title)
}
