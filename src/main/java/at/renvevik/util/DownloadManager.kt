/*
 * Copies stored attachments into the public Downloads folder. For each attachment, an output
 * stream is opened through MediaStore on newer Android versions or as a plain file in the external
 * Downloads directory on older ones. The source is read from the app's private storage root under
 * a unique filename derived from the attachment's name and id, and its bytes are written in one
 * piece. Failures are reported per attachment with a toast and a log entry, and the loop moves on
 * to the next attachment.
 */
package at.renvevik.util

import android.content.ContentValues
import android.content.Context
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.widget.Toast
import at.renvevik.db.DB
import org.apache.commons.io.IOUtils
import timber.log.Timber
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException

object DownloadManager {

    /**
     * The canonical class name is used as the Timber tag for every log call here.
     */
    private val TAG: String = DownloadManager::class.java.canonicalName

    @JvmStatic
    fun saveFileToAppFolder(attachments: ArrayList<DB.AttachmentFields>, context: Context) {
        for (a in attachments) {
            var fileInputStream: FileInputStream? = null
            // The variable has no initializer because both the try and the catch assign it before
            // it is used.
            var fileOutputStream: FileOutputStream?
            try {
                // MediaStore.Downloads exists only from API 29 (Q), so older versions write
                // through the file system instead.
                fileOutputStream = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    saveInDownloadsForQ(a, context)
                } else {
                    saveInDownloadsBelowQ(a)
                }
            } catch (ex: FileNotFoundException) {
                Toast.makeText(context, "Unable to create download folder", Toast.LENGTH_SHORT).show()
                // With a null stream the write below is skipped.
                fileOutputStream = null
            }
            // The source path uses the unique filename from Utils, while the Downloads copy keeps
            // the plain a.filename.
            val filename = Utils.getUniqueFilename(a.filename, a.id)
            val attachmentFullPath = Utils.getStorageRoot(context, Utils.STORAGE_PRIVATE).toString() + File.separator + filename
            try {
                fileInputStream = FileInputStream(attachmentFullPath)
                if (fileOutputStream != null) {
                    // The whole attachment is read into memory before writing, so memory use grows
                    // with file size.
                    fileOutputStream.write(IOUtils.toByteArray(fileInputStream))
                    Toast.makeText(context, "Details Saved in Downloads", Toast.LENGTH_SHORT).show()
                }
            } catch (e: FileNotFoundException) {
                Toast.makeText(context, "Unable to save file $filename", Toast.LENGTH_SHORT).show()
                Timber.tag(TAG).e(e)
            } catch (e: IOException) {
                Toast.makeText(context, "Unable to save file $filename", Toast.LENGTH_SHORT).show()
                Timber.tag(TAG).e(e)
            } finally {
                // Streams are closed whether or not the write succeeded, and a null stream is
                // skipped.
                try {
                    fileOutputStream?.close()
                    fileInputStream?.close()
                } catch (e: IOException) {
                    Timber.tag(TAG).e(e)
                }
            }
        }
    }

    @Throws(FileNotFoundException::class)
    private fun saveInDownloadsForQ(a: DB.AttachmentFields, context: Context): FileOutputStream? {
        val values = ContentValues()
        values.put(MediaStore.Downloads.DISPLAY_NAME, a.filename)
        values.put(MediaStore.Downloads.MIME_TYPE, a.mimeType)
        values.put(MediaStore.Downloads.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS)
        val contentResolver = context.contentResolver
        // If insert returns no URI, null is returned, and the caller skips the write for this
        // attachment.
        val uri = contentResolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values) ?: return null
        // The cast lets both branches hand back the same stream type.
        return contentResolver.openOutputStream(uri) as FileOutputStream
    }

    private fun saveInDownloadsBelowQ(a: DB.AttachmentFields): FileOutputStream {
        val downloadFolder = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString())
        // The mkdir result is ignored, so an already existing folder is fine.
        downloadFolder.mkdir()
        val destination = File(downloadFolder, a.filename)
        // The trailing separator stops a sibling such as "Downloads2" from passing the prefix
        // test. For example, a.filename "../x" resolves outside the folder, so this throws
        // FileNotFoundException and the caller shows the folder toast.
        val basePath = downloadFolder.canonicalPath + File.separator
        if (!destination.canonicalPath.startsWith(basePath)) {
            throw FileNotFoundException("Invalid file name: ${a.filename}")
        }
        return FileOutputStream(destination)
    }
}
