/*
 * Runs the settings screen. Each button either opens a dialog, asks SettingsViewModel to act, or
 * adds a sub-screen fragment on top of R.id.container with a back-stack entry. Two view-model
 * flows drive the screen: one toggles button visibility, the other drives the feedback dialog and
 * its progress toasts. Language and institution lists are loaded on a single background thread,
 * then posted to the main looper, where most handlers check isAdded before touching the UI. The
 * binding exists only between onCreateView and onDestroyView, while the executor lives until
 * onDestroy.
 */
package at.renvevik.next.feature.settings

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import at.renvevik.ChangePasswordFragment
import at.renvevik.MainActivity
import at.renvevik.R
import at.renvevik.databinding.FragmentSettingsBinding
import at.renvevik.extensions.toastL
import at.renvevik.extensions.toastSh
import at.renvevik.model.LanguageItem
import at.renvevik.model.WebInstanceItem
import at.renvevik.mvp.ui.settings.SendErrorDialog
import at.renvevik.mvp.ui.settings.StorageUsageFragment
import at.renvevik.next.extensions.collectWithLifecycle
import at.renvevik.next.feature.settings.SettingsViewModel.FeedbackDialogState
import at.renvevik.next.feature.user.AssignAdditionalChildFragment
import at.renvevik.next.feature.user.delete.DeleteUserFragment
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import dagger.hilt.android.AndroidEntryPoint
import java.util.concurrent.Executors

@AndroidEntryPoint
class SettingsFragment : Hilt_SettingsFragment() {

    /**
     * Scoped to this fragment, so its flows survive view recreation, such as the detach/attach
     * done after a language change.
     */
    private val viewModel by viewModels<SettingsViewModel>()

    private var _binding: FragmentSettingsBinding? = null

    /**
     * Throws if read outside the view lifecycle, so only view callbacks and collectors tied to
     * viewLifecycleOwner may use it.
     */
    private val binding get() = _binding!!

