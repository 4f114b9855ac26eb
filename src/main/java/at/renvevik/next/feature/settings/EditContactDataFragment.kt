/*
 * Lets the user edit an email address and a phone number and save them through
 * EditContactDataViewModel. Every text change is pushed into the view model, and its uiStateFlow
 * controls the save button, the progress indicator, the field contents and the error display.
 * onCreateView inflates the binding and wires the listeners, onViewCreated collects state for the
 * view's lifecycle, and onDestroyView drops the binding. A Success state shows a dialog whose OK
 * button pops back; an Error state either marks one field or shows a dialog through
 * showErrorDialog.
 */
package at.renvevik.next.feature.settings

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import at.renvevik.R
import at.renvevik.databinding.FragmentEditContactDataBinding
import at.renvevik.next.extensions.collectWithLifecycle
import at.renvevik.next.feature.settings.EditContactDataViewModel.UiState
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint
class EditContactDataFragment : Hilt_EditContactDataFragment() {

    companion object {
        const val TAG = "EditContactDataFragment"
    }

    //Binding
    private var _binding: FragmentEditContactDataBinding? = null
    /**
     * Throws if read before onCreateView or after onDestroyView, so it is only usable while the
     * view exists.
     */
    private val binding get() = _binding!!

    //ViewModel
    private val viewModel: EditContactDataViewModel by viewModels()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentEditContactDataBinding.inflate(inflater, container, false)

        // The listeners below capture this local value rather than the getter.
        val binding = _binding!!

        binding.saveChangesBtn.setOnClickListener { viewModel.saveChanges() }
        binding.cancelBtn.setOnClickListener { parentFragmentManager.popBackStack() }
        // Every change, including setText from the state collector, is sent to the view model, and
        // any error shown under the field is cleared as soon as the text changes.
        binding.emailInputLayout.editText?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                viewModel.updateEmail(s.toString())
                binding.emailInputLayout.isErrorEnabled = false
            }

            override fun afterTextChanged(s: Editable?) {
            }

        })
        binding.phoneInputLayout.editText?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                viewModel.updatePhone(s.toString())
                binding.phoneInputLayout.isErrorEnabled = false
            }

            override fun afterTextChanged(s: Editable?) {
            }

        })

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Collection is tied to viewLifecycleOwner, so it follows the view that binding points to
        // rather than the fragment instance.
        viewModel.uiStateFlow.collectWithLifecycle(viewLifecycleOwner) { state ->
            when (state) {
                UiState.Loading -> {
                    binding.saveChangesBtn.isEnabled = false
                    binding.progressIndicator.visibility = View.VISIBLE
                    // INVISIBLE rather than GONE keeps the button's space in the layout while the
                    // progress indicator shows.
                    binding.saveChangesBtn.visibility = View.INVISIBLE
                }
                is UiState.InProgress -> {
                    binding.saveChangesBtn.isEnabled = state.isSavingAvailable
                    binding.progressIndicator.visibility = View.GONE
                    binding.saveChangesBtn.visibility = View.VISIBLE
                    // Text is only replaced when it differs, because setText fires the watcher,
                    // which calls updateEmail again. For example, after the user types "a@b", the
                    // watcher sends it, the state comes back with "a@b", and the strings match, so
                    // nothing is set and the cursor stays put.
                    if(state.email != binding.emailInputLayout.editText?.text.toString()) binding.emailInputLayout.editText?.setText(
                        state.email
                    )
                    if(state.phone != binding.phoneInputLayout.editText?.text.toString()) binding.phoneInputLayout.editText?.setText(
                        state.phone
                    )
                }
                UiState.Success -> {
                    binding.progressIndicator.visibility = View.GONE
                    // Disabled so the same changes can't be saved again while the dialog is open.
                    binding.saveChangesBtn.isEnabled = false
                    MaterialAlertDialogBuilder(requireContext())
                        .setTitle(R.string.edit_contact_data_success)
                        .setPositiveButton(R.string.ok) { dialog, _ ->
                            dialog.dismiss()
                            // The screen closes only after the user acknowledges the dialog.
                            parentFragmentManager.popBackStack()
                        }.show()
                }
                is UiState.Error -> {
                    binding.progressIndicator.visibility = View.GONE
                    binding.saveChangesBtn.visibility = View.VISIBLE
                    // Save stays disabled after an error until a later InProgress state enables it
                    // through isSavingAvailable.
                    binding.saveChangesBtn.isEnabled = false
                    // Map the result code of the save attempt to its error message
                    when (state.code) {
                        1 -> showErrorDialog(R.string.sync_error)
                        // Codes 2, 3 and 21 show the message under the matching input instead of
                        // in a dialog, and the text watcher clears it on the next edit.
                        2 -> {
                            binding.emailInputLayout.isErrorEnabled = true
                            binding.emailInputLayout.error = getString(R.string.error_invalid_email)
                        }
                        3 -> {
                            binding.phoneInputLayout.isErrorEnabled = true
                            binding.phoneInputLayout.error = getString(R.string.error_invalid_phone_number)
                        }
                        21 -> {
                            binding.emailInputLayout.isErrorEnabled = true
                            binding.emailInputLayout.error = getString(R.string.error_email_exists)
                        }
                        -1 -> showErrorDialog(R.string.not_found_error)
                        else -> showErrorDialog(R.string.unknown_error)
                    }
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()

        //Free up memory
        _binding = null
    }

    /**
     * reason is a string resource id shown as the message under a fixed error title, and the
     * button only dismisses the dialog, so the user stays on this screen.
     */
    private fun showErrorDialog(reason: Int) {
        MaterialAlertDialogBuilder(requireContext())
            .setTitle(R.string.error)
            .setMessage(reason)
            .setPositiveButton(R.string.ok) { dialog, _ -> dialog.dismiss() }
            .show()
    }
}
