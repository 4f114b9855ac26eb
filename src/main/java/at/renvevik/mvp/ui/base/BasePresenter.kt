package at.renvevik.mvp.ui.base

import at.renvevik.mvp.contracts.BaseContract

/**
 * The view exists only between attach and detach, so subclasses must null-check it.
 */
abstract class BasePresenter<V : BaseContract.View> : BaseContract.Presenter<V> {
    /**
     * The View that is referenced by this Presenter.
     */
    protected var view: V? = null

    override fun onAttachView(view: V) {
        this.view = view
    }

    override fun onDetachView() {
        view = null
    }
}
