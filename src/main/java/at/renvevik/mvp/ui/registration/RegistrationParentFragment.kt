/*
 * Runs a two-step parent sign-up form, starting from registration data passed in through
 * navigation arguments. The first step collects names, relationship, language, email, an optional
 * phone number and agreement to the terms. Once that step validates, an email check on a
 * background thread decides between an email-action dialog and revealing the second step. The
 * second step validates the password and its confirmation, copies every field into the shared
 * PrimaryRegistrationForm and submits it through the host activity's Listener. Each remote call
 * runs on a single-thread executor and posts its result to the main looper, where dialogs, toasts
 * and view changes happen, so onAttach must bind the Listener before onViewReady starts these
 * calls.
 */
package at.renvevik.mvp.ui.registration

import android.app.ProgressDialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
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
import android.view.inputmethod.EditorInfo
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import androidx.core.util.Pair
import androidx.navigation.fragment.navArgs
import at.renvevik.R
import at.renvevik.extensions.toastL
import at.renvevik.extensions.toastSh
import at.renvevik.model.EmailCheckResponse
import at.renvevik.model.LanguageItem
import at.renvevik.mvp.ui.registration.dialog.ParentRegistrationEmailActionDialog
import at.renvevik.presentation.core.BaseFragment
import at.renvevik.remote.dto.RegistrationCodeResultDTO
import at.renvevik.services.RenvevikService.PrimaryRegistrationForm
import at.renvevik.services.RenvevikService.ServerResponse
import at.renvevik.util.Utils
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.google.firebase.crashlytics.FirebaseCrashlytics
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.regex.Matcher
import java.util.regex.Pattern
import timber.log.Timber

class RegistrationParentFragment : BaseFragment(R.layout.fragment_registration_parent) {
    companion object {
        private const val TAG: String = "RegistrationParentFragment"
        /**
         * Requires at least one digit, no whitespace and eight or more characters. For example,
         * "abcdefg1" matches, "abcdefgh" fails for lacking a digit and "abc1234" fails for being
         * only seven long.
         */
        private const val PASSWORD_REGEX = "^(?=.*\\d)(?=\\S+\$).{8,}$"
    }

    /**
     * Used only by fetchTerms, to record a result that arrives after the fragment has been
     * detached.
     */
    private val crashlytics: FirebaseCrashlytics = FirebaseCrashlytics.getInstance()

    /**
     * Read once in initPrimaryRegistrationForm to obtain the registration data for this screen.
     */
    private val args: RegistrationParentFragmentArgs by navArgs()

    /**
     * The host activity must implement this, which onAttach enforces. checkEmailForExistence,
     * getTermOfUseURL, registerPrimaryContact and loadLanguageList are called from background
     * executor threads, so they may block. onShowAssignChild and registrationComplete are called
     * on the main thread.
     */
    interface Listener {

        fun onShowAssignChild(registrationData: RegistrationCodeResultDTO)

        // checkEmail treats a null result as a failed check and shows the registration-failed
        // toast.
        fun checkEmailForExistence(email: String, registrationCode: String): EmailCheckResponse?

        fun getTermOfUseURL(): String?

        fun registerPrimaryContact(form: PrimaryRegistrationForm): Pair<ServerResponse?, String?>?

        fun registrationComplete(username: String?, password: String?)

        // If this returns null, the language spinner never gets an adapter. If it returns an empty
        // list, the user also sees an error toast.
        fun loadLanguageList(): List<LanguageItem>?

        fun registerStudent(form: PrimaryRegistrationForm): Pair<ServerResponse?, String?>?


    }

    /**
     *  UI Elements
     */
    private lateinit var firstNameEditText: EditText
    private lateinit var lastNameEditText: EditText
    private lateinit var relationshipSpinner: Spinner
    private lateinit var languageSpinner: Spinner
    private lateinit var emailEditText: EditText
    private lateinit var phoneEditText: EditText
    private lateinit var passwordEditText: TextInputEditText
    private lateinit var passwordConfirmEditText: TextInputEditText
    private lateinit var registerButton: Button
    private lateinit var secondStep: LinearLayout
    private lateinit var firstStep: ScrollView
    private lateinit var agreeCheckBox: CheckBox
    private lateinit var saveAndContinue: Button
    private lateinit var termsOfUseText: TextView
    private lateinit var passInputLayout: TextInputLayout
    private lateinit var passConfirmInputLayout: TextInputLayout
    /**
     * Set only after the languages load, with a blank item at index 0. attemptRegistration maps
     * the selected display name back to an id2 through this list, so the id stays null while this
     * list is null.
     */
    private var fullLanguageList: List<LanguageItem>? = null

