/*
 * A fragment for linking another child by registration code, done in two steps. The digits typed
 * into the pin fields are joined into one code. Verify checks that the code has at least 5
 * characters, shows a progress indicator and runs a background task that asks the host activity to
 * verify the key. On success the task stores the student's name and switches to the second step.
 * Assign then re-reads the fields and passes the code and name to MainActivity.doDataSyncTask.
 */
package at.renvevik.mvp.ui.settings

import android.content.Context
import android.os.AsyncTask
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.view.children

import at.renvevik.MainActivity
import at.renvevik.R
import at.renvevik.extensions.hideKeyboard
import at.renvevik.model.KeyRegistrationResponse
import at.renvevik.presentation.core.BaseFragment

class AssignAdditionalChildFragment : BaseFragment(R.layout.fragment_assign_additional_child, false) {
    private var activityCallback: AssignAdditionalChildCallbacks? = null
    /**
     * Null until a verification succeeds, and passed on unchanged to the assign request.
     */
    private var studentName: String? = null

    private lateinit var firstStep: LinearLayout
    private lateinit var secondStep: LinearLayout
    private lateinit var verifyKey: Button
    private lateinit var assignChild: Button
    private lateinit var cancel: Button

    private lateinit var childName: TextView

    private lateinit var pinCodeFields: List<EditText>

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Throws ClassCastException if the host does not implement the callbacks. Clearing the
        // reference in onDetach makes a pending task's doInBackground return null.
        activityCallback = context as AssignAdditionalChildCallbacks
    }

    override fun onDetach() {
        super.onDetach()
        activityCallback = null
    }

    override fun onViewReady(inflatedView: View, args: Bundle?) {
        initViews(inflatedView)
        initListeners()
        setupPinCodeFields()
    }

    private fun initViews(parent: View) {
        firstStep = parent.findViewById(R.id.firstStep)
        secondStep = parent.findViewById(R.id.secondStep)
        verifyKey = parent.findViewById(R.id.verifyKey)
        assignChild = parent.findViewById(R.id.assignChild)
        cancel = parent.findViewById(R.id.cancel)

        childName = parent.findViewById(R.id.childName)

        val pinCodeParent: ViewGroup = parent.findViewById(R.id.registrationCodePin)
        // Every direct child of registrationCodePin must be an EditText or this cast fails; the
        // child order is the digit order of the code.
        pinCodeFields = pinCodeParent.children.map { it as EditText }.toList()
    }

    private fun initListeners() {
        verifyKey.setOnClickListener {
            val pinCode = getPinCodeFromInputFields()

            // Counts the characters across all fields, so empty boxes shorten the code:
            // "1","2","","4","5" join to "1245", length 4, which is rejected.
            if (pinCode.length < 5) {
                Toast.makeText(context, R.string.error_too_short_registration_key, Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }

            // Hiding the button stops it from being pressed again until onPostExecute shows it.
            firstStep.findViewById<View>(R.id.progressIndicator).visibility = View.VISIBLE
            firstStep.findViewById<View>(R.id.verifyKey).visibility = View.GONE

            VerifyRegistrationKeyTask(pinCode).execute()
        }

        assignChild.setOnClickListener {
            assignChild(getPinCodeFromInputFields())
        }

        cancel.setOnClickListener {
            activityCallback?.closeAssignAdditionalChild()
        }
    }

    private fun setupPinCodeFields() {
        pinCodeFields.forEachIndexed { index, text ->
            text.setOnFocusChangeListener { v, hasFocus ->
                if (hasFocus) (v as EditText).text?.clear()
            }
            text.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                override fun afterTextChanged(s: Editable?) {
                    // Jump to the next field if it is still empty, otherwise finish the input
                    if (!s.isNullOrEmpty()) {
                        // Typing into field 0 while field 1 is empty moves focus to field 1. If
                        // field 1 is already filled, or this is the last field, focus is cleared
                        // and the keyboard is hidden.
                        val nextEditTextIndex = index + 1

                        if (nextEditTextIndex < pinCodeFields.size && pinCodeFields[nextEditTextIndex].text.isNullOrEmpty()) {
                            pinCodeFields[index + 1].requestFocus()
                        } else {
                            text.clearFocus()
                            hideKeyboard()
                        }
                    }
                }
            })
        }
    }

    /**
     * Empty fields add nothing, so the result may be shorter than the number of fields.
     */
    private fun getPinCodeFromInputFields(): String = pinCodeFields.joinToString("") { it.text.toString() }

    /**
     * Reads the fields again instead of reusing the verified key, so the length is checked a
     * second time.
     */
    private fun assignChild(code: String) {
        if (code.length < 5) {
            Toast.makeText(context, R.string.error_too_short_registration_key, Toast.LENGTH_SHORT).show()
            return
        }

        (requireActivity() as MainActivity).doDataSyncTask(31, Bundle().apply {
            putString("registration_code", code)
            putString(KEY_STUDENT_NAME, studentName)
        })
    }

    private fun showSecondStep() {
        firstStep.visibility = View.GONE
        secondStep.visibility = View.VISIBLE

        childName.text = studentName
    }

    inner class VerifyRegistrationKeyTask(private val registrationKey: String) : AsyncTask<Void, Void, KeyRegistrationResponse>() {
        /**
         * Runs off the main thread. It returns null when the fragment is detached, and
         * onPostExecute then reports that as an incorrect key.
         */
        override fun doInBackground(vararg p0: Void?): KeyRegistrationResponse? = activityCallback?.verifyChildRegistrationKey(registrationKey)
        override fun onPostExecute(registration: KeyRegistrationResponse?) {
            // The progress views are restored before the isAdded check, so they are reset even
            // when the result is ignored.
            firstStep.findViewById<View>(R.id.progressIndicator).visibility = View.GONE
            firstStep.findViewById<View>(R.id.verifyKey).visibility = View.VISIBLE

            if (isAdded) {
                if (registration == null) {
                    Toast.makeText(activity, R.string.error_incorrect_registration_key, Toast.LENGTH_LONG).show()
                } else {
                    // Builds the display name as "firstName lastName", separated by one space.
                    registration.student.let { studentName = "${it.firstName} ${it.lastName}" }
                    showSecondStep()
                }
            }
        }
    }

    interface AssignAdditionalChildCallbacks {
        fun closeAssignAdditionalChild()
        /**
         * Called from the task's background thread, so it must not touch views.
         */
        fun verifyChildRegistrationKey(registrationKey: String): KeyRegistrationResponse
    }

    companion object {
        /**
         * Bundle key that carries the verified student's name in the assign request.
         */
        const val KEY_STUDENT_NAME = "student_name"
    }
}
