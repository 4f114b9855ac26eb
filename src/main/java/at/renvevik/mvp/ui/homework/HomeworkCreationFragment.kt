/*
 * Builds a homework from a form: the user picks classes in a dialog, a due date in a date picker,
 * types a message and adds attachments from the camera, the gallery or a document picker. Each
 * attachment is copied or scaled into an upload temp file, checked against a size limit read from
 * AppConfiguration, and then held by AttachmentsAdapter, whose running total feeds the size label.
 * On submit the form is validated, packed into a Bundle and handed to MainActivity.doDataSyncTask
 * with RenvevikService.CREATE_NEW_HOMEWORK. The outcome returns as a CreateHomeworkResultEvent on
 * the application bus, which the fragment only receives between onResume and onPause.
 */
package at.renvevik.mvp.ui.homework

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.app.DatePickerDialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.DatePicker
import android.widget.EditText
import android.widget.ImageView
import android.widget.PopupMenu
import android.widget.TextView
import android.widget.Toast

import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import at.renvevik.MainActivity
import at.renvevik.NavigationDrawerFragment.NavigationDrawerCallbacks
import at.renvevik.R
import at.renvevik.RenvevikApplication
import at.renvevik.core.AppConfiguration
import at.renvevik.extensions.toastSh
import at.renvevik.mvp.ui.homework.SingleSelectClassesDialog.OnClassesSelectedListener
import at.renvevik.presentation.core.BaseFragment
import at.renvevik.services.RenvevikService
import at.renvevik.services.RenvevikService.CreateHomeworkResultEvent
import at.renvevik.ui.calendar.AffectedClassItem
import at.renvevik.ui.messages.AttachmentsItem
import at.renvevik.ui.messages.adapters.AttachmentsAdapter
import at.renvevik.util.Utils

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.squareup.otto.Subscribe

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.GregorianCalendar
import java.util.LinkedList
import java.util.Locale

import org.apache.commons.io.IOUtils

import timber.log.Timber

class HomeworkCreationFragment : BaseFragment(R.layout.fragment_create_homework) {

    private lateinit var createHomework: Button

    private lateinit var addClasses: TextView
    private lateinit var selectedClassesTextView: TextView

    private lateinit var dueTo: EditText
    private lateinit var iconCalendar: ImageView

    private lateinit var isConfirmationNeeded: CheckBox
    private lateinit var message: EditText

    private lateinit var attachmentsRecyclerView: RecyclerView
    private lateinit var addAttachment: TextView
    private lateinit var attachmentsSize: TextView

    private lateinit var configuration: AppConfiguration
    /**
     * Holds the chosen due date; it starts at the moment the fragment is created, so the form
     * shows today until the user picks another day.
     */
    private val calendar = GregorianCalendar()
    private lateinit var dateFormat: SimpleDateFormat

    /**
     * Filled only by setSelectedClasses and emptied by tapping the selected-classes label; submit
     * needs at least one entry.
     */
    private val selectedClasses: MutableList<AffectedClassItem> = LinkedList()

    private val crashlytics: FirebaseCrashlytics = FirebaseCrashlytics.getInstance()
    /**
     * Upload limit in bytes, set in onViewReady; every attachment is checked against it together
     * with the current adapter total.
     */
    private var maxAttachmentsSize: Long = 0
    private lateinit var attachmentsAdapter: AttachmentsAdapter
    private var maxAttachmentsSizeText: String? = null
    /**
     * Set in onAttach and used after a successful create to switch to the homework screen.
     */
    private var activityCallback: NavigationDrawerCallbacks? = null

    /**
     * The three launchers are registered as field initializers, so registration happens while the
     * fragment is being created, before it is started, which the Activity Result API needs.
     */
    private val openDocumentLauncher =
        registerForActivityResult(ActivityResultContracts.OpenDocument()) { uri: Uri? ->
            if (uri != null) {
                // A null uri means the picker was closed without a choice, which is reported as a
                // cancel.
                saveFile(uri)
            } else {
                toastSh(
                    getString(R.string.cancelled_by_user)
                )
            }
        }