    /**
     * Listener
     */
    private var activityCallback: Listener? = null

    /**
     * Form
     */
    private lateinit var primaryRegistrationForm: PrimaryRegistrationForm

    /**
     * Tools
     */
    private lateinit var loadingDialog: ProgressDialog

    /**
     * Data
     */
    private var registrationData: RegistrationCodeResultDTO? = null
    /**
     * Keeps the space-stripped password from the latest attempt so the registration result handler
     * can pass it to registrationComplete.
     */
    private var password: String? = null

    /**
     * Lifecycle
     */
    override fun onViewReady(inflatedView: View, args: Bundle?) {
        // The form and registrationData must be set first, because initViews reads
        // registrationData for the child's name. The views must be bound before the spinner,
        // listeners and terms text use these lateinit fields.
        initPrimaryRegistrationForm()
        initViews(inflatedView)
        initLanguageSpinner()
        initListeners()
        fetchTerms()
    }

    private fun initPrimaryRegistrationForm() {
        primaryRegistrationForm = PrimaryRegistrationForm()
        registrationData = args.registrationData
        // If no registration data was passed, the registration key stays null.
        primaryRegistrationForm.registrationKey = registrationData?.code
    }


    private fun initViews(view: View) {
        /**
         * First Step
         */
        firstNameEditText = view.findViewById(R.id.txtFirstname)
        lastNameEditText = view.findViewById(R.id.txtLastname)
        relationshipSpinner = view.findViewById(R.id.spnRelationship)
        languageSpinner = view.findViewById(R.id.spnRegistrationUserLanguage)
        emailEditText = view.findViewById(R.id.txtEmail)
        phoneEditText = view.findViewById(R.id.txtPhone)
        // Formats the number as the user types. Validation and the form later strip this
        // formatting with Utils.clearPhoneNumber.
        phoneEditText.addTextChangedListener(PhoneNumberFormattingTextWatcher())

        /**
         * Second Step
         */
        passwordEditText = view.findViewById(R.id.txtPassword)
        passwordConfirmEditText = view.findViewById(R.id.txtPasswordConfirm)
        registerButton = view.findViewById(R.id.btnRegister)
        // The child's name is shown only when the registration data carries a student.
        if (registrationData?.student != null) {
            val childText: TextView = view.findViewById(R.id.txtChild)
            val childName = getChildName()
            childText.text = childName
        }

        agreeCheckBox = view.findViewById(R.id.chkAgreeTerms)
        firstStep = view.findViewById(R.id.firstStep)
        secondStep = view.findViewById(R.id.secondStep)
        saveAndContinue = view.findViewById(R.id.saveAndContinue)
        termsOfUseText = view.findViewById(R.id.chkAgreeTermsText)

        passInputLayout = view.findViewById(R.id.txtPasswordLayout)
        passConfirmInputLayout = view.findViewById(R.id.txtPasswordConfirmLayout)
    }

    private fun initLanguageSpinner() {
        val fullList = mutableListOf<LanguageItem>()

        // Loads the language list off the main thread. The handler brings the result back to the
        // main looper, because views and adapters may only be touched there.
        val executor: ExecutorService = Executors.newSingleThreadExecutor()
        val handler = Handler(Looper.getMainLooper())
        executor.execute {
            val languageList = activityCallback?.loadLanguageList()

            handler.post {
                // The fragment may have been detached while loading, and then requireContext below
                // would throw.
                if (!isAdded) return@post
                languageList?.let {
                    fullList.addAll(it)
                    /**
                     * add an empty entry at the top of the list
                     */
                    if (fullList.isNotEmpty()) {
                        // The blank first item gives the spinner an empty initial selection.
                        // validateFirstStep rejects that empty selection as a missing language
                        // until the user picks a real one.
                        fullList.add(
                            0,
                            LanguageItem("", "", "")
                        )
                        fullLanguageList = fullList
                    } else {
                        this.toastL("Error during loading languages. Please contact support")
                        return@post
                    }

                    val adapter: ArrayAdapter<String?> =
                        ArrayAdapter<String?>(
                            requireContext(),
                            R.layout.support_simple_spinner_dropdown_item,
                            (fullList.map { it.name })
                        )
                    languageSpinner.setAdapter(adapter)
                }
            }
        }
    }

