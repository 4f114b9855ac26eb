package at.renvevik.presentation.registration

/**
 * The view-model screen base of this package, see [at.renvevik.presentation.login.BaseFragment].
 */
typealias BaseFragment<VM> = at.renvevik.presentation.login.BaseFragment<VM>
