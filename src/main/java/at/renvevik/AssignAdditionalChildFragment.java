/*
 * A two-step screen for linking another child with a registration key typed one character per
 * field. In step one, the verify button checks that the key has at least five characters. It then
 * runs VerifyRegistrationKeyTask, which asks the host activity to check the key through
 * AssignAdditionalChildCallbacks. A non-null answer stores the student's name in studentName and
 * swaps in the second-step layout. In step two, the assign button rebuilds the key from the fields
 * and starts a background service with the key and that name. The host must implement the
 * callbacks interface, because onAttach casts to it.
 */
package at.renvevik;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import at.renvevik.model.KeyRegistrationResponse;
import at.renvevik.model.KeyRegistrationStudent;
import at.renvevik.util.SingleCharacterEditTextAccessibilityDelegate;
import at.renvevik.util.Utils;

public class AssignAdditionalChildFragment extends Fragment {
    public static final String KEY_STUDENT_NAME = "student_name";

    /**
     * Set in onAttach. Both the verification task and the cancel button use it.
     */
    private AssignAdditionalChildCallbacks activityCallback;

    private Button verifyKey;
    private Button assignChild;
    private Button cancel;
    private TextView childName;
    private EditText lastCharField;
    private EditText firstCharField;

    /**
     * Written only by onPostExecute after a successful verification. It is read by showSecondStep
     * and assignChild.
     */
    private String studentName;

    private LinearLayout firstStep;
    private LinearLayout secondStep;
    private LinearLayout pinCharFields;

    public static AssignAdditionalChildFragment newInstance() {
        return new AssignAdditionalChildFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement AssignAdditionalChildCallbacks makes this cast throw
        // ClassCastException.
        activityCallback = (AssignAdditionalChildCallbacks) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_assign_additional_child, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        initListeners();
    }

