/*
 * Builds the navigation action from the login screen to the forgot-password screen; the private
 * constructor leaves only the companion factory, which takes no arguments.
 */
package at.renvevik.presentation.login

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import at.renvevik.R

class LoginFragmentDirections private constructor() {
    companion object {
        fun actionLoginFragmentToForgotPasswordFragment(): NavDirections =
            ActionOnlyNavDirections(R.id.action_loginFragment_to_forgotPasswordFragment)
    }
}
