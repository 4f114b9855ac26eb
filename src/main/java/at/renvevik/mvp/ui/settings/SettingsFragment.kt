/*
 * Renders the settings screen as the view side of SettingsContract and sends every button press to
 * a presenter. The presenter answers through showVersion, showAssignButton, showMessage and
 * showFeedbackDialog. On each view creation the fragment attaches itself to the presenter, wires
 * the buttons, sends a local menu-update broadcast, then lets the presenter start with the host
 * activity as listener. Language changes are handled locally: a list dialog maps the choice to a
 * Locale, tells the presenter, and re-attaches the fragment to redraw it.
 */
package at.renvevik.mvp.ui.settings

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import at.renvevik.R
import at.renvevik.mvp.contracts.settings.SettingsContract
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import java.util.Locale

class SettingsFragment : Fragment(), SettingsContract.View {
    /**
     * Created once with the fragment, so it outlives view recreation; it is attached in
     * onViewCreated and detached in onDestroyView.
     */
    private val presenter: SettingsContract.Presenter = SettingsPresenter()
    
    private lateinit var changePasswordButton: Button
    private lateinit var giveFeedbackButton: Button
    private lateinit var assignChildButton: Button
    private lateinit var changeLanguageButton: Button
    private lateinit var storageUsageButton: Button
    private lateinit var versionTextView: TextView
    
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_settings, container, false)
    }
    
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        
        presenter.onAttachView(this)
        initViews(view)
        initListeners()
        
        sendBroadcastViewRestored()
        // This runs after initViews because the show methods read lateinit views, which would
        // throw if still unset. The host activity must implement SettingsContract.Listener, or the
        // cast throws ClassCastException.
        presenter.onFirstTimeViewCreated(
            requireContext(),
            activity as SettingsContract.Listener
        )
    }
    
    override fun onDestroyView() {
        super.onDestroyView()
        // Pairs with onAttachView so the presenter is detached whenever the view it was given is
        // destroyed.
        presenter.onDetachView()
    }
    
    override fun showVersion(version: String) {
        versionTextView.visibility = View.VISIBLE
        versionTextView.text = version
    }
    
    /**
     * No method in this fragment hides the button again.
     */
    override fun showAssignButton() {
        assignChildButton.visibility = View.VISIBLE
    }
    
    override fun showMessage(@StringRes messageId: Int) {
        Toast.makeText(context, messageId, Toast.LENGTH_SHORT).show()
    }
    
    /**
     * The dialog is shown on the child fragment manager, so it belongs to this fragment.
     */
    override fun showFeedbackDialog(userEmail: String) {
        val sendErrorHandler = SendErrorDialog()
        sendErrorHandler.setUserEmail(userEmail)
        sendErrorHandler.setListener(object : SendErrorDialog.SendErrorListener {
            override fun onSendError(userMessage: String, email: String) {
                // onSendError delivers message then email, and the arguments are swapped here to
                // the presenter's email-first order.
                presenter.onSendFeedbackClick(email, userMessage)
                showMessage(R.string.sending_problem_report)
            }
        })
        sendErrorHandler.show(childFragmentManager, "SendErrorDialog")
    }
    
    private fun initViews(view: View) {
        changePasswordButton = view.findViewById(R.id.changePasswordButton)
        giveFeedbackButton = view.findViewById(R.id.giveFeedbackButton)
        assignChildButton = view.findViewById(R.id.assignChildButton)
        changeLanguageButton = view.findViewById(R.id.changeLanguageButton)
        storageUsageButton = view.findViewById(R.id.storageUsageButton)
        versionTextView = view.findViewById(R.id.appVersionTextView)
    }
    
    private fun initListeners() {
        changePasswordButton.setOnClickListener {
            presenter.onChangePasswordClick()
        }
        
        giveFeedbackButton.setOnClickListener {
            presenter.onGiveFeedbackClick()
        }
        
        assignChildButton.setOnClickListener {
            presenter.onAssignChildClick()
        }
        
        changeLanguageButton.setOnClickListener {
            showLanguageSelectorDialog()
        }
        
        storageUsageButton.setOnClickListener {
            presenter.onStorageUsageClick()
        }
    }
    
    /**
     * The broadcast goes through LocalBroadcastManager, so only receivers registered in this
     * process get it, and it is sent on every view creation.
     */
    private fun sendBroadcastViewRestored() {
        val intent = Intent()
        intent.addCategory("at.renvevik.menu")
        intent.action = "at.renvevik.menu.update"
        intent.putExtra("menuItem", 8)
        LocalBroadcastManager.getInstance(requireActivity()).sendBroadcast(intent)
    }
    
    private fun showLanguageSelectorDialog() {
        // The !! throws if the fragment is not attached to a context when the button is tapped.
        MaterialAlertDialogBuilder(context!!)
            .setTitle(R.string.change_language_dialog_title)
            .setItems(
                R.array.languages_list
            ) { dialogInterface: DialogInterface, position: Int ->
                val newLocale = when (position) {
                    // The position indexes R.array.languages_list; position 2, for example, gives
                    // Locale("de", "AT").
                    1 -> Locale("de")
                    2 -> Locale("de", "AT")
                    3 -> Locale("tr")
                    
                    // any other position falls back to English
                    else -> Locale("en")
                }
                
                // The presenter gets the new locale before the redraw so the rebuilt view can use
                // it.
                presenter.onChangeLanguageClick(newLocale)
                // re-attach the fragment so it is redrawn in the new language
                val transaction = fragmentManager?.beginTransaction()
                // With reordering disabled, the detach and attach run as two separate steps, so
                // the view is torn down and rebuilt.
                transaction?.setReorderingAllowed(false)
                // If fragmentManager is null, the safe calls skip the redraw.
                // commitAllowingStateLoss does not throw when the state is already saved.
                transaction
                    ?.detach(this)
                    ?.attach(this)
                    ?.commitAllowingStateLoss()
            }
            .show()
    }
    
    companion object {
        const val TAG = "SettingsFragment"
    }
}