    /**
     * The camera writes into the file whose URI startTakingPicture passed in, so success only
     * means that file is ready to be read back.
     */
    private val takePictureLauncher = registerForActivityResult(ActivityResultContracts.TakePicture()) { success ->
        if (success) {
            attachPhotoFromCamera()
        } else {
            toastSh(
                getString(R.string.cancelled_by_user)
            )
        }
    }

    private val pickImageLauncher = registerForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri != null) {
            // A null uri (nothing picked) is ignored without a message.
            saveImageFromGallery(uri)
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The hosting activity must implement NavigationDrawerCallbacks; otherwise this cast
        // throws ClassCastException when the fragment attaches.
        activityCallback = context as NavigationDrawerCallbacks
    }

    override fun onResume() {
        super.onResume()
        // Registering here and unregistering in onPause means a CreateHomeworkResultEvent posted
        // while the fragment is paused never reaches onCreateHomeworkResult.
        RenvevikApplication.bus.register(this)
    }

    override fun onPause() {
        super.onPause()
        RenvevikApplication.bus.unregister(this)
    }

    override fun onViewReady(inflatedView: View, savedInstanceState: Bundle?) {
        // Must be set before initViews, because initViews calls updateSelectedDate, which formats
        // with it.
        dateFormat = SimpleDateFormat(DUE_TO_DATE_FORMAT, Locale.getDefault())
        configuration = AppConfiguration(inflatedView.context)
        maxAttachmentsSize = configuration.getLong("max_file_upload_size")
        // A zero or negative configured value falls back to 10 * 1024 * 1024 = 10485760 bytes.
        if (maxAttachmentsSize < 1) {
            //default(10MB)
            maxAttachmentsSize = 10 * 1024 * 1024
        }
        // Computed once here and reused by the size label and the limit-exceeded dialog.
        maxAttachmentsSizeText = Utils.formatFileSize(maxAttachmentsSize)

        //init UI
        initViews(inflatedView)
        // The order matters: views must exist before listeners are attached, and the adapter must
        // exist before updateAttachmentsSize reads its total.
        initListeners()
        setupAdapters(inflatedView.context)
        updateAttachmentsSize()
    }

    private fun initViews(parent: View) {
        createHomework = parent.findViewById(R.id.createHomework)
        addClasses = parent.findViewById(R.id.addClasses)
        selectedClassesTextView = parent.findViewById(R.id.selectedClasses)
        dueTo = parent.findViewById(R.id.dueTo)
        iconCalendar = parent.findViewById(R.id.iconCalendar)
        isConfirmationNeeded = parent.findViewById(R.id.isConfirmationNeeded)
        message = parent.findViewById(R.id.message)
        attachmentsRecyclerView = parent.findViewById(R.id.attachmentsRecyclerView)
        addAttachment = parent.findViewById(R.id.addAttachment)
        attachmentsSize = parent.findViewById(R.id.attachmentsSize)
        // Shows the initial due date (today) in the field as soon as it is found.
        updateSelectedDate()
    }

    private fun initListeners() {
        createHomework.setOnClickListener {
            checkHomeworkAndProceed()
        }
        addClasses.setOnClickListener { openClassSelectionDialog() }
        selectedClassesTextView.setOnClickListener {
            // Tapping the names clears the whole selection at once; the label text stays but is
            // hidden by checkClassesVisibility, which shows the add link again.
            selectedClasses.clear()
            checkClassesVisibility()
        }
        dueTo.setOnClickListener { v: View -> openDatePickerDialog(v) }
        iconCalendar.setOnClickListener { v: View -> openDatePickerDialog(v) }
        addAttachment.setOnClickListener { v: View -> onAddAttachmentClick(v) }
    }


    /*
        Check that at least one class is selected, the due date isn't in the past and the message isn't empty, and proceed if so.
     */
    private fun checkHomeworkAndProceed() {
        when {
            // The checks run in this order and stop at the first failure, so only one error toast
            // is shown per tap.
            selectedClasses.size == 0 -> {
                showToast(R.string.homework_error_empty_classes)
                return
            }

            // Compares with today at 00:00 (seconds and milliseconds keep their current values),
            // so any day before today fails and today passes; for example yesterday at 23:59 is
            // before today's midnight and is rejected.
            calendar.before(GregorianCalendar().apply {
                set(Calendar.HOUR_OF_DAY, 0)
                set(Calendar.MINUTE, 0)
            }) -> {
                showToast(R.string.homework_error_select_date)
                return
            }
            // Trimming every char up to ' ' removes spaces and control characters, so a message of
            // only blanks or newlines counts as empty.
            message.text.toString().trim { it <= ' ' }.isEmpty() -> {
                showToast(R.string.homework_error_enter_message)
                return
            }
            else -> {
                launchCreateHomeworkFlow()
            }
        }
    }

    private fun launchCreateHomeworkFlow() {
        val args = Bundle().apply {
            putString("event_due", getHomeworkDue())
            putBoolean("is_confirmation_needed", isConfirmationNeeded.isChecked)
            putString("message", getMessage())
            // Only the first selected class is sent; the list is non-empty here because
            // checkHomeworkAndProceed rejected an empty selection.
            putLong("class_id", selectedClasses[0].id)
            // The files travel as a serialized extra inside the Bundle given to doDataSyncTask.
            putSerializable("attachments", attachmentsAdapter.filesToSend)
        }
        (requireActivity() as MainActivity).doDataSyncTask(
            RenvevikService.CREATE_NEW_HOMEWORK,
            args
        )
    }

    /*
        Due to has another date format sending to the server
     */
    private fun getHomeworkDue(): String {
        // Locale.US keeps the digits in ASCII whatever the device language, while the field on
        // screen uses the local dd.MM.yyyy pattern.
        val dateFormat = SimpleDateFormat(DUE_TO_SENDING_DATE_FORMAT, Locale.US)
        return dateFormat.format(calendar.time)
    }

    private fun getMessage(): String {
        // The typed text is inserted as it is, untrimmed, between the paragraph tags, so the
        // server receives a single HTML paragraph.
        return HTML_TAG_OPENED + message.text + HTML_TAG_CLOSED
    }

    private fun showToast(stringResId: Int) {
        Toast.makeText(context, stringResId, Toast.LENGTH_SHORT).show()
    }

    private fun setupAdapters(context: Context) {
        attachmentsRecyclerView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        // The list starts empty; tapping an item passes its position to the removal dialog.
        attachmentsAdapter =
            AttachmentsAdapter(ArrayList<AttachmentsItem>()) { _: AttachmentsItem, index: Int ->
                showDialogRemoveAttachment(
                    index
                )
            }
        attachmentsRecyclerView.adapter = attachmentsAdapter
    }

    private fun openClassSelectionDialog() {
        // The dialog returns the chosen classes through the listener, which replaces the selection
        // and then switches the visible views.
        val singleSelectClassesBottomSheetDialog =
            SingleSelectClassesDialog(object : OnClassesSelectedListener {
                override fun onClassesSelected(affectedClasses: List<AffectedClassItem>) {
                    setSelectedClasses(affectedClasses)
                    checkClassesVisibility()
                }
            })
        singleSelectClassesBottomSheetDialog.show(
            childFragmentManager, "SingleSelectClassesBottomSheetDialog"
        )
    }

    private fun setSelectedClasses(affectedClasses: List<AffectedClassItem>) {
        // Replacing rather than appending means each dialog result fully overrides the previous
        // choice.
        selectedClasses.clear()
        selectedClasses.addAll(affectedClasses)
        val stringBuilder = StringBuilder()
        for (affectedClass in selectedClasses) {
            // Puts a separator only between names, so classes A and B give "A, B" with no trailing
            // comma.
            if (stringBuilder.isNotEmpty()) {
                stringBuilder.append(", ")
            }
            stringBuilder.append(affectedClass.name)
        }
        selectedClassesTextView.text = stringBuilder.toString()
    }

    private fun checkClassesVisibility() {
        val selectedClassesSize = selectedClasses.size
        // Exactly one of the add link and the names label is visible: the names when something is
        // selected, the add link when nothing is.
        if (selectedClassesSize > 0) {
            addClasses.visibility = View.GONE
            selectedClassesTextView.visibility = View.VISIBLE
        } else {
            addClasses.visibility = View.VISIBLE
            selectedClassesTextView.visibility = View.GONE
        }
    }

    private fun openDatePickerDialog(v: View) {
        // The picker opens on the date currently held in calendar, so reopening it shows the last
        // choice.
        DatePickerDialog(v.context,
            { _: DatePicker?, year: Int, month: Int, dayOfMonth: Int ->
                calendar[Calendar.YEAR] = year
                // DatePicker months are zero-based like Calendar.MONTH, so the value is stored
                // unchanged.
                calendar[Calendar.MONTH] = month
                calendar[Calendar.DAY_OF_MONTH] = dayOfMonth
                // Moving the time to 23:59 makes the due moment the end of the chosen day; seconds
                // and milliseconds keep what calendar already had.
                calendar[Calendar.HOUR_OF_DAY] = 23
                calendar[Calendar.MINUTE] = 59
                updateSelectedDate()
            }, calendar[Calendar.YEAR], calendar[Calendar.MONTH], calendar[Calendar.DAY_OF_MONTH])
            .show()
    }

    private fun updateSelectedDate() {
        // Only the display is updated here; the value sent to the server is formatted separately
        // in getHomeworkDue.
        dueTo.setText(dateFormat.format(calendar.time))
    }

    private fun updateAttachmentsSize() {
        // Shows "current total / limit", both formatted by Utils.formatFileSize.
        attachmentsSize.text = String.format(
            Locale.getDefault(), ATTACHMENTS_SIZE_STRING_FORMAT,
            Utils.formatFileSize(attachmentsAdapter.totalFilesSize), maxAttachmentsSizeText
        )
    }

    /**
     * The index is the position the adapter reported when the item was tapped, and the item at
     * that position is removed once the user confirms.
     */
    private fun showDialogRemoveAttachment(index: Int) {
        crashlytics.log("HomeworkCreationFragment: User clicked to the attachment")
        AlertDialog.Builder(activity)
            .setTitle(R.string.remove_attachment)
            .setMessage(R.string.remove_attachment_confirm)
            .setNegativeButton(R.string.cancel, null)
            .setPositiveButton(R.string.ok) { _, _ ->
                attachmentsAdapter.removeAttachment(index)
                // Refreshes the label so the freed bytes show up at once.
                updateAttachmentsSize()
                crashlytics.log("HomeworkCreationFragment: User deleted the attachment")
            }.create()
            .show()
    }

    private fun onAttachmentSelected(attachmentFile: File, mimeType: String) {
        // The new file's size is added to the current total before comparing; with a 10 MB limit,
        // 8 MB already attached and a 3 MB file, 11 MB exceeds it and the file is not added, while
        // a sum of exactly 10 MB is accepted.
        if (!isMaxAttachmentSizeExceeded(attachmentsAdapter.totalFilesSize + attachmentFile.length())) {
            attachmentsAdapter.addAttachment(AttachmentsItem(attachmentFile, mimeType))
            updateAttachmentsSize()
        }
    }

    /*
        Check if attachments files zize sum doesn't exceed the maximum file uploads size.
     */
    private fun isMaxAttachmentSizeExceeded(totalFilesToSendSize: Long): Boolean {
        // Shows the dialog as a side effect, so callers only need to act on the returned flag.
        return if (totalFilesToSendSize > maxAttachmentsSize) {
            showDialogMaxFileSizeExceeded()
            true
        } else {
            false
        }
    }

    private fun showDialogMaxFileSizeExceeded() {
        val builder = AlertDialog.Builder(context)
        // Joins the localized message and the formatted limit with one space.
        val msg =
            String.format(
                Locale.getDefault(),
                "%s %s",
                getString(R.string.file_size_exceeded),
                maxAttachmentsSizeText
            )
        builder.setMessage(msg)
        builder.setPositiveButton(android.R.string.ok, null)
        builder.create().show()
    }

    private fun onAddAttachmentClick(v: View) {
        try {
            // The menu offers three sources: camera, document and gallery; each item returns true
            // to mark the click as handled.
            val menu = PopupMenu(activity, v)
            menu.setOnMenuItemClickListener { item ->
                when (item.itemId) {
                    R.id.action_camera -> {
                        startTakingPicture()
                        true
                    }
                    R.id.action_document -> {
                        // The picker allows any type here; saveFile then accepts only the five
                        // office and PDF types it maps.
                        openDocumentLauncher.launch(arrayOf("*/*")) // Open documents
                        true
                    }
                    R.id.action_gallery -> {
                        pickImageLauncher.launch("image/*") // Pick image from the gallery
                        true
                    }
                    else -> false
                }
            }
            menu.inflate(R.menu.message_attachment)
            menu.show()
            crashlytics.log("HomeworkCreationFragment: User clicked 'Add attachment' button")
        } catch (error: NoClassDefFoundError) {
            // If PopupMenu cannot be loaded, the camera is started through the permission-checking
            // intent path instead, with its result handled in onActivityResult.
            takePhotoWithTheCamera()
        }
    }

    private fun startTakingPicture() {
        val photoFile: File
        // On any failure to create the temp file the user sees an error toast and the camera is
        // not launched.
        photoFile = try {
            Utils.createTempFileForCamera(requireActivity(), "jpg")
        } catch (ex: Exception) {
            toastSh(
                getString(R.string.error_camera)
            )
            Timber.tag(TAG).e("Error starting the camera")
            Timber.tag(TAG).e(ex)
            return
        }
        // The camera app writes through a content URI from this FileProvider authority rather than
        // a raw file path.
        val photoURI: Uri = FileProvider.getUriForFile(
            requireActivity(),
            "at.renvevik.fileprovider",
            photoFile
        )
        // The path and capture time are saved in configuration rather than in fields, and both
        // must be stored before the launch, because attachPhotoFromCamera reads them back when the
        // result arrives.
        configuration.put(KEY_CAMERA_PHOTO_FILE, photoFile.absolutePath)
        configuration.put(KEY_CAMERA_CAPTURE_TIME, System.currentTimeMillis())
        takePictureLauncher.launch(photoURI)
    }

    private fun attachPhotoFromCamera() {
        // Reads the values that startTakingPicture stored just before the camera was launched.
        val currentPhotoPath = configuration[KEY_CAMERA_PHOTO_FILE]
        val captureTime = configuration.getLong(KEY_CAMERA_CAPTURE_TIME)
        val photo = File(currentPhotoPath)
        try {
            val scaledPhoto =
                Utils.createTempFileForUpload(activity, "jpg")
            // Scales the capture into a new upload file bounded by MAX_PICTURE_WIDTH by
            // MAX_PICTURE_HEIGHT, passing the stored capture time along.
            val isScaleImageSuccess = Utils.scaleImage(
                photo,
                scaledPhoto,
                MAX_PICTURE_WIDTH,
                MAX_PICTURE_HEIGHT,
                false,
                true,
                captureTime
            )
            // The full-size capture is deleted only when scaling succeeded; on failure it stays
            // and nothing is attached.
            if (isScaleImageSuccess) {
                photo.delete()
                onAttachmentSelected(scaledPhoto, "image/jpeg")
                crashlytics.log("HomeworkCreationFragment: User picked an image as attachment(make image)")
            }
        } catch (e: IOException) {
            toastSh(
                getString(R.string.error_picking_image)
            )
            Timber.tag(TAG).e(e)
        }
    }

    private fun saveImageFromGallery(uri: Uri) {
        try {
            // If the resolver returns no stream, nothing is copied or attached.
            requireActivity().contentResolver.openInputStream(uri)?.use { stream ->
                val output = Utils.createTempFileForUpload(activity, uri)
                FileOutputStream(output).use { out ->
                    IOUtils.copy(stream, out)
                    // The size check reads output.length(), which already counts the copied bytes
                    // because FileOutputStream writes straight to the file; every gallery pick is
                    // labelled image/jpeg.
                    onAttachmentSelected(output, "image/jpeg")
                }
            }
        } catch (e: IOException) {
            toastSh(getString(R.string.error_picking_image))
            Timber.tag(TAG).e(e)
        }
    }

    private fun saveFile(uri: Uri) {
        val contentResolver = requireActivity().contentResolver
        // The resolver's MIME type decides whether the document is accepted, and the mapped
        // extension is used only in the log line.
        val mimeType = contentResolver.getType(uri)
        if (mimeType != null) {
            val extension: String = when (mimeType) {
                "application/pdf" -> "pdf"
                "application/vnd.openxmlformats-officedocument.wordprocessingml.document" -> "docx"
                "application/vnd.ms-excel" -> "xls"
                "application/msword" -> "doc"
                "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet" -> "xlsx"
                else -> {
                    // Any type outside the five mapped ones stops here without copying the file.
                    toastSh(getString(R.string.unsupported_file_type_attachment))
                    return
                }
            }

            try {
                contentResolver.openInputStream(uri)?.use { stream ->
                    val output = Utils.createTempFileForUpload(activity, uri)
                    FileOutputStream(output).use { out ->
                        IOUtils.copy(stream, out)
                        onAttachmentSelected(output, mimeType)
                        crashlytics.log("HomeworkCreationFragment: User picked a document with extension $extension as attachment")
                    }
                }
            } catch (e: IOException) {
                toastSh(getString(R.string.error_picking_image))
                Timber.tag(TAG).e(e)
            }
        } else {
            // A null MIME type is treated the same as an unsupported one.
            toastSh(getString(R.string.unsupported_file_type_attachment))
        }
    }

    private fun checkPermissionsAndPickFromGallery(context: Context) {
        // Opens the gallery at once when the storage permission is held; otherwise it asks for it
        // with the gallery request code.
        if (ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            pickImageFromTheGallery()
        } else {
            requestPermissions(
                arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                REQUEST_READ_STORAGE_PERMISSION_GALLERY
            )
        }
    }

    private fun pickImageFromTheGallery() {
        // ACTION_GET_CONTENT wrapped in a chooser; the picked image is handled in the
        // REQUEST_CODE_PICK_IMAGE branch of onActivityResult.
        val intent = Intent()
        intent.type = "image/*"
        intent.action = Intent.ACTION_GET_CONTENT
        startActivityForResult(
            Intent.createChooser(intent, getString(R.string.select_picture)),
            REQUEST_CODE_PICK_IMAGE
        )
    }

    private fun checkPermissionsAndPickDocument(context: Context) {
        // Same permission check as for the gallery, but with the document request code.
        if (ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            pickDocument()
        } else {
            requestPermissions(
                arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                REQUEST_READ_STORAGE_PERMISSION_DOCUMENT
            )
        }
    }

    private fun pickDocument() {
        val mimeTypes = arrayOf(
            "application/pdf",
            "application/msword",
            "application/vnd.openxmlformats-officedocument.wordprocessingml.document", // .docx
            "application/vnd.ms-excel",
            "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet" // xlsx
        )
        val intent = Intent(Intent.ACTION_OPEN_DOCUMENT)
        intent.type = "*/*"
        intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes)
        intent.addCategory(Intent.CATEGORY_OPENABLE)
        try {
            // Devices without any app that handles ACTION_OPEN_DOCUMENT throw here, and the user
            // gets a toast instead.
            startActivityForResult(intent, REQUEST_CODE_PICK_DOCUMENT)
        } catch (ex: ActivityNotFoundException) {
            Toast.makeText(activity, getString(R.string.no_file_chooser_installed), Toast.LENGTH_SHORT).show()
        }
    }

    private fun takePhotoWithTheCamera() {
        // Checks the camera hardware first, then the CAMERA permission; without the permission it
        // only asks for it and does not start the camera.
        if (requireActivity().packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            val isAlreadyGranted = ActivityCompat.checkSelfPermission(requireContext(),
                Manifest.permission.CAMERA
            ) == PackageManager.PERMISSION_GRANTED
            if (!isAlreadyGranted) {
                requestPermissions(
                    arrayOf(Manifest.permission.CAMERA),
                    REQUEST_CAMERA_PERMISSION
                )
            } else {
                takePhotoWithTheCameraPermissionGranted()
            }
        } else {
            Toast.makeText(activity, R.string.sorry_no_camera, Toast.LENGTH_LONG).show()
        }
    }

    private fun takePhotoWithTheCameraPermissionGranted() {
        val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        // Continues only if some app can handle the capture intent; otherwise the method returns
        // silently.
        if (takePictureIntent.resolveActivity(requireActivity().packageManager) != null) {
            // Create the File where the photo should go
            val photoFile: File
            photoFile = try {
                Utils.createTempFileForCamera(activity, "jpg")
            } catch (ex: Exception) {
                Toast.makeText(activity, R.string.error_camera, Toast.LENGTH_LONG).show()
                Timber.tag(TAG).e("Error starting the camera")
                Timber.tag(TAG).e(ex)
                return
            }
            val photoURI: Uri = FileProvider.getUriForFile(
                requireContext(),
                "at.renvevik.fileprovider",
                photoFile
            )
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)
            // Saved for the REQUEST_CODE_MAKE_PHOTO branch, which reads the path and time back
            // when the camera returns.
            configuration.put(KEY_CAMERA_PHOTO_FILE, photoFile.absolutePath)
            configuration.put(KEY_CAMERA_CAPTURE_TIME, System.currentTimeMillis())
            startActivityForResult(takePictureIntent, REQUEST_CODE_MAKE_PHOTO)
        }
    }

    /**
     * Routes results by request code: gallery image, camera photo and picked document, each
     * handled like the matching launcher callback; results that are not RESULT_OK are ignored, and
     * super is always called last.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == REQUEST_CODE_PICK_IMAGE && resultCode == Activity.RESULT_OK && data != null) {
            //from the gallery
            try {
                // A missing data URI leaves the attachments unchanged.
                data.data?.let { fileUri ->
                    requireActivity().contentResolver.openInputStream(fileUri)?.use { stream ->
                        val output = Utils.createTempFileForUpload(activity, fileUri)
                        FileOutputStream(output).use { out ->
                            IOUtils.copy(stream, out)
                            onAttachmentSelected(output, "image/jpeg")
                        }
                    }
                }
            } catch (e: IOException) {
                Toast.makeText(activity, R.string.error_picking_image, Toast.LENGTH_LONG).show()
                Timber.tag(TAG).e(e)
            }
        } else if (requestCode == REQUEST_CODE_MAKE_PHOTO && resultCode == Activity.RESULT_OK) {
            //make photo
            val currentPhotoPath = configuration[KEY_CAMERA_PHOTO_FILE]
            val captureTime = configuration.getLong(KEY_CAMERA_CAPTURE_TIME)
            val photo = File(currentPhotoPath)
            try {
                val scaledPhoto =
                    Utils.createTempFileForUpload(activity, "jpg")
                val isScaleImageSuccess = Utils.scaleImage(
                    photo,
                    scaledPhoto,
                    MAX_PICTURE_WIDTH,
                    MAX_PICTURE_HEIGHT,
                    false,
                    true,
                    captureTime
                )
                if (isScaleImageSuccess) {
                    photo.delete()
                    onAttachmentSelected(scaledPhoto, "image/jpeg")
                    crashlytics.log("HomeworkCreationFragment: User picked an image as attachment(make image)")
                }
            } catch (e: IOException) {
                // In this branch a failed scale is only logged, and the user sees no toast.
                Timber.tag(TAG).e(e)
            }
        } else if (requestCode == REQUEST_CODE_PICK_DOCUMENT && resultCode == Activity.RESULT_OK) {
            try {
                data?.data?.let { uri ->
                    val context = requireActivity()
                    val contentResolver = context.contentResolver
                    val mimeType = contentResolver.getType(uri)
                    val extension: String
                    if (mimeType != null) {
                        // Uses the same five-type whitelist as saveFile; the return leaves
                        // onActivityResult, so super is not called for an unsupported type.
                        extension = when (mimeType) {
                            "application/pdf" -> "pdf"
                            "application/vnd.openxmlformats-officedocument.wordprocessingml.document" -> "docx"
                            "application/vnd.ms-excel" -> "xls"
                            "application/msword" -> "doc"
                            "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet" -> "xlsx"
                            else -> {
                                Toast.makeText(activity, getString(R.string.unsupported_file_type_attachment), Toast.LENGTH_LONG).show()
                                return
                            }
                        }
                    } else {
                        Toast.makeText(activity, getString(R.string.unsupported_file_type_attachment), Toast.LENGTH_LONG).show()
                        return
                    }
                    contentResolver.openInputStream(uri)?.use { stream ->
                        val output = Utils.createTempFileForUpload(activity, uri)
                        FileOutputStream(output).use { out ->
                            IOUtils.copy(stream, out)
                            onAttachmentSelected(output, mimeType)
                            // The log records the mapped extension, so only whitelisted types ever
                            // appear in it.
                            crashlytics.log("HomeworkCreationFragment: User picked a document with extension $extension as attachment")
                        }
                    }
                }
            } catch (e: IOException) {
                Toast.makeText(activity, R.string.error_picking_image, Toast.LENGTH_LONG).show()
                Timber.tag(TAG).e(e)
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Called through the bus registered in onResume; it fires only while the fragment is resumed.
     */
    @Subscribe
    fun onCreateHomeworkResult(event: CreateHomeworkResultEvent) {
        if (event.isSuccess) {
            showToast(R.string.homework_creation_success)
            // On success the activity opens the homework screen through the callback stored in
            // onAttach; on failure the form stays so the user can retry.
            activityCallback?.onOpenHomework()
        } else {
            showToast(R.string.event_creation_failure)
        }
    }

    companion object {
        const val TAG = "HomeworkCreationFragment"
        /**
         * The request codes 1 to 6 are distinct, so onActivityResult can tell the results apart.
         */
        private const val REQUEST_CODE_PICK_IMAGE = 1
        private const val REQUEST_CODE_MAKE_PHOTO = 2
        private const val REQUEST_CAMERA_PERMISSION = 3
        private const val REQUEST_CODE_PICK_DOCUMENT = 4
        private const val REQUEST_READ_STORAGE_PERMISSION_DOCUMENT = 5
        private const val REQUEST_READ_STORAGE_PERMISSION_GALLERY = 6
        /**
         * Configuration keys for the pending camera capture, written before the camera starts and
         * read when it returns.
         */
        private const val KEY_CAMERA_PHOTO_FILE = "camera_photo_file"
        private const val KEY_CAMERA_CAPTURE_TIME = "camera_capture_time"
        /**
         * Bounds in pixels passed to Utils.scaleImage for camera photos.
         */
        private const val MAX_PICTURE_WIDTH = 500
        private const val MAX_PICTURE_HEIGHT = 500
        /**
         * Display pattern for the due date field; the server pattern below puts the year first.
         */
        private const val DUE_TO_DATE_FORMAT = "dd.MM.yyyy"
        private const val DUE_TO_SENDING_DATE_FORMAT = "yyyy-MM-dd"
        /**
         * Wrapped around the message text by getMessage.
         */
        private const val HTML_TAG_OPENED = "<p>"
        private const val HTML_TAG_CLOSED = "</p>"
        private const val ATTACHMENTS_SIZE_STRING_FORMAT = "%s / %s"
    }
}
