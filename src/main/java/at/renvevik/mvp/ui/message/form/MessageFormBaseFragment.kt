/*
 * Lets a message form attach a document, a gallery image or a camera photo, copying or scaling the
 * picked content into a temporary upload file and passing it to the subclass through
 * onAttachmentSelected. The popup menu uses Activity Result launchers whose callbacks call
 * saveFile, saveImageFromGallery or attachPhotoFromCamera; a second set of request-code paths runs
 * through startActivityForResult, onRequestPermissionsResult and onActivityResult and reaches the
 * same end. Both camera paths store the photo path and capture time in AppConfiguration before
 * launching and read them back when the result arrives, so configuration must already be set by
 * onCreateView. onCreateView also fixes the upload size limit used by isMaxAttachmentSizeExceeded,
 * and onResume/onPause register and unregister the upload-progress receiver that feeds
 * onUploadProgress.
 */
package at.renvevik.mvp.ui.message.form

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.PopupMenu
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import at.renvevik.R
import at.renvevik.RenvevikApplication
import at.renvevik.core.AppConfiguration
import at.renvevik.extensions.toastSh
import at.renvevik.presentation.core.BaseFragment
import at.renvevik.util.Utils
import com.google.firebase.crashlytics.FirebaseCrashlytics
import org.apache.commons.io.IOUtils
import timber.log.Timber
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.util.Locale

abstract class MessageFormBaseFragment : BaseFragment {
    /**
     * Assigned in onCreateView; any camera path or result handler that runs before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var configuration: AppConfiguration
    /**
     * Stays 0 until onCreateView runs, so a size check made earlier treats any positive total as
     * exceeding the limit.
     */
    private var maxAttachmentsSize: Long = 0

    @JvmField
    protected var maxAttachmentsSizeText: String? = null

    private val crashlytics: FirebaseCrashlytics = FirebaseCrashlytics.getInstance()

