package at.renvevik.presentation.welcome

import android.os.Bundle
import android.view.View
import androidx.annotation.LayoutRes
import at.renvevik.presentation.core.BaseViewModel

/**
 * Like [BaseFragment], but the screen hands out its view model through getViewModel(); once
 * onViewReady has bound the views, initViewModel attaches the observers to them.
 */
abstract class MVPFragment<VM : BaseViewModel>(
    @LayoutRes layoutResId: Int,
) : at.renvevik.presentation.core.BaseFragment(layoutResId) {
    abstract fun getViewModel(): VM

    abstract fun initViewModel()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViewModel()
    }
}
