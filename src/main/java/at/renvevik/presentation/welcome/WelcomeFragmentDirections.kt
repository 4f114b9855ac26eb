/*
 * Wraps the two welcome navigation actions as argument-free NavDirections, so callers can navigate
 * to login or registration without using raw action ids.
 */
package at.renvevik.presentation.welcome

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import at.renvevik.R

class WelcomeFragmentDirections private constructor() {
  companion object {
    fun actionWelcomeFragmentToLoginFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_welcomeFragment_to_loginFragment)

    fun actionWelcomeFragmentToRegistrationFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_welcomeFragment_to_registrationFragment)
  }
}
