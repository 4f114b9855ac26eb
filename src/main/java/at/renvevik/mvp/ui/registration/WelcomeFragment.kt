/*
 * Start screen with four buttons, each forwarding its click to the host activity through
 * WelcomeScreenListener. onAttach requires the host to implement that interface. It turns a failed
 * cast into a ClassCastException that names the offending context.
 */
package at.renvevik.mvp.ui.registration

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import androidx.fragment.app.Fragment

import at.renvevik.R

class WelcomeFragment : Fragment() {
    private var listener: WelcomeScreenListener? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_start_screen, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initListeners(view)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The cast failure is rethrown with a message that names the context.
        listener = try {
            context as WelcomeScreenListener
        } catch (e: ClassCastException) {
            throw ClassCastException("$context must implement WelcomeScreenListener")
        }
    }

    private fun initListeners(view: View) {
        // The ?. call skips the callback if no listener is set. onAttach assigns the listener
        // before any view exists.
        view.findViewById<Button>(R.id.startScreenLoginBtn).setOnClickListener { listener?.onLoginBtnClicked() }
        view.findViewById<Button>(R.id.startScreenRegisterBtn).setOnClickListener { listener?.onRegisterBtnClicked() }
        view.findViewById<Button>(R.id.startScreenHelpBtn).setOnClickListener { listener?.onHelpBtnClicked() }
        view.findViewById<Button>(R.id.startScreenRequestBtn).setOnClickListener { listener?.onRequireAppClicked() }
    }

    companion object {
        const val TAG = "WelcomeFragment"
    }
}