    private void initViews(View view) {
        firstStep = view.findViewById(R.id.firstStep);
        secondStep = view.findViewById(R.id.secondStep);
        verifyKey = view.findViewById(R.id.verifyKey);
        assignChild = view.findViewById(R.id.assignChild);
        cancel = view.findViewById(R.id.cancel);
        childName = view.findViewById(R.id.childName);
        pinCharFields = view.findViewById(R.id.pinCharFields);
        firstCharField = view.findViewById(R.id.firstCharField);
        // Focus is requested before initListeners attaches the focus listener. So the first field
        // starts empty, without the placeholder space.
        firstCharField.requestFocus();
        lastCharField = view.findViewById(R.id.lastCharField);

        // On API level 23 and below, each of the five single-character fields gets
        // SingleCharacterEditTextAccessibilityDelegate. Newer versions keep the default delegate.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            EditText secondCharField = view.findViewById(R.id.secondCharField);
            EditText thirdCharField = view.findViewById(R.id.thirdCharField);
            EditText fourthCharField = view.findViewById(R.id.fourthCharField);

            firstCharField.setAccessibilityDelegate(new SingleCharacterEditTextAccessibilityDelegate(firstCharField));
            secondCharField.setAccessibilityDelegate(new SingleCharacterEditTextAccessibilityDelegate(secondCharField));
            thirdCharField.setAccessibilityDelegate(new SingleCharacterEditTextAccessibilityDelegate(thirdCharField));
            fourthCharField.setAccessibilityDelegate(new SingleCharacterEditTextAccessibilityDelegate(fourthCharField));
            lastCharField.setAccessibilityDelegate(new SingleCharacterEditTextAccessibilityDelegate(lastCharField));
        }
    }

    private void initListeners() {
        verifyKey.setOnClickListener(v -> {
            String registrationKey = getRegistrationKey();
            // The length is counted after placeholder spaces are dropped. For example, fields
            // "A","B"," ","C","D" give "ABCD", which has length 4 and is rejected.
            if (registrationKey.length() < 5) {
                Toast.makeText(getContext(),
                        R.string.error_too_short_registration_key, Toast.LENGTH_SHORT).show();
                return;
            }

            // The keyboard is hidden before the check starts.
            Utils.hideSoftInput(getActivity(), lastCharField);

            new VerifyRegistrationKeyTask(registrationKey).execute();
        });

        assignChild.setOnClickListener(v ->
                assignChild(getRegistrationKey()));

        cancel.setOnClickListener(v ->
                activityCallback.closeAssignAdditionalChild());

        initKeyFieldsListeners();
    }

    private void initKeyFieldsListeners() {
        for (int i = 0; i < pinCharFields.getChildCount(); i++) {
            EditText edit = (EditText) pinCharFields.getChildAt(i);

            // Enter on key-down moves focus to the verify button and consumes the event. Other
            // keys return false so normal typing still reaches the field.
            edit.setOnKeyListener((v, keyCode, event) -> {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_ENTER) {
                        verifyKey.requestFocus();
                        return true;
                    }
                }
                return false;
            });

            // When a field gains focus while empty, it is filled with a space that is then
            // selected. A typed character replaces the space, and backspace deletes it to length
            // 0. Without it, backspace in an empty field changes no text, and the watcher would
            // never step back.
            edit.setOnFocusChangeListener((v, hasFocus) -> {
                if (hasFocus) {
                    EditText editText = (EditText) v;
                    if (editText.getText().length() == 0) {
                        editText.setText(" ");
                        editText.selectAll();
                    }
                }
            });


            edit.addTextChangedListener(new TextWatcher() {
                @Override
                public void afterTextChanged(Editable s) {
                    // The placeholder space is ignored here. Otherwise setting the placeholder
                    // would itself move focus.
                    if (s.toString().equals(" ")) {
                        return;
                    }

                    // Forward step: one character in any field but the last moves focus right. For
                    // example, typing "7" over the selected space gives length 1, so focusSearch
                    // finds the next field. A null result, meaning nothing lies to the right, is
                    // ignored.
                    if (edit != lastCharField) {
                        if (s.length() == 1) {
                            View nextField = edit.focusSearch(View.FOCUS_RIGHT);
                            if (nextField != null) {
                                nextField.requestFocus();
                            }
                        }
                    }

                    // Backward step: a field other than the first that becomes empty moves focus
                    // left. The placeholder on the newly focused field keeps this going one field
                    // per backspace.
                    if (edit != firstCharField) {
                        if (s.length() == 0) {
                            View previousField = edit.focusSearch(View.FOCUS_LEFT);
                            if (previousField != null) {
                                previousField.requestFocus();
                            }
                        }
                    }

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }
            });
        }
    }

    /**
     * Joins the field texts in child order and skips fields holding only the placeholder space.
     * Fields that were never focused contribute their empty text.
     */
    private String getRegistrationKey() {
        String registrationKey = "";
        for (int i = 0; i < pinCharFields.getChildCount(); i++) {
            EditText editText = (EditText) pinCharFields.getChildAt(i);
            String text = editText.getText().toString();
            if (!text.equals(" ")) {
                registrationKey += text;
            }
        }

        return registrationKey;
    }

    private void assignChild(String registrationKey) {
        // Uses the same five-character minimum as the verify button, because this path reads the
        // fields again on its own.
        if (registrationKey.length() < 5) {
            Toast.makeText(getContext(),
                    R.string.error_too_short_registration_key, Toast.LENGTH_SHORT).show();
            return;
        }

        FragmentActivity activity = getActivity();

        // If the fragment is detached, getActivity returns null and no service is started.
        if (activity != null) {
            Bundle bundle = new Bundle();
            bundle.putString("registration_code", registrationKey);
            bundle.putString(KEY_STUDENT_NAME, studentName);

            // From Android 8 (API 26) on, a background app cannot use startService. So that case
            // goes through startForegroundService, and the bundle also carries
            // is_app_in_background.
            if (RenvevikApplication.isAppInBackground() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                bundle.putBoolean("is_app_in_background", true);
                activity.startForegroundService(Utils.prepareBackgroundTaskIntent(
                        getActivity(), 31, bundle));
            } else {
                activity.startService(Utils.prepareBackgroundTaskIntent(
                        getActivity(), 31, bundle));
            }
        }
    }

    /**
     * Expects studentName to be set first. onPostExecute assigns it just before calling this.
     */
    private void showSecondStep() {
        firstStep.setVisibility(View.GONE);
        secondStep.setVisibility(View.VISIBLE);
        childName.setText(studentName);
    }

    /**
     * doInBackground calls the host's verifyChildRegistrationKey off the main thread, so that call
     * may block. onPostExecute runs on the main thread and updates the views.
     */
    public class VerifyRegistrationKeyTask extends AsyncTask<Void, Void, KeyRegistrationResponse> {
        private String registrationKey;

        public VerifyRegistrationKeyTask(String registrationKey) {
            this.registrationKey = registrationKey;
        }

        @Override
        protected KeyRegistrationResponse doInBackground(Void... voids) {
            return activityCallback.verifyChildRegistrationKey(registrationKey);
        }

        @Override
        protected void onPostExecute(KeyRegistrationResponse registrationResponse) {
            // The fragment may have been removed while the task ran. In that case its views and
            // context are not used.
            if (!isAdded()) {
                return;
            }

            // A null response is the only case treated as a wrong key.
            if (registrationResponse == null) {
                Toast.makeText(getActivity(),
                        R.string.error_incorrect_registration_key, Toast.LENGTH_LONG).show();
            } else {
                KeyRegistrationStudent student = registrationResponse.getStudent();
                // Builds the shown name as first name, a space, then last name.
                studentName = student.getFirstName() + " " + student.getLastName();
                showSecondStep();
            }
        }
    }

    /**
     * verifyChildRegistrationKey is called from a background thread. closeAssignAdditionalChild is
     * called from a click on the main thread.
     */
    public interface AssignAdditionalChildCallbacks {
        KeyRegistrationResponse verifyChildRegistrationKey(String registrationKey);
        void closeAssignAdditionalChild();
    }
}
