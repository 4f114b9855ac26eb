/*
 * Shows a row of single-character input fields for a registration code and hands the joined code
 * to its presenter when the register button is tapped. An empty field receives a space placeholder
 * when it gains focus, and typing or deleting moves focus along the row. The host activity must
 * implement the registration listener, which the presenter calls once a key is verified. Results
 * come back through the view methods in this class.
 */
package at.renvevik.mvp.ui.registration

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Toast
import androidx.core.view.children
import androidx.fragment.app.Fragment
import at.renvevik.R
import at.renvevik.mvp.contracts.RegistrationCodeContract

@Deprecated(message = "Use presentation.registration.RegistrationCodeFragment")
class RegistrationCodeFragment : Fragment(), RegistrationCodeContract.View {

    private val presenter: RegistrationCodeContract.Presenter = RegistrationCodePresenter()
    private lateinit var registerButton: Button
    private lateinit var pinLayout: LinearLayout
    /**
     * These two fields are the ends of the row: typing never advances past lastCharField, and
     * deleting never steps back before firstCharField. Errors are also shown on lastCharField.
     */
    internal lateinit var lastCharField: EditText
    internal lateinit var firstCharField: EditText

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_registration_code, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        presenter.onAttachView(this)

        initViews(view)
        initListeners()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            // Fails attachment with a clearer message when the host does not implement the
            // listener.
            presenter.attachListener(context as RegistrationCodeContract.Listener)
        } catch (e: ClassCastException) {
            throw ClassCastException("$context must implement RegistrationCodeListener")
        }

    }

    override fun onDestroyView() {
        super.onDestroyView()
        presenter.onDetachView()
    }

    override fun showError(errorMesId: Int) {
        lastCharField.error = getString(errorMesId)
        lastCharField.requestFocus()
    }

    override fun changeRegisterBtnState(state: Boolean) {
        registerButton.isEnabled = state
    }

    override fun showMessage(messageId: Int) {
        Toast.makeText(context, messageId, Toast.LENGTH_SHORT).show()
    }

    private fun initViews(view: View) {

    }

    private fun initListeners() {
        registerButton.setOnClickListener({
            // Clears the previous error before a new attempt.
            lastCharField.error = null
            presenter.onRegisterClick(getPinFromCharFields())
        })
        for (view in pinLayout.children) {
            view.setOnKeyListener({ v, keyCode, event ->
                if (event.action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                    registerButton.requestFocus()
                    true
                } else {
                    false
                }
            })
            view.setOnFocusChangeListener({ v, hasFocus ->
                if(hasFocus && (v as EditText).text.isEmpty()) {
                    v.setText(" ")
                    v.selectAll()
                }
            })
            (view as EditText).addTextChangedListener(object : TextWatcher {
                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                }

                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                }

                override fun afterTextChanged(s: Editable) {
                    // Setting the placeholder also triggers this watcher; ignoring it keeps focus
                    // in place.
                    if (s.toString() == " ") {
                        return
                    }
                    // A single typed character moves focus right, and an emptied field moves focus
                    // left.
                    if (view !== lastCharField && s.length == 1)
                        view.focusSearch(View.FOCUS_RIGHT)?.requestFocus()
                    if (view !== firstCharField && s.isEmpty())
                        view.focusSearch(View.FOCUS_LEFT)?.requestFocus()
                }
            })
        }
    }

    /**
     * Joins the fields in layout order and skips placeholders. For example, fields holding 1, 2, a
     * space and 4 give 124.
     */
    private fun getPinFromCharFields(): String {
        val pin = StringBuilder()
        for (view in pinLayout.children) {
            val letter = (view as EditText).text.toString()
            if (letter == " ") {
                continue
            }
            pin.append(letter)
        }
        return pin.toString()
    }

    companion object {

        const val TAG = "RegistrationCodeFragment"
    }
}
