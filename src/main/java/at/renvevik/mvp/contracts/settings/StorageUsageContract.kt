/*
 * The presenter is started once with a Context and then reacts to cache clearing and keep-time
 * changes; the view displays a files size and the selected keep time.
 */
package at.renvevik.mvp.contracts.settings

import android.content.Context

import at.renvevik.mvp.contracts.BaseContract

interface StorageUsageContract : BaseContract {
    interface View : BaseContract.View {
        fun displayFilesSize(filesSize: Pair<Int?, String?>?)

        fun displaySelectedKeepTime(keepTime: Int)
    }

    interface Presenter : BaseContract.Presenter<View> {
        fun onFirstTimeViewCreated(context: Context)

        fun onClearCacheClick()

        fun onKeepTimeChanged(newTime: Int)
    }
}