    private fun initListeners() {
        // The Next action on the last name moves focus to the relationship spinner. Returning true
        // consumes the action, and returning false keeps the default handling for any other
        // action.
        lastNameEditText.setOnEditorActionListener { textView, editorAction, _ ->
            if (editorAction == EditorInfo.IME_ACTION_NEXT) {
                textView.clearFocus()
                relationshipSpinner.requestFocusFromTouch()
                true
            } else {
                false
            }
        }
        registerButton.setOnClickListener(View.OnClickListener { attemptRegistration() })
        saveAndContinue.setOnClickListener {
            // validation
            val email = emailEditText.text.toString().replace(" ", "")

            if (validateFirstStep()) {
                // check if email exists
                val registrationCode = registrationData?.code ?: ""
                checkIfEmailAlreadyUsed(email, registrationCode)
            }
        }

        // Typing clears the password error that attemptRegistration set, so a stale message does
        // not remain while the user corrects the field.
        passwordEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                passInputLayout.isErrorEnabled = false
            }
        })
        // Works the same way for the confirmation field's error.
        passwordConfirmEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                passConfirmInputLayout.isErrorEnabled = false
            }
        })
    }

    private fun getChildName(): String {
        // Joins the first and last name with one space. It is called only from initViews after the
        // student has been checked for null.
        return registrationData?.student?.firstName + " " + registrationData?.student?.lastName
    }

    /**
     * Clears earlier errors, then checks the fields in a fixed order and stops at the first
     * failure, setting that field's error and focus so only one error shows at a time. The order
     * is first name, last name, relationship, language, email presence, email format, the phone if
     * one was entered, and finally the terms checkbox.
     */
    private fun validateFirstStep(): Boolean {
        firstNameEditText.error = null
        lastNameEditText.error = null
        emailEditText.error = null

        // The relationship is read from the selected item's displayed text, so an item with empty
        // text counts as not chosen.
        val sexSpinnerView =
            relationshipSpinner.selectedView as TextView
        sexSpinnerView.error = null
        val relationship: String = sexSpinnerView.text.toString()


        val languageSpinnerView =
            languageSpinner.selectedView as? TextView
        languageSpinnerView?.error = null
        val userLanguage: String = languageSpinnerView?.text?.toString() ?: ""


        val email: String = emailEditText.text.toString().replace(" ", "")
        // Formatting characters are stripped before the number is checked, so the check sees the
        // cleaned number.
        val phone: String = Utils.clearPhoneNumber(phoneEditText.text.toString())

        /**
         * validation No blank fields allowed
         */
        if (TextUtils.isEmpty(firstNameEditText.text.toString())) {
            firstNameEditText.error = getString(R.string.error_field_required)
            firstNameEditText.requestFocus()
            return false
        }

        if (TextUtils.isEmpty(lastNameEditText.text.toString())) {
            lastNameEditText.error = getString(R.string.error_field_required)
            lastNameEditText.requestFocus()
            return false
        }

        if (relationship.isEmpty()) {
            sexSpinnerView.error = getString(R.string.error_field_required)
            sexSpinnerView.requestFocus()
            return false
        }

        if (userLanguage.isEmpty()) {
            languageSpinnerView?.error = getString(R.string.error_field_required)
            languageSpinnerView?.requestFocus()
            return false
        }

        if (TextUtils.isEmpty(email)) {
            emailEditText.error = getString(R.string.error_field_required)
            emailEditText.requestFocus()
            return false
        }

        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            emailEditText.error = getString(R.string.error_invalid_email)
            emailEditText.requestFocus()
            return false
        }

        // The phone number is optional, so it is checked only when something remains after
        // cleaning.
        if (phone.isNotEmpty()) {
            if (!Utils.checkPhone(phone)) {
                phoneEditText.error = getString(R.string.error_invalid_phone_number)
                phoneEditText.requestFocus()
                return false
            }
        }

        // Agreement to the terms is checked here and again in attemptRegistration, each time with
        // the same long toast.
        if (!agreeCheckBox.isChecked) {
            Toast.makeText(
                activity,
                getString(R.string.must_agree_to_terms), Toast.LENGTH_LONG
            ).show()
            return false
        }

        return true

    }

    private fun checkIfEmailAlreadyUsed(email: String, registrationCode: String) {
        checkEmail(
            email,
            registrationCode
        )
    }

    /**
     * Shown when the email already exists and cannot be used. Choosing to assign a new child hands
     * the registration data back to the host, and nothing happens if that data is null.
     */
    private fun showDialogParentRegistrationEmailAction(email: String) {
        val dialog = ParentRegistrationEmailActionDialog(email)
        dialog.setListener(object : ParentRegistrationEmailActionDialog.EmailActionListener {
            override fun onAssignNewChild() {
                registrationData?.let {
                    activityCallback?.onShowAssignChild(it)
                }
            }
        })
        dialog.show(childFragmentManager, ParentRegistrationEmailActionDialog.TAG)
    }

    /**
     * Runs the second step: the terms check, the password rule, then the confirmation match. Any
     * failed check returns early without changing the form. Only after every check passes does it
     * fill the form, show the progress dialog and call registration().
     */
    private fun attemptRegistration() {


        if (!agreeCheckBox.isChecked) {
            Toast.makeText(
                activity,
                getString(R.string.must_agree_to_terms), Toast.LENGTH_LONG
            ).show()
            return
        }

        // Spaces are removed before validation and storage, while the confirmation is compared as
        // typed.
        val password: String = passwordEditText.text.toString().replace(" ", "")
        val confirmPass: String = passwordConfirmEditText.text.toString()

        // Stored in the field as well because the result handler in registration() needs it later.
        this.password = password

        if (!isValidPassword(password)) {
            passInputLayout.isErrorEnabled = true
            passInputLayout.error =
                getString(R.string.parent_registration_password_is_not_valid)
            return
        } else if (password != confirmPass) {
            passConfirmInputLayout.isErrorEnabled = true
            passConfirmInputLayout.error = getString(R.string.error_passwords_dont_match)
            return
        }


        // Store values before the registration task is executed
        this.primaryRegistrationForm.firstname = firstNameEditText.text.toString().trim()
        this.primaryRegistrationForm.lastname = lastNameEditText.text.toString().trim()
        this.primaryRegistrationForm.password = this.password

        val sexSpinnerView =
            relationshipSpinner.selectedView as TextView
        // The displayed label is turned into a one-letter code by formatGender.
        this.primaryRegistrationForm.sex =
            formatGender(sexSpinnerView.text.toString())

        val languageSpinnerView =
            languageSpinner.selectedView as TextView
        val userLanguage: String = languageSpinnerView.text.toString()
        // The selected display name is matched to the first list item with the same name. If the
        // list is missing or has no such item, the language sent is null.
        val matchingLanguage = this.fullLanguageList?.find { it.name == userLanguage }
        primaryRegistrationForm.language = matchingLanguage?.id2

        // The form receives the cleaned phone number, which may be empty.
        this.primaryRegistrationForm.phone = Utils.clearPhoneNumber(phoneEditText.text.toString())
        this.primaryRegistrationForm.email = emailEditText.text.toString().replace(" ", "")
        // Always sent as true.
        this.primaryRegistrationForm.smsCapable = true

        loadingDialog =
            ProgressDialog(activity).apply {
                setTitle(getString(R.string.progress_dialog_title))
                setMessage(getString(R.string.progress_dialog_message))
                // Like the email check dialog, this one cannot be cancelled, so register cannot be
                // pressed again until the result returns.
                setCancelable(false)
                setProgressStyle(ProgressDialog.STYLE_SPINNER)
                show()
            }
        registration()
    }

    /**
     * Compares the label with five localized string resources and returns a matching letter. For
     * example, the male label gives "M". Any label that matches none of them, including an empty
     * one, gives "W".
     */
    private fun formatGender(sex: String): String {
        return if (sex == getString(R.string.registration_form_gender_male)) {
            "M"
        } else if (sex == getString(R.string.registration_form_gender_female)) {
            "F"
        } else if (sex == getString(R.string.registration_form_gender_divers)) {
            "D"
        } else if (sex == getString(R.string.registration_form_gender_open)) {
            "O"
        } else if (sex == getString(R.string.registration_form_gender_inter)) {
            "I"
        } else {
            "W"
        }
    }

    /**
     * Uses a full match against PASSWORD_REGEX and compiles the pattern on every call.
     */
    private fun isValidPassword(password: String): Boolean {
        val pattern: Pattern
        val matcher: Matcher
        pattern = Pattern.compile(PASSWORD_REGEX)
        matcher = pattern.matcher(password)
        return matcher.matches()
    }


    /**
     * Binds the host as the Listener. A failed cast is rethrown with a message naming the required
     * interface, so a host that lacks it fails at attach time.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            this.activityCallback = context as Listener
        } catch (e: ClassCastException) {
            throw ClassCastException(context.toString() + " must implement RegistrationParentFragment.Listener")
        }
    }

    /**
     * Fetches the terms-of-use URL in the background, then inserts it into the HTML link text from
     * the string resource. A null URL falls back to a fixed in-app URI. LinkMovementMethod makes
     * the resulting link clickable.
     */
    private fun fetchTerms() {
        val executor: ExecutorService = Executors.newSingleThreadExecutor()
        val handler = Handler(Looper.getMainLooper())
        executor.execute {
            val termOfUseURL = activityCallback!!.getTermOfUseURL()
            handler.post {
                // Views are updated only while the fragment is attached. Otherwise the event is
                // logged locally and to Crashlytics, and the text stays unchanged.
                if (isAdded) {
                    termsOfUseText.text = Html.fromHtml(
                        if (termOfUseURL == null) {
                            getString(
                                R.string.yes_i_agree_terms_with_link,
                                "at.renvevik.AGBActivity://Kode"
                            )
                        } else {
                            getString(R.string.yes_i_agree_terms_with_link, termOfUseURL)
                        }
                    )
                    termsOfUseText.movementMethod = LinkMovementMethod.getInstance()
                } else {
                    // logs the error locally and to Crashlytics
                    Timber.tag(TAG)
                        .e("TermOfUseFetchTask called onPostExecute when fragment is not attached to it's parent")
                    crashlytics.log("$TAG: TermOfUseFetchTask called onPostExecute when fragment is not attached to it's parent")
                }
            }
        }


    }

    /**
     * Shows a progress dialog that cannot be cancelled, on the main thread, before the background
     * check, and the posted block dismisses it. Calling shutdown right after execute still lets
     * the queued check finish, and then the thread ends.
     */
    private fun checkEmail(email: String, registrationCode: String) {
        val progressDialog = ProgressDialog(activity).apply {
            setTitle(getString(R.string.progress_dialog_title))
            setMessage(getString(R.string.progress_dialog_message))
            setCancelable(false)
            setProgressStyle(ProgressDialog.STYLE_SPINNER)
            show()
        }
        val executor = Executors.newSingleThreadExecutor()
        executor
            .execute {
                val emailCheckResponse =
                    activityCallback!!.checkEmailForExistence(email, registrationCode)
                val handler = Handler(Looper.getMainLooper())
                handler.post {
                    progressDialog.dismiss()
                    if (emailCheckResponse != null) {

                        // The action dialog appears only when the email both exists and cannot be
                        // used. A new email, or an existing one that can be used, continues to the
                        // second step.
                        if (emailCheckResponse.isExist && !emailCheckResponse.isCanBeUsed) {
                            showDialogParentRegistrationEmailAction(email)
                        } else {
                            // Continue to registration form page
                            firstStep.visibility = View.GONE
                            secondStep.visibility = View.VISIBLE
                        }
                    } else {
                        val errorMessage = getString(R.string.error_registration_failed)
                        this.toastL(errorMessage)
                    }
                }
            }
        executor.shutdown()
    }

    /**
     * Submits the filled form in the background and handles the pair result on the main thread.
     * This relies on attemptRegistration having created loadingDialog just before.
     */
    private fun registration() {
        val executor = Executors.newSingleThreadExecutor()
        executor
            .execute {
                val response = activityCallback!!.registerPrimaryContact(primaryRegistrationForm)
                val handler = Handler(Looper.getMainLooper())
                handler.post {
                    // loadingDialog is a lateinit field that attemptRegistration assigned
                    // immediately before this call.
                    loadingDialog.dismiss()
                    val errorCode = response?.first?.errorCode
                    // A null response, a null first element or a null success flag all produce the
                    // generic failure toast.
                    if (response?.first?.success != null) {
                        if (response.first?.success!!) {
                            // The register button is disabled after success so the same form
                            // cannot be submitted again.
                            registerButton.isEnabled = false
                            activityCallback!!.registrationComplete(
                                response.second,
                                password
                            )
                        } else {
                            // The error codes are handled as follows: 21 and 6 open the support
                            // dialog, 4 shows the server's own message, and 3 or 2 send the user
                            // back to step one with a phone error. Code 5 shows the invalid-email
                            // toast, and any other code shows the generic failure and is logged.
                            if (errorCode == 21) {
                                showErrorDialog(21)
                            } else if (errorCode == 6) {
                                showErrorDialog(6)
                            } else if (errorCode == 4) {
                                Toast.makeText(activity, response.first?.errorMessage, Toast.LENGTH_LONG)
                                    .show()
                            } else if (errorCode == 3 || errorCode == 2) {
                                // The first step is made visible again so the phone field that now
                                // has the error can be seen and focused.
                                firstStep.visibility = View.VISIBLE
                                secondStep.visibility = View.GONE

                                phoneEditText.error =
                                    getString(R.string.error_invalid_phone_number)
                                phoneEditText.requestFocus()
                            } else if (errorCode == 5) {
                                Toast.makeText(
                                    activity,
                                    R.string.error_invalid_email, Toast.LENGTH_LONG
                                ).show()
                            } else {
                                Toast.makeText(
                                    activity,
                                    R.string.error_registration_failed, Toast.LENGTH_LONG
                                ).show()
                                Timber.tag(TAG).e("Unknown Error $errorCode")
                            }
                        }
                    } else {
                        Toast.makeText(activity, R.string.error_registration_failed, Toast.LENGTH_LONG)
                            .show()
                    }
                }
            }
        executor.shutdown()
    }

    /**
     * Chooses the message and support code for codes 21 and 6. Its positive button only closes the
     * dialog, and its negative button tries to open a support email, showing a short toast when no
     * app can send it.
     */
    private fun showErrorDialog(errorCode: Int) {
        var errorCodeForSupport = ""
        var errorText = 0
        when (errorCode) {
            21 -> {
                errorCodeForSupport = "#FM1001"
                errorText = R.string.registration_error_used_email
            }

            6 -> {
                errorCodeForSupport = "#FM1002"
                errorText = R.string.registration_error_username_duplicate
            }
        }

        MaterialAlertDialogBuilder(requireContext())
            .setMessage(errorText)
            .setPositiveButton(R.string.ok) { dialog, _ ->
                dialog.dismiss()
            }.setNegativeButton(R.string.contact_support) { dialog, _ ->
                if (!sendErrorEmailToSupport(errorCodeForSupport)) {
                    toastSh(R.string.registration_error_no_mail_apps)
                }
                dialog.dismiss()
            }.show()
    }

    /**
     * Builds a send intent whose body includes the given support code. It returns false when no
     * installed activity handles the intent, which startActivity reports with
     * ActivityNotFoundException.
     */
    private fun sendErrorEmailToSupport(errorCode: String): Boolean {
        val emailText = """
            Hallo,

            In der App ist ein Fehler aufgetreten. Fehlercode: $errorCode. Hier sind die Details:
    
            [Optional: Geben Sie Ihre Angaben zum Fehler an]

            Ich danke Ihnen!
        """.trimIndent()

        val emailIntent = Intent(Intent.ACTION_SEND).apply {
            // The message/rfc822 type limits the choice to apps that handle email.
            type = "message/rfc822"
            putExtra(Intent.EXTRA_EMAIL, arrayOf("support@mail.example"))
            putExtra(Intent.EXTRA_SUBJECT, "Fehlerbericht")
            putExtra(Intent.EXTRA_TEXT, emailText)
        }

        return try {
            startActivity(emailIntent)
            true
        } catch (ex: ActivityNotFoundException) {
            false
        }
    }
}