    /**
     * One thread runs all list loading and switching calls in submission order, so two quick taps
     * cannot run concurrently.
     */
    private val executor = Executors.newSingleThreadExecutor()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) = FragmentSettingsBinding.inflate(inflater, container, false).also {
        _binding = it

        it.appVersionTextView.text = requireContext().packageManager.getPackageInfo(requireContext().packageName, 0).versionName

        it.changePasswordButton.setOnClickListener {
            showChangePasswordFragment()
        }

        it.giveFeedbackButton.setOnClickListener {
            // Nothing is shown here; the view model is expected to emit
            // FeedbackDialogState.Displayed, which the collector in onViewCreated turns into the
            // dialog.
            viewModel.prepareFeedbackDialog()
        }

        it.assignChildButton.setOnClickListener {
            showAssignChildFragment()
        }

        it.changeAppLangButton.setOnClickListener {
            showLanguageSelectorDialog()
        }
        it.changeTranslationLangButton.setOnClickListener {
            showChangeTranslationLangDialog()
        }

        it.changeInstanceButton.setOnClickListener {
            showChangeInstanceDialog()
        }

        it.storageUsageButton.setOnClickListener {
            showStorageUsageFragment()
        }

        it.btnSettingsDeleteAccountButton.setOnClickListener {
            showDeleteAccountFragment()
        }

        it.editContactDataButton.setOnClickListener {
            showEditContactDataFragment()
        }
    }.root

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Collected with viewLifecycleOwner rather than the fragment, so updates are tied to the
        // current view and its binding.
        viewModel.uiStateFlow.collectWithLifecycle(viewLifecycleOwner) {
            binding.assignChildButton.isVisible = it.assignButtonVisible
            binding.btnSettingsDeleteAccountButton.isVisible = it.deleteAccountButtonVisible
        }

        viewModel.feedbackDialogStateFlow.collectWithLifecycle(viewLifecycleOwner) {
            when (it) {
                // The idle state deliberately does nothing, so re-collecting it never reopens a
                // dialog or repeats a toast.
                FeedbackDialogState.None -> Unit
                is FeedbackDialogState.Displayed -> showFeedbackDialog(it.email)
                FeedbackDialogState.Error -> toastL(R.string.report_problem_error_sending)
                FeedbackDialogState.Sending -> toastSh(R.string.sending_problem_report)
                FeedbackDialogState.Sent -> toastL(R.string.report_problem_send_ok)
            }
        }

        // Sent every time a view is created, including after the language-change reattach, so
        // listeners filtering on this category and action are told again.
        sendBroadcastViewRestored()
    }

    private fun sendBroadcastViewRestored() {
        val intent = Intent().apply {
            addCategory("at.renvevik.menu")
            action = "at.renvevik.menu.update"
            putExtra("menuItem", 8)
        }
        LocalBroadcastManager.getInstance(requireActivity())
            .sendBroadcast(intent)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the view tree so the fragment does not hold it while only the fragment instance
        // survives, such as on the back stack.
        _binding = null
    }

    override fun onDestroy() {
        super.onDestroy()
        // Per standard executor behaviour, queued tasks still run after shutdown, but any later
        // execute call is rejected.
        executor.shutdown()
    }

    private fun showLanguageSelectorDialog() {
        MaterialAlertDialogBuilder(requireContext())
            .setTitle(R.string.change_language_dialog_title)
            .setItems(R.array.languages_list) { _, which ->
                val langKey = when (which) {
                    1 -> "de"
                    2 -> "at"
                    3 -> "tr"
                    else -> "en"
                }
                (requireActivity() as MainActivity).onChangeLanguageClicked(
                    langKey
                )
                // Restart current fragment for new language change: detach and attach in one
                // transaction cancel each other out, so each gets its own.
                parentFragmentManager.beginTransaction().detach(this).commitNow()
                parentFragmentManager.beginTransaction().attach(this).commitNow()
            }
            .show()
    }

    private fun showChangeTranslationLangDialog() {
        // Filled on the main thread just before the dialog is built, so the name array and the
        // clicked index refer to the same order.
        val languageList = ArrayList<LanguageItem>()
        executor.execute {
            val translations = (requireActivity() as MainActivity).loadLanguageList()
            Handler(Looper.getMainLooper()).post {
                // The post may run after the user has left the screen; without this check
                // requireContext below would throw.
                if (!isAdded) return@post
                // A null result shows nothing at all, while an empty list shows the error toast.
                translations?.let {
                    languageList.addAll(translations)
                    if (languageList.isNotEmpty()) {
                        MaterialAlertDialogBuilder(requireContext())
                            .setTitle(R.string.settings_language_for_translations_btn)
                            .setItems(languageList.map { it.name }.toTypedArray()) { _, which ->
                                changeTranslationLanguage(languageList[which])
                            }
                            .show()
                    } else {
                        toastL("Error during loading languages. Please contact support")
                    }
                }
            }
        }
    }

    private fun changeTranslationLanguage(newLanguage: LanguageItem) {
        executor.execute {
            // The activity reports success as a boolean, which only selects which toast is shown.
            val ret = (requireActivity() as MainActivity).changeTranslationLanguage(newLanguage.id)
            Handler(Looper.getMainLooper()).post {
                if (!isAdded) return@post
                if (ret) toastSh(R.string.settings_language_for_translations_success)
                else toastSh(R.string.unknown_error)
            }
        }
    }

    private fun showChangeInstanceDialog() {
        val instances = mutableListOf<WebInstanceItem>()
        executor.execute {
            val webInstances = (requireActivity() as MainActivity).loadWebInstancesList()
            Handler(Looper.getMainLooper()).post {
                if (!isAdded) return@post
                // Three cases: no result or an empty list shows an error, a single institution
                // shows an information dialog with nothing to pick, and two or more give a picker.
                if (webInstances.isNullOrEmpty()) {
                    toastL(R.string.settings_change_institution_unexpected_error)
                } else if (webInstances.size == 1) {
                    MaterialAlertDialogBuilder(requireContext())
                        .setTitle(R.string.settings_change_institution)
                        .setMessage(R.string.settings_change_institution_one_item)
                        .setPositiveButton(R.string.ok) { dialog, _ ->
                            dialog.dismiss()
                        }
                        .show()
                } else {
                    instances.addAll(webInstances)
                    MaterialAlertDialogBuilder(requireContext())
                        .setTitle(R.string.settings_change_institution)
                        .setItems(instances.map { it.name }.toTypedArray()) { _, which ->
                            changeInstance(instances[which])
                        }
                        .show()
                }
            }
        }
    }

    private fun changeInstance(newInstance: WebInstanceItem) {
        executor.execute {
            // The redirect data is read on the executor thread, and the switch itself runs on the
            // main thread with the chosen instance's URL.
            val redirectData = (requireActivity() as MainActivity).redirectData
            Handler(Looper.getMainLooper()).post {
                if (redirectData != null) {
                    (requireActivity() as MainActivity).changeWebInstance(newInstance.url, redirectData)
                } else {
                    toastL(R.string.settings_change_institution_unexpected_error)
                }
            }
        }
    }

    private fun showAssignChildFragment() {
        // Uses add rather than replace, so this screen stays underneath and reappears when the
        // back stack is popped.
        parentFragmentManager
        .beginTransaction()
        .add(R.id.container, AssignAdditionalChildFragment())
        .addToBackStack(null)
        .commitAllowingStateLoss()
    }

    private fun showStorageUsageFragment() {
        parentFragmentManager
        .beginTransaction()
        .add(R.id.container, StorageUsageFragment())
        .addToBackStack(null)
        .commit()
    }

    private fun showChangePasswordFragment() {
        parentFragmentManager
            .beginTransaction()
            .add(R.id.container, ChangePasswordFragment())
            .addToBackStack(null)
            .commitAllowingStateLoss()
    }

    private fun showDeleteAccountFragment() {
        parentFragmentManager
            .beginTransaction()
            .add(R.id.container, DeleteUserFragment(), "DeleteUserFragment")
            .addToBackStack("DeleteUserFragment")
            .commit()
    }

    private fun showEditContactDataFragment() {
        parentFragmentManager
            .beginTransaction()
            .add(R.id.container, EditContactDataFragment(), "EditContactDataFragment")
            .addToBackStack("EditContactDataFragment")
            .commit()
    }

    /**
     * email is passed to the dialog unchanged.
     */
    private fun showFeedbackDialog(email: String) {
        // The dialog's listener passes the typed message and the email it returns to the view
        // model, together with the activity's sendBugMessage as the sender. The view model then
        // emits the Sending, Sent or Error states that the collector in onViewCreated turns into
        // toasts.
        val sendErrorDialog = SendErrorDialog()
        sendErrorDialog.setUserEmail(email)
        sendErrorDialog.setListener(object : SendErrorDialog.SendErrorListener {
            override fun onSendError(userMessage: String, email: String) {
                viewModel.sendFeedback(email, userMessage, (requireActivity() as MainActivity)::sendBugMessage, requireContext())
            }
        })
        // Shown through childFragmentManager so the dialog belongs to this fragment rather than to
        // the activity.
        sendErrorDialog.show(childFragmentManager, "SendErrorDialog")
    }
}
