package at.renvevik.presentation.login

/**
 * The relogin screen's base: the same contract as [BaseFragment].
 */
typealias RenveVikFragment<VM> = BaseFragment<VM>
