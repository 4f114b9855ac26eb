/*
 * Collects a registration code typed one character per field into the EditText children of a
 * container and sends the joined code to the view model when the register button is pressed. The
 * fragment then observes the verification result. While loading, it shows a progress bar and
 * disables the button. On an error it shows a toast. On success it navigates to a student or adult
 * registration screen, passing the returned data along.
 */
package at.renvevik.presentation.registration

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import androidx.core.view.children
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import at.renvevik.R
import at.renvevik.domain.Resource
import at.renvevik.domain.error.entities.ErrorEntity
import at.renvevik.extensions.hideKeyboard
import at.renvevik.extensions.toastSh
import at.renvevik.utils.RegistrationAccountType
import com.google.android.material.progressindicator.LinearProgressIndicator
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint
class RegistrationCodeFragment :
    BaseFragment<RegistrationCodeViewModel>(R.layout.fragment_registration_code) {

    /**
     * The view model is scoped to this fragment through the viewModels delegate.
     */
    override val viewModel: RegistrationCodeViewModel by viewModels()

    /**
     * Assigned in initViews; the children's order in the layout sets the order of characters in
     * the joined code.
     */
    lateinit var pinCodeFields: List<EditText>

    private lateinit var registerButton: Button
    private lateinit var progressBar: LinearProgressIndicator

    override fun onViewReady(
        inflatedView: View,
        args: Bundle?,
    ) {
        // Must run before the two calls below, since both read the lateinit fields it assigns.
        initViews(inflatedView)

        initListeners()

        setupPinCodeFields()
    }

    override fun initViewModel() {
        // Observing with viewLifecycleOwner stops updates once the fragment's view is destroyed.
        viewModel.verifyPinData.observe(viewLifecycleOwner) {
            when (it) {
                is Resource.Loading -> {
                    // Disabling the button while loading keeps repeated clicks from sending more
                    // verification requests.
                    registerButton.isEnabled = false
                    progressBar.visibility = View.VISIBLE
                }
                is Resource.Error -> {
                    progressBar.visibility = View.GONE
                    registerButton.isEnabled = true
                    // BadRequestError gets a fixed inline message; every other error type shows
                    // the incorrect-key string resource.
                    when (it.error) {
                        is ErrorEntity.BadRequestError -> {
                            toastSh("Не все символы заполнены")
                        }
                        else -> {
                            toastSh(getString(R.string.error_incorrect_registration_key))
                        }
                    }
                }
                is Resource.Success -> {
                    progressBar.visibility = View.GONE
                    registerButton.isEnabled = true

                    val registrationInfo = Bundle()
                    // The destination reads the verified data from this bundle under the
                    // "registration_data" key.
                    registrationInfo.putParcelable("registration_data", it.data)
                    // Both account types receive the same bundle and differ only in the navigation
                    // action.
                    when (it.data.userType) {
                        RegistrationAccountType.STUDENT -> findNavController().navigate(
                            R.id.action_registrationCodeFragment_to_registrationStudentFragment,
                            registrationInfo
                        )
                        RegistrationAccountType.ADULT -> findNavController().navigate(
                            R.id.action_registrationFragment_to_parentRegistrationSwitchFragment,
                            registrationInfo
                        )
                    }
                }
            }
        }
    }

    private fun initViews(view: View) {
        // Throws ClassCastException if any child of the container is not an EditText.
        pinCodeFields = view.findViewById<ViewGroup>(R.id.registrationCodePin).children
            .map { it as EditText }.toList()

        registerButton = view.findViewById(R.id.registrationCodeRegBtn)
        progressBar = view.findViewById(R.id.lpiRegistrationCodeProgress)
    }

    private fun initListeners() {
        registerButton.setOnClickListener {
            viewModel.onRegisterClick(getPinCodeFromInputFields())
        }
    }

    private fun setupPinCodeFields() {
        // Each field clears its text when it gains focus, and its watcher captures the field's
        // index to decide where focus goes next.
        pinCodeFields.forEachIndexed { index, editText ->
            editText.setOnFocusChangeListener { view, hasFocus ->
                if (hasFocus) {
                    (view as EditText).text?.clear()
                }
            }

            editText.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                    // no implementation
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    // no implementation
                }

                override fun afterTextChanged(s: Editable?) {
                    // Empty text, such as after the focus listener clears a field, returns early
                    // so clearing never moves focus.
                    if (s.isNullOrEmpty()) {
                        return
                    }

                    // Move on to the next empty field, otherwise finish input
                    if (index + 1 < pinCodeFields.size && pinCodeFields[index + 1].text.isNullOrEmpty()) {
                        // With four fields, typing into index 1 while index 2 is empty moves focus
                        // to index 2; if index 2 is filled, or the field is the last, input ends
                        // below.
                        pinCodeFields[index + 1].requestFocus()
                        return
                    }

                    // Input is treated as finished, so focus leaves the field and the keyboard is
                    // hidden.
                    editText.clearFocus()

                    hideKeyboard()
                }

            })
        }
    }

    /**
     * Empty fields add nothing, so fields holding "1", "" and "3" produce "13", which is shorter
     * than the number of fields.
     */
    private fun getPinCodeFromInputFields(): String {
        return pinCodeFields.joinToString(separator = "") {
            it.text.toString()
        }
    }
}