    // ActivityResultLauncher for opening documents
    private val openDocumentLauncher: ActivityResultLauncher<Array<String>> = registerForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        if (uri != null) {
            // Process selected document
            saveFile(uri)
        } else {
            // Handle cancelation
            toastSh(getString(R.string.cancelled_by_user))
        }
    }

    // ActivityResultLauncher for taking a picture
    private val takePictureLauncher: ActivityResultLauncher<Uri> = registerForActivityResult(ActivityResultContracts.TakePicture()) { isSuccess ->
        if (isSuccess) {
            // Process the picture
            attachPhotoFromCamera()
        } else {
            // Handle cancelation
            toastSh(getString(R.string.cancelled_by_user))
        }
    }

    // ActivityResultLauncher for picking an image from the gallery
    private val pickImageLauncher: ActivityResultLauncher<String> = registerForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri != null) {
            // Process the selected image
            saveImageFromGallery(uri)
        }
    }

    /**
     * Passes the layout resource straight to BaseFragment; the three launchers above are
     * registered as field initializers, which runs during construction as
     * registerForActivityResult requires.
     */
    constructor(layoutResId: Int) : super(layoutResId)

    /**
     * Receives the finished upload copy and its MIME type; every call in this class passes a file
     * it has just created, and gallery images are always labelled image/jpeg.
     */
    abstract fun onAttachmentSelected(attachmentFile: File?, mimeType: String?)

    /**
     * Creates a file for the camera photo and starts the camera with it
     */
    private fun startTakingPicture() {
        // If the temp file cannot be created, the user sees an error toast and the camera is not
        // started.
        val photoFile: File
        try {
            photoFile = Utils.createTempFileForCamera(requireActivity(), "jpg")
        } catch (e: Exception) {
            showMessage(R.string.error_camera)
            Timber.tag(TAG).e("Error starting the camera")
            Timber.tag(TAG).e(e)
            return
        }
        // The authority string must match a FileProvider declared in the manifest, otherwise
        // getUriForFile throws IllegalArgumentException.
        val photoUri = FileProvider.getUriForFile(requireActivity(), "at.renvevik.fileprovider", photoFile)
        // The path goes into configuration rather than a field, and attachPhotoFromCamera reads it
        // back from there after the camera returns.
        configuration.put(KEY_CAMERA_PHOTO_FILE, photoFile.absolutePath)
        // Stored so scaleImage receives the time the capture was started.
        configuration.put(KEY_CAMERA_CAPTURE_TIME, System.currentTimeMillis())
        // The camera app writes the full image into photoUri; the callback only reports success,
        // which then triggers attachPhotoFromCamera.
        takePictureLauncher.launch(photoUri)
    }

    /**
     * Scales the photo taken with the camera and attaches it
     */
    private fun attachPhotoFromCamera() {
        // Relies on the values saved by startTakingPicture or
        // takePhotoWithTheCameraPermissionGranted just before the camera was launched.
        val photoPath = configuration.get(KEY_CAMERA_PHOTO_FILE)
        val captureTime = configuration.getLong(KEY_CAMERA_CAPTURE_TIME)
        val photoFile = File(photoPath)
        try {
            val image = Utils.createTempFileForUpload(activity, "jpg")
            // Scales into a bound of MAX_PICTURE_WIDTH by MAX_PICTURE_HEIGHT; when scaleImage
            // returns false nothing is attached, no message is shown and the original photo file
            // is kept.
            if (Utils.scaleImage(photoFile, image, MAX_PICTURE_WIDTH, MAX_PICTURE_HEIGHT, false, true, captureTime)) {
                // The unscaled original is removed only after a successful scale, leaving just the
                // upload copy.
                photoFile.delete()
                onAttachmentSelected(image, "image/jpeg")

                // Schicke ein benutzerdefiniertes Log an Firebase Crashlytics
                crashlytics.log("MessageFormBaseFragment: User picked an image as attachment(make image)")
            }
        } catch (e: IOException) {
            // Only IOException is caught here; other exceptions from scaling propagate.
            showMessage(R.string.error_picking_image)
            Timber.tag(TAG).e(e)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Created per view so it is bound to the current activity context.
        configuration = AppConfiguration(requireActivity())

        // A stored value below 1 counts as unset: for example, 0 becomes 10485760, while 5000 is
        // kept as is.
        maxAttachmentsSize = configuration!!.getLong("max_file_upload_size")
        if (maxAttachmentsSize < 1) //if max file upload size is not set
            maxAttachmentsSize = 10485760L
        // Formatted once here; changing maxAttachmentsSize later without recomputing this leaves
        // the dialog text stale.
        maxAttachmentsSizeText = Utils.formatFileSize(maxAttachmentsSize)
        return super.onCreateView(inflater, container, savedInstanceState)
    }


    /**
     * Shows the menu for adding an attachment
     */
    @JvmField
    protected var addAttachmentClickListener = View.OnClickListener { v: View ->
        try {
            // Anchored to the clicked view so the menu opens next to the button.
            val popup = PopupMenu(activity, v)
            popup.setOnMenuItemClickListener { item: MenuItem ->
                when (item.itemId) {
                    // Document picking through the launcher accepts any type here; saveFile then
                    // rejects everything except the five document MIME types.
                    R.id.action_document -> {
                        // use android default file explorer components to pick a document:
                        openDocumentLauncher.launch(arrayOf("*/*"))
                        return@setOnMenuItemClickListener true
                    }

                    R.id.action_gallery -> {
                        // Results arrive in pickImageLauncher; a cancelled pick gives a null uri
                        // and is ignored silently, unlike the document and camera launchers.
                        pickImageLauncher.launch("image/*")
                        return@setOnMenuItemClickListener true
                    }

                    // Starts the launcher-based camera flow; permission is not checked on this
                    // path.
                    R.id.action_camera -> {
                        startTakingPicture()
                        return@setOnMenuItemClickListener true
                    }

                    else -> return@setOnMenuItemClickListener false
                }
            }
            // The listener is set before inflating and showing, so each item is handled as soon as
            // the menu appears.
            popup.inflate(R.menu.message_attachment)
            popup.show()
            // Schicke ein benutzerdefiniertes Log an Firebase Crashlytics
            crashlytics.log("MessageFormBaseFragment: User clicked 'Add attachment' button")
        } catch (e: NoClassDefFoundError) {
            // fall back to taking a photo with the camera app
            takePhotoWithTheCamera()
        }
    }

    /**
     * Check the permissions WRITE_EXTERNAL_STORAGE
     * if the permission is granted then pick a document
     * otherwise request permissions
     */
    private fun checkPermissionsAndPickDocument(context: Context) {
        // On grant, pickDocument runs right away; otherwise the request continues in
        // onRequestPermissionsResult under REQUEST_READ_STORAGE_PERMISSION_DOCUMENT.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            pickDocument()
        } else {
            requestPermissions(
                arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                REQUEST_READ_STORAGE_PERMISSION_DOCUMENT
            )
        }
    }

    /**
     * Use android default file explorer components to pick a document
     */
    private fun pickDocument() {
        // The same five types that saveFile and onActivityResult map to extensions; adding a type
        // here also needs a branch in both of those.
        val mimeTypes = arrayOf(
            "application/pdf",
            "application/msword",
            "application/vnd.openxmlformats-officedocument.wordprocessingml.document", //.docx
            "application/vnd.ms-excel",
            "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet" //.xlsx
        )

        // Implicit intent with user interaction in android default file explorer components so the user can choose
        val intent = Intent(Intent.ACTION_OPEN_DOCUMENT)
        // The wildcard type is needed because EXTRA_MIME_TYPES narrows the selection only on top
        // of setType.
        intent.setType("*/*")
        intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes)
        intent.addCategory(Intent.CATEGORY_OPENABLE)

        // pick document
        try {
            // The picked uri comes back to onActivityResult under REQUEST_CODE_PICK_DOCUMENT.
            startActivityForResult(intent, REQUEST_CODE_PICK_DOCUMENT)
        } catch (exception: ActivityNotFoundException) { //if there is no file chooser installed
            showMessage(R.string.no_file_chooser_installed)
        }
    }

    /**
     * Used when the popup menu cannot be built; checks camera hardware, then permission, then
     * starts the legacy camera intent.
     */
    private fun takePhotoWithTheCamera() {
        //check if the user's device has a camera
        if (requireActivity().packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)) {
            // When permission is missing, the flow continues in onRequestPermissionsResult with
            // REQUEST_CAMERA_PERMISSION.
            if (ActivityCompat.checkSelfPermission(requireActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(arrayOf(Manifest.permission.CAMERA), REQUEST_CAMERA_PERMISSION)
            } else { //permission is granted
                takePhotoWithTheCameraPermissionGranted()
            }
        } else {
            // Devices without any camera get a toast and no attachment flow.
            showMessage(R.string.sorry_no_camera)
        }
    }

    /**
     * This method executes the call to Camera, if the permission for it was granted.
     */
    private fun takePhotoWithTheCameraPermissionGranted() {
        // If no app resolves ACTION_IMAGE_CAPTURE, the method returns without any message.
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        // Ensure that there's a camera activity to handle the intent
        if (intent.resolveActivity(requireActivity().packageManager) != null) {
            // Create the File where the photo should go
            val photoFile: File

            try {
                photoFile = Utils.createTempFileForCamera(requireActivity(), "jpg")
            } catch (e: Exception) {
                showMessage(R.string.error_camera)
                Timber.tag(TAG).e("Error starting the camera")
                Timber.tag(TAG).e(e)
                return
            }
            // Continue only if the File was successfully created
            val photoUri = FileProvider.getUriForFile(requireActivity(), "at.renvevik.fileprovider", photoFile)
            // With EXTRA_OUTPUT the camera writes to the given uri instead of returning the image
            // in the result intent, so onActivityResult reads the path from configuration.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri)
            configuration.put(KEY_CAMERA_PHOTO_FILE, photoFile.absolutePath)
            configuration.put(KEY_CAMERA_CAPTURE_TIME, System.currentTimeMillis())
            // Handled in onActivityResult under REQUEST_CODE_MAKE_PHOTO.
            startActivityForResult(intent, REQUEST_CODE_MAKE_PHOTO)
        }
    }

    /**
     * Each branch checks only the first grant result, since every request here asks for a single
     * permission; an empty array counts as denied.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String>,
        grantResults: IntArray
    ) {
        // If request is cancelled, the result arrays are empty.
        when (requestCode) {
            REQUEST_CAMERA_PERMISSION -> {
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    takePhotoWithTheCameraPermissionGranted()
                } else {
                    showMessage(R.string.no_camera_access)
                }
            }

            // Grant leads to pickImageFromTheGallery; denial or cancellation leads to a toast.
            REQUEST_READ_STORAGE_PERMISSION_GALLERY -> {
                if (grantResults.size == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    showMessage(R.string.no_read_files_access)
                } else {
                    pickImageFromTheGallery()
                }
            }

            REQUEST_READ_STORAGE_PERMISSION_DOCUMENT -> {
                if (grantResults.size == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    showMessage(R.string.no_read_files_access)
                } else {
                    pickDocument()
                }
            }
        }

        // Forwarded to the superclass after this class has handled its own codes.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * Check the permissions WRITE_EXTERNAL_STORAGE
     * if the permission is granted then pick an image
     * otherwise request permissions
     */
    private fun checkPermissionsAndPickFromGallery(context: Context) {
        // On grant the gallery opens at once; otherwise the request resumes under
        // REQUEST_READ_STORAGE_PERMISSION_GALLERY.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            pickImageFromTheGallery()
        } else {
            requestPermissions(
                arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                REQUEST_READ_STORAGE_PERMISSION_GALLERY
            )
        }
    }

    /**
     * Use android default gallery components to pick an image
     */
    private fun pickImageFromTheGallery() {
        // ACTION_GET_CONTENT is wrapped in a chooser, and the result returns under
        // REQUEST_CODE_PICK_IMAGE.
        val intent = Intent()
        intent.setType("image/*")
        intent.setAction(Intent.ACTION_GET_CONTENT)
        startActivityForResult(Intent.createChooser(intent, getString(R.string.select_picture)), REQUEST_CODE_PICK_IMAGE)
    }

    //Handles image picked
    private fun saveImageFromGallery(uri: Uri) {
        // The content is copied as is, without scaling, and always labelled image/jpeg whatever
        // the source type.
        try {
            val inputStream = requireActivity().contentResolver.openInputStream(uri) //image file from gallery
            // A null stream ends the method without any message.
            if (inputStream != null) {
                val image = copyForUpload(inputStream, uri)
                onAttachmentSelected(image, "image/jpeg")
            }
        } catch (e: IOException) {
            showMessage(R.string.error_picking_image)
            Timber.tag(TAG).e(e)
        }
    }

    //Handles document picked
    private fun saveFile(uri: Uri) {
        // The type comes from the content provider, not the file name; a null type takes the
        // unsupported-file message at the bottom.
        val mimeType = requireActivity().contentResolver.getType(uri)
        if (mimeType != null) {
            // Used only in the log line; for example, application/pdf maps to pdf, while image/png
            // hits the else branch, shows a toast and returns before anything is copied.
            val documentType: String?

            // we accept only pdf, docx, doc, xlsx, xls
            documentType = when (mimeType) {
                "application/pdf" -> {
                    "pdf"
                }

                "application/vnd.openxmlformats-officedocument.wordprocessingml.document" -> { //.docx
                    "docx"
                }

                "application/vnd.ms-excel" -> {
                    "xls"
                }

                "application/msword" -> {
                    "doc"
                }

                "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet" -> { //.xlsx
                    "xlsx"
                }

                else -> {
                    showMessage(R.string.unsupported_file_type_attachment)
                    return
                }
            }

            // Open the file for reading

            try {
                // The stream is closed inside copyForUpload, also when copying fails.
                val inputStream = requireActivity().contentResolver.openInputStream(uri)
                if (inputStream != null) {
                    val file = copyForUpload(inputStream, uri)
                    // The provider's MIME type is passed on, not the short extension.
                    onAttachmentSelected(file, mimeType)

                    // Schicke ein benutzerdefiniertes Log an Firebase Crashlytics
                    crashlytics.log("MessageFormBaseFragment: User picked a document with extension" + documentType + "as attachment")
                }
            } catch (e: IOException) {
                // The same error toast as for images is reused for document copy failures.
                showMessage(R.string.error_picking_image)
                Timber.tag(TAG).e(e)
            }
        } else {
            showMessage(R.string.unsupported_file_type_attachment)
        }
    }

    /**
     * Handles only the request codes used with startActivityForResult; the launcher-based picks
     * are delivered to their own callbacks.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        //ADD image attachment
        if ((requestCode == REQUEST_CODE_PICK_IMAGE) && (resultCode == Activity.RESULT_OK) && (data != null)) { //a picture is selected from the gallery
            // Same steps as saveImageFromGallery: open the picked uri, copy it, attach it as
            // image/jpeg.
            try {
                val uriPickedImage = data.data
                if (uriPickedImage != null) {
                    val inputStream = requireActivity().contentResolver.openInputStream(uriPickedImage) //image file
                    if (inputStream != null) {
                        val image = copyForUpload(inputStream, uriPickedImage)
                        onAttachmentSelected(image, "image/jpeg")
                    }
                }
            } catch (e: IOException) {
                showMessage(R.string.error_picking_image)
                Timber.tag(TAG).e(e)
            }
        } else if ((requestCode == REQUEST_CODE_MAKE_PHOTO) && (resultCode == Activity.RESULT_OK)) //make a photo
        {
            // Reads the path and time saved by takePhotoWithTheCameraPermissionGranted before the
            // camera was started.
            val photoPath = configuration!!.get(KEY_CAMERA_PHOTO_FILE)
            val captureTime = configuration!!.getLong(KEY_CAMERA_CAPTURE_TIME)
            val myFile = File(photoPath)
            try {
                val image = Utils.createTempFileForUpload(activity, "jpg")
                // Scales to MAX_PICTURE_WIDTH by MAX_PICTURE_HEIGHT; the original is deleted and
                // the result attached only when this returns true.
                val scaled = Utils.scaleImage(myFile, image, MAX_PICTURE_WIDTH, MAX_PICTURE_HEIGHT, false, true, captureTime)
                if (scaled) {
                    myFile.delete()
                    onAttachmentSelected(image, "image/jpeg")

                    // Schicke ein benutzerdefiniertes Log an Firebase Crashlytics
                    crashlytics.log("MessageFormBaseFragment: User picked an image as attachment(make image)")
                }
            } catch (e: IOException) {
                // This path only logs the failure and shows the user no toast.
                Timber.tag(TAG).e(e)
            }
        } else if ((requestCode == REQUEST_CODE_PICK_DOCUMENT) && (resultCode == Activity.RESULT_OK)) { //pick document
            try {
                // The data intent is dereferenced with !!, so a RESULT_OK without data throws
                // NullPointerException, which the IOException catch does not handle.
                val uri = data!!.data
                if (uri != null) {
                    // Same MIME filter as saveFile; a null or unsupported type shows a toast and
                    // returns before anything is copied.
                    val mimeType = requireActivity().contentResolver.getType(data.data!!)
                    val documentType: String

                    if (mimeType != null) { // we accept only pdf, docx, doc, xlsx, xls
                        documentType = when (mimeType) {
                            "application/pdf" -> {
                                "pdf"
                            }

                            "application/vnd.openxmlformats-officedocument.wordprocessingml.document" -> { //.docx
                                "docx"
                            }

                            "application/vnd.ms-excel" -> {
                                "xls"
                            }

                            "application/msword" -> {
                                "doc"
                            }

                            "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet" -> { //.xlsx
                                "xlsx"
                            }

                            else -> {
                                showMessage(R.string.unsupported_file_type_attachment)
                                return
                            }
                        }
                    } else {
                        showMessage(R.string.unsupported_file_type_attachment)
                        return
                    }

                    // Opens the same uri again for copying; a null stream means nothing is
                    // attached and no message appears.
                    val inputStream: InputStream? = requireActivity().contentResolver.openInputStream(data.data!!)
                    if (inputStream != null) {
                        val pathFile = copyForUpload(inputStream, uri)
                        onAttachmentSelected(pathFile, mimeType)

                        // Schicke ein benutzerdefiniertes Log an Firebase Crashlytics
                        crashlytics.log("MessageFormBaseFragment: User picked a document with extension" + documentType + "as attachment")
                    }
                }
            } catch (e: IOException) {
                showMessage(R.string.error_picking_image)
                Timber.tag(TAG).e(e)
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Strictly greater than: with a limit of 10485760, a total of 10485760 returns false, while
     * 10485761 shows the dialog and returns true.
     */
    protected fun isMaxAttachmentSizeExceeded(totalFilesToSendSize: Long): Boolean {
        //if we have prepared files bigger than allowed
        if (totalFilesToSendSize > maxAttachmentsSize) { //we show a message to the user
            showDialogMaxFileSizeExceeded()
            return true
        } else {
            return false
        }
    }

    private fun showDialogMaxFileSizeExceeded() {
        // A plain dialog with one OK button that only dismisses it.
        val builder = AlertDialog.Builder(context)
        // Joins the localized prefix and the formatted limit with a single space.
        val message = String.format(Locale.getDefault(), "%s %s",
         getString(R.string.file_size_exceeded), maxAttachmentsSizeText)
        builder.setMessage(message)
            .setPositiveButton(android.R.string.ok, null).create().show()
    }

    /**
     * Called with the value from each upload-progress broadcast while the fragment is resumed.
     */
    protected abstract fun onUploadProgress(progress: Int)

    override fun onResume() {
        super.onResume()
        // Bus registration is paired with unregister in onPause, so events only reach this
        // fragment while it is resumed.
        RenvevikApplication.bus.register(this)

        //Register broadcast receiver so we can display upload progress:
        val filter = IntentFilter()
        // Receives local broadcasts with this action; the category narrows which intents the
        // filter accepts.
        filter.addAction("at.renvevik.upload.result")
        filter.addCategory("at.renvevik.upload")
        LocalBroadcastManager.getInstance(requireActivity()).registerReceiver(uploadProgressBroadcastReceiver, filter)
    }

    override fun onPause() {
        super.onPause()
        // Mirrors onResume, so the bus and the receiver are never registered twice.
        RenvevikApplication.bus.unregister(this)
        //Unregister the broadcast receiver as soon as the activity is paused, so we don't receive broadcasts
        //when we don't have this activity open.
        LocalBroadcastManager.getInstance(requireActivity()).unregisterReceiver(uploadProgressBroadcastReceiver)
    }

    /**
     * Lives only between onResume and onPause.
     */
    private val uploadProgressBroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // A broadcast without a progress extra counts as 100.
            onUploadProgress(intent.getIntExtra("progress", 100))
        }
    }

    /** Copies the picked content into a temp upload file; both streams are closed, also on failure. */
    private fun copyForUpload(inputStream: InputStream, uri: Uri): File = inputStream.use {
        // The temp file is created from the uri, and the input stream is closed by the enclosing
        // use block.
        val tempFile = Utils.createTempFileForUpload(activity, uri)
        // The output stream is closed by use after IOUtils copies the whole input.
        FileOutputStream(tempFile).use { outputStream -> IOUtils.copy(inputStream, outputStream) }
        tempFile
    }

    /**
     * requireContext throws IllegalStateException if the fragment is no longer attached.
     */
    fun showMessage(messageId: Int) {
        Toast.makeText(requireContext(), messageId, Toast.LENGTH_SHORT).show()
    }

    companion object {
        private const val TAG = "MessageFormBaseFragment"
        /**
         * The request codes must be distinct, because onActivityResult and
         * onRequestPermissionsResult route by value alone.
         */
        private const val REQUEST_CODE_PICK_IMAGE = 1
        private const val REQUEST_CODE_MAKE_PHOTO = 2
        private const val REQUEST_CAMERA_PERMISSION = 3
        private const val REQUEST_CODE_PICK_DOCUMENT = 4
        private const val REQUEST_READ_STORAGE_PERMISSION_DOCUMENT = 5
        private const val REQUEST_READ_STORAGE_PERMISSION_GALLERY = 6
        /**
         * Bounds passed to scaleImage for both camera paths.
         */
        private const val MAX_PICTURE_WIDTH = 500
        private const val MAX_PICTURE_HEIGHT = 500
        /**
         * Keys in AppConfiguration that carry camera state from launching the capture to handling
         * its result.
         */
        private const val KEY_CAMERA_PHOTO_FILE = "camera_photo_file"
        private const val KEY_CAMERA_CAPTURE_TIME = "camera_capture_time"
    }

}
