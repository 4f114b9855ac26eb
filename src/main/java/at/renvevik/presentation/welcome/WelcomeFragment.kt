/*
 * Drives the first screen: buttons navigate to login or registration, show a help dialog, or open
 * an external registration web page, while header taps go to the view model or a server picker.
 * Two LiveData streams from the view model feed back into the view: one opens a password check
 * that unlocks developer mode on success, the other shows the chosen server name in the header.
 * onViewReady binds the views before attaching listeners, so the lateinit fields are set before
 * any click uses them.
 */
package at.renvevik.presentation.welcome

import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Button
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import at.renvevik.R
import at.renvevik.extensions.toastSh
import at.renvevik.mvp.ui.registration.dialog.SecurityCheckDialog
import at.renvevik.presentation.customviews.WelcomeHeader
import at.renvevik.utils.Servers
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import dagger.hilt.android.AndroidEntryPoint

/**
 * Welcome screen of renvevik.
 *
 */
@AndroidEntryPoint
class WelcomeFragment : MVPFragment<WelcomeViewModel>(R.layout.fragment_welcome) {

    /**
     * A new delegate is declared on each call, but viewModels() resolves through the fragment's
     * ViewModelStore, so every call returns the same instance.
     */
    override fun getViewModel(): WelcomeViewModel {
        val viewModel: WelcomeViewModel by viewModels()
        return viewModel
    }

    /**
     * Assigned only in initViews; reading any of these earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var loginBtn: Button
    private lateinit var registerBtn: Button
    private lateinit var helpBtn: Button
    private lateinit var requestAppBtn: Button
    private lateinit var welcomeHeader: WelcomeHeader


    override fun onViewReady(inflatedView: View, args: Bundle?) {
        initViews(inflatedView)
        initListeners()
    }

    override fun initViewModel() {
        // Observing with viewLifecycleOwner detaches the observers when the view is destroyed, so
        // they never touch views that no longer exist.
        getViewModel().securityDialogData.observe(viewLifecycleOwner) {
            showSecurityDialog()
        }

        getViewModel().currentServerData.observe(viewLifecycleOwner) {
            // Each emitted server name replaces the header's host label and makes it visible.
            welcomeHeader.changeHostName(it)
            welcomeHeader.changeHostVisibility(true)
        }
    }

    /**
     * Find all views by id.
     *
     * @param view the parent view.
     */
    private fun initViews(view: View) {
        welcomeHeader = view.findViewById(R.id.whWelcomeHeader)
        loginBtn = view.findViewById(R.id.btnStartScreenLogin)
        registerBtn = view.findViewById(R.id.btnStartScreenRegister)
        helpBtn = view.findViewById(R.id.btnStartScreenHelp)
        requestAppBtn = view.findViewById(R.id.btnStartScreenRequestApp)
    }

    /**
     * Init onclick listeners.
     *
     */
    private fun initListeners() {
        loginBtn.setOnClickListener {
            findNavController().navigate(R.id.action_welcomeFragment_to_loginFragment)
        }
        registerBtn.setOnClickListener {
            findNavController().navigate(R.id.action_welcomeFragment_to_registrationFragment)
        }
        helpBtn.setOnClickListener {
            showHelpDialog()
        }
        requestAppBtn.setOnClickListener {
            openSchoolRegistrationPage()
        }
        welcomeHeader.setLogoClickListener(getViewModel()::onLogoClick)
        welcomeHeader.setServerClickListener(::showServerPickerDialog)
    }

    private fun showHelpDialog() {
        AlertDialog.Builder(requireContext())
            .setTitle(R.string.login_help_title)
            .setMessage(R.string.login_help_text)
            .setPositiveButton(android.R.string.ok, null)
            .create()
            .show()
    }

    /**
     * Open app registration page.
     */
    private fun openSchoolRegistrationPage() {
        // ACTION_VIEW hands the URI to whatever app handles it; startActivity throws
        // ActivityNotFoundException if there is none.
        startActivity(
            Intent(Intent.ACTION_VIEW, Uri.parse("https://www.vendor.example/app-order/")))
    }

    private fun showSecurityDialog() {
        // Only onSuccess unlocks developer mode; both outcomes report the result through toastSh.
        SecurityCheckDialog.newInstance(object : SecurityCheckDialog.SecurityCheckCallback {
            override fun onSuccess() {
                getViewModel().unlockDeveloperMode()
                toastSh("You may now change server!")
            }

            override fun onFailure() {
                toastSh("Wrong password!")
            }
        }).show(parentFragmentManager, "SecurityCheckDialog")
    }


    private fun showServerPickerDialog()
    {
        // Items follow Servers.values() order, so the tapped index maps back to the same constant;
        // tapping the second row, for example, selects Servers.values()[1].
        val items = Servers.values().map { it.name }.toTypedArray()
        MaterialAlertDialogBuilder(requireContext())
            .setTitle("Select new server")
            .setItems(items){ dialog, which ->
                getViewModel().selectNewServer(Servers.values()[which])
            }
            .show()
    }
}
