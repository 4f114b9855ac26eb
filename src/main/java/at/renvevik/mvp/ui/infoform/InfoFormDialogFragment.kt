/*
 * Shows one information form as a full-width dialog that cannot be cancelled, with an optional
 * image from app-private storage above HTML text whose links can be clicked. In onCreateView the
 * window is made transparent and titleless and the layout is inflated. In onViewCreated the views
 * are bound, filled from infoForm and the confirm button is wired. onResume then widens the
 * window. Confirming stores the form's id under "last_info_id" in appConfig and dismisses.
 */
package at.renvevik.mvp.ui.infoform

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.text.Html
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import at.renvevik.R
import at.renvevik.core.Configuration
import at.renvevik.model.InfoForm
import at.renvevik.util.Utils
import com.google.firebase.crashlytics.FirebaseCrashlytics
import java.io.File

/**
 * Every parameter has a default, so a no-argument constructor exists for the system to recreate
 * the fragment; the recreated fragment then holds an empty form with id 0.
 */
class InfoFormDialogFragment(private val infoForm: InfoForm = InfoForm(0, "", null), private var appConfig: Configuration? = null) : DialogFragment() {
    private var crashlytics = FirebaseCrashlytics.getInstance()
    private lateinit var imageContainer: ImageView
    private lateinit var textContent: TextView
    private lateinit var confirmButton: Button

    companion object {
        const val TAG = "InfoFormDialogFragment"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Recreated by the system, the dialog has lost its form, so it closes; MainActivity shows
        // the form again.
        if (savedInstanceState != null) dismiss()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        if (dialog != null && dialog!!.window != null) {
            dialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            dialog!!.window!!.requestFeature(Window.FEATURE_NO_TITLE)
        }
        // Back presses and outside taps do not close the dialog; only the confirm button, or the
        // recreation path in onCreate, does.
        isCancelable = false
        return inflater.inflate(R.layout.information_form, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews(view)
        setupViews()
        initListeners()
    }

    override fun onResume() {
        if (dialog != null && dialog!!.window != null) {
            // Stretches the window to the screen width, while its height follows the content.
            dialog!!.window!!.setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        }
        super.onResume()
    }

    private fun initViews(root: View) {
        imageContainer = root.findViewById(R.id.infoImageContainer)
        textContent = root.findViewById(R.id.infoTextContent)
        confirmButton = root.findViewById(R.id.infoConfirmBtn)
    }

    private fun setupViews() {
        if (infoForm.imagePath == null) {
            imageContainer.visibility = View.GONE
            crashlytics.log("The user is shown info form " + infoForm.id + " without image")
        } else {
            imageContainer.visibility = View.VISIBLE
            // imagePath is taken as relative to the private storage root.
            val imageFile = File(Utils.getStorageRoot(requireContext(), Utils.STORAGE_PRIVATE), infoForm.imagePath)
            imageContainer.setImageURI(Uri.fromFile(imageFile))
            crashlytics.log("The user is shown info form " + infoForm.id + " with an image")
        }
        textContent.text = Html.fromHtml(infoForm.text)
        textContent.movementMethod = LinkMovementMethod.getInstance()
    }

    private fun initListeners() {
        confirmButton.setOnClickListener {
            // With appConfig null, as by default or after hide, nothing is stored but the dialog
            // still closes.
            appConfig?.put("last_info_id", infoForm.id)
            hide()
        }
    }

    private fun hide() {
        appConfig = null
        dismiss()
    }
}
