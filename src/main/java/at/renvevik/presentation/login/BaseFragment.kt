package at.renvevik.presentation.login

import android.os.Bundle
import android.view.View
import androidx.annotation.LayoutRes
import at.renvevik.presentation.core.BaseViewModel

/**
 * Base of the screens that own a view model: once onViewReady has bound the views,
 * initViewModel attaches the observers to them.
 */
abstract class BaseFragment<VM : BaseViewModel>(
    @LayoutRes layoutResId: Int,
) : at.renvevik.presentation.core.BaseFragment(layoutResId) {
    abstract val viewModel: VM

    abstract fun initViewModel()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViewModel()
    }
}
