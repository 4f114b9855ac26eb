/*
 * Drives a two-step student sign-up screen that is opened with registration data from the
 * navigation arguments. The first step shows the student's name and gender read-only and collects
 * a language, an email, an optional phone number and terms consent. After local checks pass, the
 * email is checked remotely, and only then is the first step hidden and the password step shown.
 * The second step validates the password, fills one shared registration form and submits it. Every
 * remote call goes through the host's listener on its own single-thread executor, and each result
 * is posted to the main thread before any view is touched.
 */
package at.renvevik.mvp.ui.registration

import android.app.ProgressDialog
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.telephony.PhoneNumberFormattingTextWatcher
import android.text.Editable
import android.text.Html
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.util.Patterns
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import androidx.navigation.fragment.navArgs

import at.renvevik.R
import at.renvevik.extensions.toastL
import at.renvevik.extensions.toastSh
import at.renvevik.model.LanguageItem
import at.renvevik.mvp.ui.registration.dialog.StudentRegistrationEmailUsedDialog
import at.renvevik.presentation.core.BaseFragment
import at.renvevik.remote.dto.RegistrationCodeResultDTO
import at.renvevik.services.RenvevikService
import at.renvevik.util.Utils

import com.google.android.material.textfield.TextInputEditText
import com.google.firebase.crashlytics.FirebaseCrashlytics

import java.util.concurrent.Executors
import java.util.regex.Matcher
import java.util.regex.Pattern

import timber.log.Timber

