/*
 * Performs a silent sign-in again when the screen starts. The stored redirect URL, redirect data
 * and saved credentials go to ReloginViewModel, and the fragment then reacts to its state flow. An
 * error shows a toast. Success removes the stored redirect entries and relaunches MainActivity as
 * a new task.
 */
package at.renvevik.presentation.login

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import at.renvevik.MainActivity
import at.renvevik.R
import at.renvevik.core.AppConfiguration
import at.renvevik.extensions.toastSh
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.launch

@AndroidEntryPoint
class ReloginFragment : RenveVikFragment<ReloginViewModel>(R.layout.fragment_relogin) {

    override val viewModel: ReloginViewModel by viewModels()

    override fun initViewModel() {
        // The four configuration values are passed as read, with username and password bundled
        // into one Pair for the repository call.
        val conf = AppConfiguration(requireContext())
        viewModel.relogin(
            url = conf.get("redirect_web_instance_url"),
            data = conf.get("redirect_web_instance_data"),
            credentials = Pair(
                first = conf.get("username"),
                second = conf.get("password"),
            )
        )
    }

    override fun onViewReady(inflatedView: View, args: Bundle?) {
        lifecycleScope.launch {
            // The flow starts at Loading, so the first value collected triggers nothing; only a
            // later Error or Success leads to any action.
            viewModel.reloginState.collect { reLoginState ->
                when {
                    reLoginState is ReloginViewModel.ReloginState.Error -> {
                        toastSh("Error during relogin. Please contact support.")
                    }
                    reLoginState is ReloginViewModel.ReloginState.Loading -> {}
                    reLoginState is ReloginViewModel.ReloginState.Success -> {
                        cleanReLoginData()

                        // Start a fresh task so the relogin screen is not kept on the back stack
                        val intent = Intent(requireContext(), MainActivity::class.java).apply {
                            flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                        }

                        startActivity(intent)
                    }
                }
            }
        }
    }

    private fun cleanReLoginData() {
        // Only the two redirect entries are deleted, so the stored username and password stay in
        // configuration.
        val conf = AppConfiguration(requireContext())
        conf.delete("redirect_web_instance_url")
        conf.delete("redirect_web_instance_data")
    }
}
