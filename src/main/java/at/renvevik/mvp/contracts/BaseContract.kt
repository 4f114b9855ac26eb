/*
 * Base view-presenter contract: views show string-resource messages, and presenters attach to and
 * detach from one view.
 */
package at.renvevik.mvp.contracts

import androidx.annotation.StringRes

@Deprecated("")
interface BaseContract {
    interface View {
        fun showMessage(@StringRes messageId: Int)
    }

    interface Presenter<in V : View> {
        fun onAttachView(view: V)

        fun onDetachView()
    }
}
