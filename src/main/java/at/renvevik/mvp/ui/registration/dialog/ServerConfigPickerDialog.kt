/*
 * Shows every server in ServerConfig.servers as a radio option, lets the user add a server from a
 * label and a host field, and stores the chosen index under "selected_server_config" in
 * AppConfiguration. Views are looked up, then listeners are set, then the list is built, all in
 * onViewCreated. Radio button ids double as list indices, and adding, restoring and saving all
 * rely on that. Saving writes the checked index, calls updateServerConfig(false), passes the
 * chosen label to the optional callback and closes the dialog.
 */
package at.renvevik.mvp.ui.registration.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import at.renvevik.R
import at.renvevik.core.AppConfiguration
import at.renvevik.util.ServerConfig

class ServerConfigPickerDialog(private val callback: OnServerConfigSelected? = null) :
    DialogFragment() {
    
    /**
     * Receives the label of the server chosen on save.
     */
    interface OnServerConfigSelected {
        fun updateServerName(name: String)
    }
    
    private lateinit var appConfiguration: AppConfiguration
    
    private lateinit var addServer: TextView
    private lateinit var save: TextView
    private lateinit var radioGroup: RadioGroup
    private lateinit var newServerLabel: EditText
    private lateinit var newServerHost: EditText
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Recreated by the system, the dialog has lost its caller's callback, so it closes; the
        // user opens it again.
        if (savedInstanceState != null) dismiss()
    }
    
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.setTitle(R.string.choose_server)
        return dialog
    }
    
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_server_url_picker, container, false)
    }
    
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        
        val context = view.context
        // Built from the view's context each time the view is created, before any listener can use
        // it.
        appConfiguration = AppConfiguration(context)
        
        initViews(view)
        initListeners()
        initServerList(context)
    }
    
    private fun initViews(parent: View) {
        addServer = parent.findViewById(R.id.add)
        save = parent.findViewById(R.id.save)
        radioGroup = parent.findViewById(R.id.radioGroup)
        newServerLabel = parent.findViewById(R.id.newServerName)
        newServerHost = parent.findViewById(R.id.newServerURL)
    }
    
    private fun initListeners() {
        addServer.setOnClickListener { addServer(it.context) }
        // The settings are written and the callback runs before the dialog is dismissed.
        save.setOnClickListener {
            updateSettings()
            dismiss()
        }
    }
    
    private fun initServerList(context: Context) {
        // each button's id is the index of its server in ServerConfig.servers
        var id = 0
        for (s in ServerConfig.servers) {
            val button = RadioButton(context)
            button.text = s.label
            button.id = id++
            radioGroup.addView(button)
        }
        
        // Because ids equal indices, the stored int selects the button directly; a stored 2 checks
        // the third server.
        radioGroup.check(
            appConfiguration.getInt(
                "selected_server_config",
                ServerConfig.getDefault()
            )
        )
    }
    
    private fun addServer(context: Context) {
        ServerConfig.servers.add(
            ServerConfig.Server(
                newServerLabel.text.toString(),
                newServerHost.text.toString()
            )
        )
        // size - 1 is the new server's index; with 3 servers before the add, the size becomes 4
        // and 3 is stored.
        appConfiguration.put(
            "selected_server_config",
            ServerConfig.servers.size - 1
        )
        appConfiguration.updateServerConfig(false)
        // Clearing first keeps each id from 0 to size - 1 on exactly one button; rebuilding
        // without it would add a second set of buttons with repeated ids.
        radioGroup.removeAllViews()
        initServerList(context)
    }
    
    private fun updateSettings() {
        // This id is the checked server's index in ServerConfig.servers, as assigned in
        // initServerList.
        val id = radioGroup.checkedRadioButtonId
        appConfiguration.put("selected_server_config", id)
        appConfiguration.updateServerConfig(false)
        
        // The label is read from the list at the same index that was just stored.
        callback?.updateServerName(ServerConfig.servers[id].label)
    }
    
    companion object {
        const val TAG = "ServerConfigPickerDialog"
    }
}
