/*
 * Lets the user change their password. The three fields drop whitespace as it is typed. The button
 * checks that the new password and its confirmation match and are at least 8 characters long, then
 * hands the current and new password to MainActivity's change-password sync task. Results come
 * back as PasswordChangedEvent on the application bus, which this fragment listens to only while
 * resumed, and failures set an error on the matching field. Any edit clears that field's error.
 */
package at.renvevik;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;

import at.renvevik.presentation.core.BaseFragment;
import at.renvevik.services.RenvevikService;

import com.google.android.material.textfield.TextInputLayout;
import com.squareup.otto.Subscribe;

public class ChangePasswordFragment extends BaseFragment {
	private TextInputLayout currentPassword;
	private TextInputLayout newPassword;
	private TextInputLayout newPasswordConfirm;
	private Button changePasswordButton;

	public ChangePasswordFragment() {
		super(R.layout.fragment_change_password, false);
	}

	@Override
	public void onViewReady(View inflatedView, Bundle savedInstanceState) {
		initViews(inflatedView);
		initListeners();
	}

	@Override
	public void onResume() {
		super.onResume();
		RenvevikApplication.bus.register(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		RenvevikApplication.bus.unregister(this);
	}

	private void initViews(View rootView) {
		currentPassword = rootView.findViewById(R.id.txtCurrentPassword);
		newPassword = rootView.findViewById(R.id.txtNewPassword);
		newPasswordConfirm = rootView.findViewById(R.id.txtNewPasswordConfirm);

		changePasswordButton = rootView.findViewById(R.id.btnChangePassword);
	}

	private void initListeners() {
		changePasswordButton.setOnClickListener(view -> {
			// Clears errors from an earlier attempt before validating again.
			currentPassword.setErrorEnabled(false);
			newPassword.setErrorEnabled(false);
			newPasswordConfirm.setErrorEnabled(false);

			String newPasswordText = newPassword.getEditText().getText().toString();
			String newPasswordConfirmText = newPasswordConfirm.getEditText().getText().toString();

			// Mismatch is checked first, so a short pair that differs, such as abc and abd,
			// reports the mismatch rather than the length.
			if (!newPasswordText.equals(newPasswordConfirmText)) {
				newPassword.setErrorEnabled(true);
				newPassword.setError(getString(R.string.passwords_dont_match));
			} else if (newPassword.getEditText().getText().length() < 8) {
				newPassword.setErrorEnabled(true);
				newPassword.setError(getString(R.string.password_too_short));
			} else {
				requestPasswordChange();
			}
		});

		// Returns the inserted text without whitespace, and the EditText stores that instead of
		// the original text, so pasting a b c stores abc.
		InputFilter inputFilter = (source, start, end, dest, dstart, dend) -> {
			StringBuilder sb = new StringBuilder();
			for (int i = start; i < end; i++) {
				if (!Character.isWhitespace(source.charAt(i))) {
					sb.append(source.charAt(i));
				}
			}
			return sb.toString();
		};

		currentPassword.getEditText().addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void afterTextChanged(Editable editable) {
				currentPassword.setErrorEnabled(false);
			}
		});

		newPassword.getEditText().addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void afterTextChanged(Editable editable) {
				newPassword.setErrorEnabled(false);
			}
		});

		newPasswordConfirm.getEditText().addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void afterTextChanged(Editable editable) {
				newPasswordConfirm.setErrorEnabled(false);
			}
		});

		// setFilters replaces any filters already on these fields, such as a length limit from the
		// layout.
		currentPassword.getEditText().setFilters(new InputFilter[]{inputFilter});
		newPassword.getEditText().setFilters(new InputFilter[]{inputFilter});
		newPasswordConfirm.getEditText().setFilters(new InputFilter[]{inputFilter});
	}

	@Subscribe
	public void onPasswordChangedEvent(MainActivity.PasswordChangedEvent pce) {
		// A successful change needs no handling here.
		if (!pce.isSuccess) {
			// Codes -3 and -1 get their own messages. Every other code shows the generic error on
			// the current password field.
			switch (pce.errorCode) {
				case -3:
					newPassword.setErrorEnabled(true);
					newPassword.setError(getString(R.string.password_must_not_be_the_same));

					break;
				case -1:
					currentPassword.setErrorEnabled(true);
					currentPassword.setError("Wrong password");

					break;
				default:
					currentPassword.setErrorEnabled(true);
					currentPassword.setError(getString(R.string.error_changing_password));
			}
		}
	}

	/**
	 * Sends the current and new password to MainActivity sync task BACKGROUND_TASK_CHANGE_PASSWORD,
	 * which requires a MainActivity host.
	 */
	private void requestPasswordChange() {
		Bundle data = new Bundle();
		data.putString("password", currentPassword.getEditText().getText().toString());
		data.putString("newpassword", newPassword.getEditText().getText().toString());

		((MainActivity) requireActivity()).doDataSyncTask(RenvevikService.BACKGROUND_TASK_CHANGE_PASSWORD, data);
	}
}
