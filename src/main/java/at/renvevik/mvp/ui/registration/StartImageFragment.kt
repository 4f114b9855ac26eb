/*
 * Shows the start screen header: a back arrow, the logo and the label of the selected server.
 * appConfig is created before initView, which reads the stored server index. Reaching the logo-tap
 * threshold opens a security check. Passing it shows the server label and stores an is_developer
 * flag. Tapping the label opens a picker whose callback rewrites the label. The host can toggle
 * the back arrow through showArrow and hideArrow.
 */
package at.renvevik.mvp.ui.registration

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment

import at.renvevik.R
import at.renvevik.core.AppConfiguration
import at.renvevik.core.Configuration
import at.renvevik.mvp.ui.registration.dialog.SecurityCheckDialog
import at.renvevik.mvp.ui.registration.dialog.ServerConfigPickerDialog
import at.renvevik.util.ServerConfig

class StartImageFragment : Fragment() {
    private lateinit var backArrow: View
    private lateinit var logoImage: View
    private lateinit var serverTextView: TextView

    /**
     * Counts taps for the fragment's whole lifetime and is never reset. After the tenth tap, every
     * further tap opens the check again.
     */
    private var logoClicks: Int = 0

    private lateinit var appConfig: Configuration

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_start_image, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        appConfig = AppConfiguration(requireContext())
        initView(view)
        initListeners()
    }

    /**
     * backArrow is lateinit, so calling this before onViewCreated throws
     * UninitializedPropertyAccessException.
     */
    fun showArrow() {
        backArrow.visibility = View.VISIBLE
    }

    fun hideArrow() {
        // GONE also frees the arrow's layout space, unlike INVISIBLE.
        backArrow.visibility = View.GONE
    }

    private fun initView(view: View) {
        backArrow = view.findViewById(R.id.startImageBack)
        logoImage = view.findViewById(R.id.startImageLogo)
        serverTextView = view.findViewById(R.id.startServerText)

        // Looks up the server by the stored selected_server_config value, falling back to
        // ServerConfig.getDefault(). The as cast throws if that entry is missing or not a Server.
        serverTextView.text = (ServerConfig.servers[appConfig.getInt("selected_server_config", ServerConfig.getDefault())] as ServerConfig.Server).label
    }

    private fun initListeners() {
        backArrow.setOnClickListener { requireActivity().onBackPressed() }
        logoImage.setOnClickListener { logoClickListener() }
        serverTextView.setOnClickListener { showServerPicker() }
    }

    // Repeated taps on the logo open a password check that unlocks the server picker
    private fun logoClickListener() {
        // For example, taps one to nine do nothing and tap ten opens the dialog.
        logoClicks++
        if (logoClicks >= DEV_CLICK_COUNT) {
            SecurityCheckDialog
                .newInstance(object : SecurityCheckDialog.SecurityCheckCallback {
                    override fun onSuccess() {
                        // Only a successful check reveals the label and stores the flag. A failure
                        // just shows a toast, and the next tap retries.
                        serverTextView.visibility = View.VISIBLE
                        appConfig.put("is_developer", true)
                        Toast.makeText(requireContext(), "You may now change server!", Toast.LENGTH_SHORT).show()
                    }

                    override fun onFailure() {
                        Toast.makeText(requireContext(), "Wrong password!", Toast.LENGTH_SHORT).show()
                    }
                })
                .show(requireFragmentManager(), "SecurityCheckDialog")
        }
    }

    private fun showServerPicker() {
        val serverConfigPickerDialog = ServerConfigPickerDialog(object : ServerConfigPickerDialog.OnServerConfigSelected {
            override fun updateServerName(name: String) {
                // The label changes only through this callback from the picker.
                serverTextView.text = name
            }
        })
        serverConfigPickerDialog.show(requireFragmentManager(), "ServerConfigPickerDialog")
    }

    companion object {
        const val TAG = "StartImageFragment"
        const val DEV_CLICK_COUNT = 10
    }
}