class RegistrationStudentFragment :
    BaseFragment(R.layout.fragment_registration_student) {

    private lateinit var txtPassword: TextInputEditText

    private lateinit var txtPasswordConfirm: TextInputEditText

    private lateinit var languageSpinner: Spinner

    private lateinit var saveAndContinue: Button

    private lateinit var emailEditText: EditText

    /**
     * Created once in initArgs with the registration key, then filled field by field in
     * attemptRegistration just before registration() sends it.
     */
    private lateinit var primaryRegistrationForm: RenvevikService.PrimaryRegistrationForm

    private lateinit var firstStep: ScrollView

    private lateinit var secondStep: LinearLayout

    private lateinit var btnRegister: Button

    private lateinit var phoneEditText: EditText

    private lateinit var termsOfUseText: TextView

    private lateinit var termsOfUseAgreement: CheckBox

    private val crashlytics = FirebaseCrashlytics.getInstance()

    private val args: RegistrationStudentFragmentArgs by navArgs()

    /**
     * Holds the loaded languages with a blank entry at index 0, so spinner positions match list
     * positions; attemptRegistration uses it to turn the selected display name back into an item.
     */
    private var fullLanguageList: MutableList<LanguageItem>? = null

    private var registrationData: RegistrationCodeResultDTO? = null

    /**
     * Set in onAttach from the host context; every background task reads it, so the fragment must
     * be attached before onViewReady runs them.
     */
    private var activityCallback: RegistrationParentFragment.Listener? = null

    /**
     * Kept as a field so that registration(), which runs later on another thread's callback, can
     * dismiss the dialog opened in attemptRegistration.
     */
    private var loadingDialog: ProgressDialog? = null

    /**
     * The order matters: initArgs must come first because initViews reads registrationData, and
     * initViews must run before the spinner and listener setup because it assigns the lateinit
     * views they use.
     */
    override fun onViewReady(inflatedView: View, args: Bundle?) {
        initArgs()

        initViews(inflatedView)
        initLanguageSpinner()
        initListeners()

        fetchTerms()
    }

    private fun initArgs() {
        primaryRegistrationForm = RenvevikService.PrimaryRegistrationForm()
        registrationData = args.registrationData
        primaryRegistrationForm.registrationKey = registrationData?.code
    }

    /**
     * Runs inside the inflated view, so each findViewById searches that layout; the name and
     * gender fields are display-only and filled from the registration data.
     */
    private fun initViews(view: View) = with(view) {
        val firstname = registrationData?.student?.firstName
        val lastname = registrationData?.student?.lastName

        findViewById<TextView>(R.id.firstName).apply { text = firstname }
        findViewById<TextView>(R.id.lastName).apply { text = lastname }

        findViewById<TextView>(R.id.gender).apply {
            // The match is exact and case-sensitive against the companion constants, so a null
            // gender or a value such as "male" falls to the without-info text.
            when (registrationData?.student?.gender) {
                GENDER_MALE -> setText(R.string.registration_form_gender_male)
                GENDER_FEMALE -> setText(R.string.registration_form_gender_female)
                GENDER_DIVERS -> setText(R.string.registration_form_gender_divers)
                GENDER_OPEN -> setText(R.string.registration_form_gender_open)
                GENDER_INTER -> setText(R.string.registration_form_gender_inter)
                else -> setText(R.string.registration_form_gender_without_info)
            }
        }

        findViewById<TextView>(R.id.wrongName).apply {
            text = getString(R.string.registration_student_wrong_name, firstname, lastname)
        }

        emailEditText = findViewById(R.id.email)
        phoneEditText = findViewById(R.id.phone)
        // Formats the phone number as the user types; Utils.clearPhoneNumber strips it again
        // before validation and sending.
        phoneEditText.addTextChangedListener(PhoneNumberFormattingTextWatcher())

        txtPassword = findViewById(R.id.txtPassword)
        txtPasswordConfirm = findViewById(R.id.txtPasswordConfirm)
        languageSpinner = findViewById(R.id.spnRegistrationUserLanguage)
        termsOfUseAgreement = findViewById(R.id.termsOfUseAgreement)
        saveAndContinue = findViewById(R.id.saveAndContinue)
        btnRegister = findViewById(R.id.btnRegister)
        firstStep = findViewById(R.id.firstStep)
        secondStep = findViewById(R.id.secondStep)
        termsOfUseText = findViewById(R.id.termsOfUseAgreementText)
    }

    /**
     * Loads languages off the main thread and fills the spinner when they arrive; until then the
     * spinner has no items, so validateFirstStep rejects the language.
     */
    private fun initLanguageSpinner() {
        val executor = Executors.newSingleThreadExecutor()
        val handler = Handler(Looper.getMainLooper())

        val list = mutableListOf<LanguageItem>()
        executor.execute {
            val languages = activityCallback?.loadLanguageList()

            handler.post {
                run {
                    // The isAdded check keeps requireContext and the views from being used after
                    // the fragment has left its host while the load was running.
                    if (languages != null && isAdded) {
                        list.addAll(languages)

                        if (list.isNotEmpty()) {
                            // The blank first entry makes the spinner start with an empty
                            // selection, so the user must choose one; for languages [A, B] the
                            // spinner shows "", A, B.
                            list.add(0, LanguageItem("", "", ""))
                            fullLanguageList = list
                            val items = list.map { it.name }
                            val adapter = ArrayAdapter(
                                requireContext(),
                                R.layout.support_simple_spinner_dropdown_item,
                                items
                            )

                            languageSpinner.adapter = adapter
                        } else {
                            toastL("Error during loading languages. Please contact support")
                        }
                    }
                }
            }
        }
        // shutdown lets the task already queued finish and then ends the thread, so each call uses
        // a thread only once.
        executor.shutdown()
    }

    private fun initListeners() {
        saveAndContinue.setOnClickListener {
            val email = emailEditText.text.toString().replace(" ", "")
            if (validateFirstStep()) {
                val registrationCode = this.registrationData?.code ?: ""
                checkIfEmailAlreadyUsed(email, registrationCode)
            }
        }

        // The three watchers clear an error as soon as the field is edited, so a message set by
        // validation does not stay after the user starts correcting it.
        emailEditText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                emailEditText.error = null
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        })

        txtPassword.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                txtPassword.error = null
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        })

        txtPasswordConfirm.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                txtPasswordConfirm.error = null
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        })

        btnRegister.setOnClickListener { attemptRegistration() }
    }

    private fun checkIfEmailAlreadyUsed(email: String, registrationCode: String) =
        checkEmail(email, registrationCode)

    /**
     * Checks run in a fixed order and stop at the first failure, so only one problem is reported
     * per tap: language, then email presence, then email format, then phone, then terms.
     */
    private fun validateFirstStep(): Boolean {
        emailEditText.error = null
        val email = emailEditText.text.toString().replace(" ", "")
        val phone = Utils.clearPhoneNumber(phoneEditText.text.toString())
        // Reads the text of the shown spinner row, so the blank entry at position 0 counts as no
        // language chosen.
        val language = (languageSpinner.selectedView as? TextView)?.text

        return when {
            language.isNullOrEmpty() -> {
                toastSh("Language is required!")
                languageSpinner.requestFocus()
                false
            }
            TextUtils.isEmpty(email) -> {
                emailEditText.error = getString(R.string.error_field_required)
                emailEditText.requestFocus()
                false
            }
            !Patterns.EMAIL_ADDRESS.matcher(email).matches() -> {
                emailEditText.error = getString(R.string.error_invalid_email)
                emailEditText.requestFocus()
                false
            }
            // The phone is optional: an empty value passes, and only a non-empty one must pass
            // Utils.checkPhone.
            phone!!.isNotEmpty() && !Utils.checkPhone(phone) -> {
                phoneEditText.error = getString(R.string.error_invalid_phone_number)
                phoneEditText.requestFocus()
                false
            }
            !termsOfUseAgreement.isChecked -> {
                Toast.makeText(activity, getString(R.string.must_agree_to_terms), Toast.LENGTH_LONG)
                    .show()
                false
            }
            else -> true
        }
    }

    /**
     * Compiles PASSWORD_REGEX on each call and needs the whole string to match: "abcdefg1" passes,
     * while "abcdefgh" fails for lack of a digit and "abc1" fails for being shorter than 8.
     */
    private fun isValidPassword(password: String): Boolean {
        val pattern: Pattern
        val matcher: Matcher
        pattern = Pattern.compile(PASSWORD_REGEX)
        matcher = pattern.matcher(password)
        return matcher.matches()
    }

    /**
     * Kept after the form is sent so that registration() can pass the same password on to
     * registrationComplete.
     */
    private var password: String? = null

    /**
     * Runs on the second step; the terms box is checked again here before any password work.
     */
    private fun attemptRegistration() {
        if (!termsOfUseAgreement.isChecked) {
            Toast.makeText(activity, getString(R.string.must_agree_to_terms), Toast.LENGTH_LONG)
                .show()

            return
        }

        // Spaces are removed from both entries before checking, so "abcd 1234" is validated and
        // sent as "abcd1234".
        password = txtPassword.text.toString().replace(" ", "")
        val confirmPassword = txtPasswordConfirm.text.toString().replace(" ", "")

        // The password rule is checked before the match, so a weak password that matches its
        // confirmation still only shows the rule error.
        when {
            !isValidPassword(password!!) -> {
                txtPassword.error = getString(R.string.parent_registration_password_is_not_valid)
                return
            }

            password != confirmPassword -> {
                txtPasswordConfirm.error = getString(R.string.error_passwords_dont_match)
                return
            }
        }

        primaryRegistrationForm.also {
            it.firstname = registrationData?.student?.firstName
            it.lastname = registrationData?.student?.lastName
            it.password = password

            // Only the first letter of the uppercased gender is sent, e.g. "Female" -> "F". A
            // missing or empty gender sends no value.
            it.sex =
                registrationData?.student?.gender?.uppercase()?.firstOrNull()?.toString()

            val language = (languageSpinner.selectedView as TextView).text

            // Finds the language by display name and sends its id2; if two items shared a name,
            // the first would be used.
            val languageItem = fullLanguageList?.find { it.name == language.toString() }
            it.language = languageItem?.id2

            it.phone = Utils.clearPhoneNumber(phoneEditText.text.toString())
            it.email = emailEditText.text.toString().replace(" ", "")
            // Always sent as true, whether or not a phone number was entered.
            it.smsCapable = true
        }

        // Like the email-check dialog, this one cannot be cancelled, so register cannot be
        // pressed again until the result returns.
        loadingDialog = ProgressDialog(activity).apply {
            setTitle(getString(R.string.progress_dialog_title))
            setMessage(getString(R.string.progress_dialog_message))
            setCancelable(false)
            setProgressStyle(ProgressDialog.STYLE_SPINNER)
            show()
        }

        registration()
    }

    /**
     * Shown when the email check reports an address that exists and cannot be used; choosing to
     * change it moves focus back to the email field on the still-visible first step.
     */
    private fun showDialogStudentRegistrationEmailUsed(email: String) {
        val parentRegistrationEmailUsedDialog =
            StudentRegistrationEmailUsedDialog(email)
        parentRegistrationEmailUsedDialog.setListener(object :
            StudentRegistrationEmailUsedDialog.EmailActionListener {
            override fun onChangeEmail() {
                emailEditText.requestFocus()
            }


        })

        parentRegistrationEmailUsedDialog.show(
            childFragmentManager,
            StudentRegistrationEmailUsedDialog.TAG
        )
    }

    /**
     * The host must implement RegistrationParentFragment.Listener; any other context fails here
     * with a ClassCastException that names the context.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)

        activityCallback = try {
            context as RegistrationParentFragment.Listener
        } catch (e: ClassCastException) {
            throw ClassCastException("$context must implement RegistrationStudentFragment.Listener")
        }
    }

    /**
     * Fetches the terms URL in the background and builds the consent text with it; when the URL is
     * null the fixed fallback link is used instead.
     */
    private fun fetchTerms() {
        val executor = Executors.newSingleThreadExecutor()
        val handler = Handler(Looper.getMainLooper())

        executor.execute {
            val uri: String? = activityCallback!!.getTermOfUseURL()

            handler.post {
                run {
                    if (isAdded) {
                        var htmlWithLink =
                            getString(R.string.yes_i_agree_terms_with_link, "at.renvevik.AGBActivity://Kode")

                        if (uri!= null) {
                            htmlWithLink = getString(R.string.yes_i_agree_terms_with_link, uri)
                        }

                        termsOfUseText.text = Html.fromHtml(htmlWithLink)
                        // LinkMovementMethod makes the link in the HTML text respond to taps.
                        termsOfUseText.movementMethod = LinkMovementMethod.getInstance()
                    } else {
                        Timber.tag(TAG)
                            .e("TermOfUseFetchTask called onPostExecute when fragment is not attached to it's parent")
                        crashlytics.log("RegistrationStudentFragment: TermOfUseFetchTask called onPostExecute when fragment is not attached to it's parent")
                    }
                }
            }
        }
        executor.shutdown()
    }

    /**
     * Shows a non-cancellable spinner while the host checks the email, so the continue button
     * cannot be pressed again until the result arrives; the dialog is dismissed on the main thread
     * first.
     */
    private fun checkEmail(email: String, registrationCode: String) {
        val progress = ProgressDialog(activity).apply {
            setTitle(getString(R.string.progress_dialog_title))
            setMessage(getString(R.string.progress_dialog_message))
            setCancelable(false)
            setProgressStyle(ProgressDialog.STYLE_SPINNER)
            show()
        }

        val executor = Executors.newSingleThreadExecutor()
        val handler = Handler(Looper.getMainLooper())

        executor.execute {
            val emailResponse = activityCallback!!.checkEmailForExistence(
                email,
                registrationCode
            )

            handler.post {
                progress.dismiss()

                run {
                    // A null response shows a failure toast; an address that exists and cannot be
                    // used opens the dialog; any other result, such as an address that does not
                    // exist or one that may be reused, advances to the password step.
                    when {
                        emailResponse == null -> {
                            toastL(getString(R.string.error_registration_failed))
                        }

                        !emailResponse.isCanBeUsed && emailResponse.isExist -> {
                            showDialogStudentRegistrationEmailUsed(email)
                        }

                        else -> {
                            firstStep.visibility = View.GONE
                            secondStep.visibility = View.VISIBLE
                        }
                    }
                }
            }
        }
        executor.shutdown()
    }

    /**
     * Sends the filled form through the host and reads a pair: first carries success and an error
     * code, second is passed on to registrationComplete.
     */
    private fun registration() {
        val executor = Executors.newSingleThreadExecutor()

        val handler = Handler(Looper.getMainLooper())
        executor.execute {
            val data = activityCallback?.registerStudent(primaryRegistrationForm)

            handler.post {
                loadingDialog?.dismiss()

                run {
                    // A missing result object or a missing success flag is treated as a failed
                    // registration before any error code is read.
                    if (data != null && (data.first == null || data.first!!.success == null)) {
                        Toast.makeText(activity, R.string.error_registration_failed, Toast.LENGTH_LONG).show()
                        return@run
                    }

                    if (data != null && !data.first!!.success!!) {
                        // Error codes returned by the server for a failed registration
                        when (data.first!!.errorCode) {
                            // Code 3 shows the email-exists message.
                            3 -> {
                                Toast.makeText(activity, R.string.error_email_exists, Toast.LENGTH_LONG).show()
                            }

                            // Codes 2 and 21 both mark the phone field and move focus to it,
                            // although that field is on the first step.
                            2, 21 -> {
                                phoneEditText.error =
                                    getString(R.string.error_invalid_phone_number)
                                phoneEditText.requestFocus()
                            }

                            // Code 4 shows the server's own message text instead of a local
                            // string.
                            4 -> {
                                Toast.makeText(activity, data.first!!.errorMessage, Toast.LENGTH_LONG).show()
                            }

                            else -> {
                                Toast.makeText(activity, R.string.error_registration_failed, Toast.LENGTH_LONG).show()

                                Timber.tag(TAG)
                                    .e("Unknown Error " + data.first!!.errorCode)
                            }
                        }
                        return@run
                    }

                    // Disabled before the host is told, so a second tap cannot submit the same
                    // form again.
                    btnRegister.isEnabled = false
                    if (data != null) {
                        activityCallback!!.registrationComplete(data.second, password)
                    }
                }
            }
        }
        executor.shutdown()
    }

    companion object {
        private const val TAG = "RegistrationStudentFragment"

        private const val GENDER_MALE = "Male"
        private const val GENDER_FEMALE = "Female"
        private const val GENDER_DIVERS = "Divers"
        private const val GENDER_OPEN = "Open"
        private const val GENDER_INTER = "Inter"
        /**
         * Matches only strings of at least 8 characters that contain at least one digit and no
         * whitespace.
         */
        private val PASSWORD_REGEX = "^(?=.*\\d)(?=\\S+\$).{8,}\$"
    }
}
