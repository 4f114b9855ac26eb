/*
 * Builds the update prompt's view from its two constructor values. forceUpdate picks the text,
 * hides the later button and makes the dialog non-cancelable, and currentVersion is filled into
 * the chosen text. The update button sends the user to the store listing of this app's own
 * package.
 */
package at.renvevik.presentation.dialog

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import at.renvevik.R
import at.renvevik.databinding.DialogAppUpdateBinding

/**
 * Asks the user to update the app: a forced update can't be put off or dismissed.
 */
class AppUpdateDialogFragment(private val forceUpdate: Boolean, private val currentVersion: String) : DialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = DialogAppUpdateBinding.inflate(inflater, container, false)
        isCancelable = !forceUpdate
        binding.tvUpdateDialogTextContent.text = getString(
            if (forceUpdate) R.string.app_update_forced_text else R.string.app_update_optional_text, currentVersion
        )
        binding.btnUpdateLaterBtn.visibility = if (forceUpdate) View.GONE else View.VISIBLE
        binding.btnUpdateLaterBtn.setOnClickListener { dismiss() }
        binding.btnUpdateNowBtn.setOnClickListener {
            val packageName = requireContext().packageName
            try {
                // The market scheme opens the installed store app. Where no activity handles it,
                // startActivity throws ActivityNotFoundException and the same listing is opened as
                // a web page instead.
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName")))
            } catch (e: ActivityNotFoundException) {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$packageName")))
            }
        }
        return binding.root
    }
}
