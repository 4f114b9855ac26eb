/*
 * Drives an account-deletion screen where the user requests a code, types it across five text
 * fields and confirms. Clicks go to DeleteUserViewModel, and onViewCreated collects its three
 * flows (confirm-button state, code-request result, deletion result) and turns them into button
 * enablement and dialogs. The binding exists only between onCreateView and onDestroyView, so every
 * helper that reads it must run inside that window. A successful deletion ends with
 * MainActivity.forceLogout.
 */
package at.renvevik.next.feature.user.delete

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import at.renvevik.MainActivity
import at.renvevik.R
import at.renvevik.data.error.exceptions.hideKeyboard
import at.renvevik.databinding.FragmentDeleteUserBinding
import at.renvevik.domain.Resource
import at.renvevik.domain.error.entities.DeletingUserErrorEntity
import at.renvevik.domain.error.entities.ErrorEntity
import at.renvevik.next.extensions.collectWithLifecycle
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.textfield.TextInputEditText
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint
class DeleteUserFragment : Hilt_DeleteUserFragment() {
    private var _binding: FragmentDeleteUserBinding? = null
    /**
     * Throws if read before onCreateView or after onDestroyView.
     */
    private val binding get() = _binding!!

    private val viewModel: DeleteUserViewModel by viewModels()

    companion object {
        const val TAG = "DeleteUserFragment"
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        _binding = FragmentDeleteUserBinding.inflate(inflater, container, false)

        binding.btnDeleteUserRequestCode.setOnClickListener {
            viewModel.onRequestCodeClick()
        }

        binding.btnDeleteUserConfirmButton.setOnClickListener {
            // The code sent is the five fields joined in order. For example, fields "1", "2", "",
            // "4", "5" give "1245", which is passed on unchanged.
            viewModel.onDeleteAccountClick(getPinCodeFields().map { it.text }.joinToString(""))
        }

        binding.btnDeleteUserResendCode.setOnClickListener {
            viewModel.onResendCodeClick()
        }

        binding.btnDeleteUserCancelButton.setOnClickListener {
            requireActivity().supportFragmentManager.popBackStack()
        }

        // Each listener captures its own index, so each field knows which field comes next.
        for((index, editText) in getPinCodeFields().withIndex()) {
            editText.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}

                override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
                    // Sends the whole joined code on every change, not just this field's text.
                    viewModel.onCodeChanged(getPinCodeFields().map { it.text }.joinToString(""))

                    // after a digit is entered, move on to the next field or close the keyboard on the last one
                    if(count >= 1) {
                        // Index 4 is the last of the five fields, so the keyboard closes there
                        // instead of moving focus.
                        if(index + 1 == getPinCodeFields().size) {
                            this@DeleteUserFragment.hideKeyboard()
                        } else {
                            val nextEditText = getPinCodeFields()[index + 1]
                            nextEditText.requestFocus()
                        }
                    }
                }

                override fun afterTextChanged(p0: Editable?) {}
            })

            // Focusing a field that already holds text clears it, so a new digit replaces the old
            // one. The clear fires onTextChanged with count 0, which does not move focus on.
            editText.setOnFocusChangeListener { _, hasFocus ->
                if(hasFocus && editText.length() > 0) {
                    editText.text?.clear()
                }
            }
        }

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        viewModel.deleteButtonState.collectWithLifecycle(viewLifecycleOwner) {
            binding.btnDeleteUserConfirmButton.isEnabled = it
        }

        viewModel.requestCodeData.collectWithLifecycle(viewLifecycleOwner) { state ->
            when(state) {
                is Resource.Loading -> changeButtonsState(false)
                is Resource.Success -> {
                    MaterialAlertDialogBuilder(requireContext())
                        .setMessage(R.string.delete_user_code_sent)
                        .setPositiveButton(R.string.ok) { _, _ -> }
                        .show()

                    // After a code is sent, confirm is enabled only if the fields together hold
                    // exactly five characters.
                    binding.btnDeleteUserConfirmButton.isEnabled =
                        getPinCodeFields().map { it.text }.joinToString("").length == 5
                }
                is Resource.Error -> {
                    showErrorDialog(state.error)

                    // Re-enables request and resend after a failure. Confirm follows the
                    // five-character rule in changeButtonsState.
                    changeButtonsState(true)
                }
                // A null state means no result yet, so nothing changes.
                null -> Unit
            }
        }

        viewModel.deleteUserData.collectWithLifecycle(viewLifecycleOwner) { state ->
            when(state) {
                is Resource.Loading -> changeButtonsState(false)
                is Resource.Success -> {
                    (requireActivity() as MainActivity).forceLogout()
                }
                is Resource.Error -> {
                    showErrorDialog(state.error)

                    changeButtonsState(true)
                }
                null -> Unit
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the reference to the view tree. Any later read through binding throws.
        _binding = null
    }

    private fun getPinCodeFields() : List<TextInputEditText> {
        // The order of this list sets both the digit order in the joined code and the order in
        // which focus moves.
        return listOf(binding.etDeleteUserCode1, binding.etDeleteUserCode2, binding.etDeleteUserCode3, binding.etDeleteUserCode4, binding.etDeleteUserCode5)
    }

    private fun changeButtonsState(enabled: Boolean) {
        binding.btnDeleteUserRequestCode.isEnabled = enabled
        binding.btnDeleteUserResendCode.isEnabled = enabled

        // confirm stays disabled unless all five digits are entered
        val newState =
            if(enabled) getPinCodeFields().map { it.text }.joinToString("").length == 5
            else false
        binding.btnDeleteUserConfirmButton.isEnabled = newState
    }

    private fun showErrorDialog(error: ErrorEntity) {
        // Every branch of the when below, including else, assigns both values exactly once.
        val codeEnabled: Boolean

        val errorStringId: Int
        when(error) {
            is DeletingUserErrorEntity.DeletingCodeNotFoundError -> {
                errorStringId = R.string.delete_code_not_found_error
                codeEnabled = false
            }

            is DeletingUserErrorEntity.ExpiredDeletingCodeError -> {
                errorStringId = R.string.delete_code_expired_error
                codeEnabled = false
            }

            is DeletingUserErrorEntity.DeletingCodeAlreadyExistsError -> {
                errorStringId = R.string.delete_code_already_sent_error
                // Only this case sets codeEnabled to true, so only its dialog offers a resend
                // button.
                codeEnabled = true
            }

            is DeletingUserErrorEntity.UserHasNoEmailError -> {
                errorStringId = R.string.delete_code_email_error
                codeEnabled = false
            }

            is DeletingUserErrorEntity.DeletingCodeEmailLimitError -> {
                errorStringId = R.string.delete_code_limit_error
                codeEnabled = false
            }

            else -> {
                errorStringId = R.string.unknown_error
                codeEnabled = false
            }
        }

        val builder = MaterialAlertDialogBuilder(requireContext())
            .setMessage(errorStringId)
            .setPositiveButton(R.string.ok) { _, _ -> }
            .setCancelable(false)

        if(codeEnabled) {
            // The resend button calls the same view-model method as the on-screen resend button.
            builder.setNegativeButton(R.string.delete_user_resend_code) { _, _ ->
                viewModel.onResendCodeClick()
            }
        }

        builder.show()
    }
}
