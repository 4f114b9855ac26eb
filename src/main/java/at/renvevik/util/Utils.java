package at.renvevik.util;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.OpenableColumns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;

import androidx.core.app.NotificationCompat;
import androidx.exifinterface.media.ExifInterface;

import at.renvevik.R;
import at.renvevik.core.AppConfiguration;
import at.renvevik.db.DB;
import at.renvevik.model.Additional;
import at.renvevik.model.CommunicationGroup;
import at.renvevik.model.EmergencyMessage;
import at.renvevik.model.Message;
import at.renvevik.model.NormalMessage;
import at.renvevik.model.PTD;
import at.renvevik.model.PTDTeacher;
import at.renvevik.model.Person;
import at.renvevik.model.Relative;
import at.renvevik.model.SickLeaveMessage;
import at.renvevik.model.Student;
import at.renvevik.model.Timeslot;
import at.renvevik.services.RenvevikService;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;

import timber.log.Timber;

/**
 * Contains static functions, etc.
 */
public class Utils {
    private static final String TAG = "Utils";

    /**
     * Extra key for the reply intent built in prepareBackgroundTaskIntent.
     */
    public static final String KEY_RESULT_INTENT = "resultIntent";

    /**
     * Keys of storageRoots and values for getStorageRoot.
     */
    public static final int STORAGE_PUBLIC = 0;
    public static final int STORAGE_PRIVATE = 1;

    private static final String MIME_TYPE_OCTET_STREAM = "application/octet-stream";

    // subdir of SD root, all data is collected here
    private static final String APP_FOLDER_NAME = "Renvevik";
    private static final String TEMP_FOLDER_NAME = APP_FOLDER_NAME + "-tmp";

    /**
     * Fields are the id, an optional "_" + counter and an optional "." + extension. Id 42 with
     * "scan.pdf" gives "42_.pdf" first, then "42__1.pdf", "42__2.pdf".
     */
    private static final String NEW_FILE_STRING_FORMAT = "%d_%s%s";
    private static final String TIME_STAMP_SIMPLE_DATE_FORMAT_PATTERN = "yyyyMMdd_HHmmss_S_";
    private static final String INLINE_STYLE_TAG_FROM_IOS = "<style type=\"text/css\">";
    /**
     * (?s) lets '.' match newlines so multi-line style blocks are removed. The lazy .*? removes
     * each block separately and keeps the text between two blocks.
     */
    private static final String INLINE_STYLE_TAG_FROM_IOS_PATTERN = "(?s)<style type=\"text/css\">.*?</style>";
    private static final String PATTERN_PTD_DATE = "yyyy-MM-dd";
    private static final String PATTERN_PTD_TIME = "HH:mm:ss";
    private static final String PATTERN_PTD_DATE_TO_SHOW = "dd.MM.yyyy";
    private static final String PATTERN_PTD_TIME_TO_SHOW = "HH:mm";

    private static final String PTD_PUBLISH_STATUS_RESTRICTED = "restricted";
    private static final String PTD_PUBLISH_STATUS_PUBLISHED = "published";
    private static final String PTD_PUBLISH_STATUS_UNPUBLISHED = "unpublished";
    private static final String PTD_PUBLISH_STATUS_RELATIVE_PARENT = "relativeParent";
    private static final String PTD_PUBLISH_STATUS_READ_ONLY = "readOnly";

    private static HashMap<Integer, String> storageRoots = new HashMap<>();

    /**
     * Hex colours without a leading '#'.
     */
    private static final String COLOR_BLUE = "0070c2";
    private static final String COLOR_PINK = "9a00c0";
    private static final String COLOR_DARK_GREEN = "4E9900";
    private static final String COLOR_BLACK = "000000";

    /**
     * The pattern needs a '+' followed by 11 to 16 digits and nothing else. clearPhoneNumber
     * output is the expected input.
     */
    private static final String PHONE_FORMAT = "^\\+\\d{11,16}$";

    /**
     * Format person name as "title firstname lastname, title_last"
     * @param person {@link Person}
     * @return string with name of a person
     */
    public static String formatPersonName(Person person) {
        String name = "";
        if (person != null) {
            if (person.getTitleFirst() != null && !person.getTitleFirst().isEmpty()) {
                name = person.getTitleFirst() + " ";
            }
            name += person.getFirstname() + " " + person.getLastname();
            if (person.getTitleLast() != null && !person.getTitleLast().isEmpty()) {
                name += ", " + person.getTitleLast();
            }
        }
        return name;
    }

    /**
     * Create new empty temp file in the app's external pictures directory.
     *
     * It can be used for example to create a new file for camera API.
     *
     * @param context    The context used to get the external files directory
     * @param suffix     File extension of a new file. For example
     *                   it will be used for createTempFile(prefix, '.' + suffix, targetDir)
     * @return A new temp file instance with generated file name and
     *         specified suffix, located in the external pictures directory.
     * @exception IOException Generation of temp file can fail.
     */
    public static File createTempFileForCamera(Context context, String suffix )throws IOException {
        String timeStamp = createTimeStamp();
        String imageFileName = "JPEG_" + timeStamp + "_";
        File   imageStorageDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // File.createTempFile adds random digits, so names differ even within one millisecond.
        // With a null directory it falls back to the system temp dir.
        return File.createTempFile(imageFileName,  ("." + suffix), imageStorageDir);
    }

    private static String createTimeStamp() {
        // Locale.US keeps ASCII digits in file names. The trailing "_" separates the timestamp
        // from the random part of createTempFile.
        SimpleDateFormat sdf = new SimpleDateFormat(TIME_STAMP_SIMPLE_DATE_FORMAT_PATTERN,
                                                    Locale.US);
        return sdf.format(new Date());
    }

    /**
     * Create new File instance in /{cache dir}/{original_filename}
     *
     * It can be used to prepare a file that may upload to server.
     *
     * @param context    The context used to get the cache directory
     * @param uri        Uri with file to get original file name.
     *
     * @return A new file instance with the original file name, located in the cache dir.
     *
     * @exception IOException Creation of the .nomedia file can fail,
     *                        Or can't get cache dir for some reason.
     */
    public static File createTempFileForUpload(Context context, Uri uri) throws IOException {

        File cacheDir = context.getCacheDir();
        if (cacheDir == null) {
            throw new IOException("Can't get a directory to write the temp file to!");
        }

        //make it hidden for MediaScanner
        File nomedia = new File(cacheDir + File.separator + ".nomedia");
        // createNewFile returns false without error when .nomedia already exists.
        nomedia.createNewFile();

        String fileName = FilenameUtils.getName(Utils.getFileNameFromUri(context.getContentResolver(), uri));
        // The file is not created here. The same display name gives the same path, so a later
        // upload with that name reuses the file.
        File file = new File(cacheDir, fileName);
        // FilenameUtils.getName already drops directory parts of the provider's display name. This
        // canonical check also rejects names such as ".." whose parent does not resolve to the
        // cache dir itself.
        if (!cacheDir.getCanonicalFile().equals(file.getCanonicalFile().getParentFile())) {
            throw new IOException("Invalid file name: " + fileName);
        }
        return file;
    }

    /**
     * @param context    The context used to get the cache directory
     * @param suffix     File extension of a new file. For example
     *                   it will be used for createTempFile(prefix, '.' + suffix, targetDir)
     * @return A new temp file instance with generated file name and
     *         specified suffix, located in the cache dir.
     * @exception IOException Generation of temp file can fail,
     *                        Or can't get cache dir for some reason.
     * @see Utils#createTempFileForUpload(Context context, Uri uri)
     */
    public static File createTempFileForUpload(Context context, String suffix) throws IOException {
        File cacheDir = context.getCacheDir();
        if (cacheDir == null) {
            throw new IOException("Can't get a directory to write the temp file to!");
        }

        //make it hidden for MediaScanner
        File nomedia = new File(cacheDir + File.separator + ".nomedia");
        nomedia.createNewFile();

        String timeStamp = createTimeStamp();

        // The timestamp satisfies createTempFile's minimum prefix of three characters.
        return File.createTempFile(timeStamp, ("." + suffix), cacheDir);
    }

    /**
     * This function gets original file name from URI
     *
     * @param contentResolver Resolver used to query the URI.
     * @param uri             Uri with file.
     * @return Name of file.
     */
    private static String getFileNameFromUri(ContentResolver contentResolver, Uri uri) {
        // A null projection returns all columns; the name is taken from the first row.
        Cursor returnCursor = contentResolver.query(uri, null, null, null, null);
        int nameIndex = returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
        returnCursor.moveToFirst();
        String photoFileName = returnCursor.getString(nameIndex);
        returnCursor.close();
        return photoFileName;
    }

    /**
     * Scale down an image and store it as JPEG, or copy it unchanged if it is already small enough.
     *
     * @param imageFile              Original image file that will be compressed.
     * @param newFile                Image file that will get the result.
     * @param maxWidth               Max image width.
     * @param maxHeight              Max image height.
     * @param cropToSquare           set to true to crop the image to a centered square
     * @param resetOrientation       set to true to correct JPEG orientation from EXIF header
     * @param imageOriginalTimeStamp required for the orientation correction.
     *
     * @return true if compression was successful (or there was no need to compression), false otherwise.
     */
    public static boolean scaleImage(File imageFile,
                                     File newFile,
                                     int  maxWidth,
                                     int  maxHeight,
                                     boolean cropToSquare,
                                     boolean resetOrientation,
                                     Long imageOriginalTimeStamp)
            throws IOException
    {
        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        bmOptions.inJustDecodeBounds = true;

        BitmapFactory.decodeFile(imageFile.getAbsolutePath(), bmOptions);
        int outHeight = bmOptions.outHeight;
        int outWidth = bmOptions.outWidth;

        // The check compares pixel counts, not each side. With a max of 1000x1000, a 4000x100
        // image (400000 pixels) is copied unchanged even though it is wider than maxWidth.
        if ((outHeight * outWidth) < (maxHeight * maxWidth)) {
            FileUtils.copyFile(imageFile, newFile);
            return true;
        }

        BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
        decodeOptions.inJustDecodeBounds = false;
        // The sampled bitmap is not resized any further, so the written JPEG can still be larger
        // than maxWidth x maxHeight.
        decodeOptions.inSampleSize = calculateInSampleSize(outWidth, outHeight, maxWidth, maxHeight);

        Bitmap bitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath(), decodeOptions);
        // The crop takes a centred square whose side is the shorter edge. It runs before rotation,
        // and a square keeps its size when rotated.
        if (cropToSquare) {
            if (bitmap.getWidth() >= bitmap.getHeight()) {
                bitmap = Bitmap.createBitmap(bitmap,
                                             bitmap.getWidth() / 2 - bitmap.getHeight() / 2,
                                             0,
                                             bitmap.getHeight(),
                                             bitmap.getHeight());
            } else {
                bitmap = Bitmap.createBitmap(bitmap,
                                             0,
                                             bitmap.getHeight() / 2 - bitmap.getWidth() / 2,
                                             bitmap.getWidth(),
                                             bitmap.getWidth());
            }
        }

        // Only the presence of imageOriginalTimeStamp is checked; its value is not used in this
        // method.
        if (resetOrientation && imageOriginalTimeStamp != null) {
            // EXIF is read from the source file, because the decoded bitmap carries no
            // orientation. The JPEG written later carries no EXIF either, so the rotation has to
            // be applied to the pixels.
            ExifInterface exif = new ExifInterface(imageFile.getAbsolutePath());
            String orientString = exif.getAttribute(ExifInterface.TAG_ORIENTATION);

            int orientation = 0;
            // Only the three pure rotation values are handled. Mirrored or transposed values leave
            // orientation at 0, so the image is not rotated.
            if (orientString != null) {
                int orientationParam = Integer.valueOf(orientString);
                if (orientationParam == ExifInterface.ORIENTATION_ROTATE_180) {
                    orientation = 180;
                } else if (orientationParam == ExifInterface.ORIENTATION_ROTATE_90) {
                    orientation = 90;
                } else if (orientationParam == ExifInterface.ORIENTATION_ROTATE_270) {
                    orientation = 270;
                }
            }

            if (orientation != 0) {
                Matrix matrix = new Matrix();
                matrix.postRotate(orientation);

                Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap,
                                                           0,
                                                           0,
                                                           bitmap.getWidth(),
                                                           bitmap.getHeight(),
                                                           matrix,
                                                           true);
                bitmap = rotatedBitmap;
            }
        } else if (resetOrientation) {
            Timber.w("scaleImage: I was told to correct orientation but required parameter captureTime is missing!");
        }

        FileOutputStream fos;
        try {
            fos = new FileOutputStream(newFile);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 85, fos);
            } catch (Throwable t) {
                try {
                    fos.close();
                } catch (Throwable suppressed) {
                    t.addSuppressed(suppressed);
                }
                throw t;
            }
        } catch (Exception e) {
            Timber.tag(TAG).e(e);
            return false;
        }
        // a failure while closing is only logged, the image has already been written
        try {
            fos.close();
        } catch (Exception e) {
            Timber.tag(TAG).e(e);
        }
        return true;
    }


    private static int calculateInSampleSize(int width, int height, int reqWidth, int reqHeight) {

        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth  = width  / 2;

            // Only powers of two are produced, and the result keeps both sides at or above the
            // requested size. Example: 4000x3000 with 1000x1000 has halves 2000 and 1500, gives 2,
            // then 1000 > 1000 fails, so the result is 2 and the image decodes at 2000x1500.
            while ((halfHeight / inSampleSize) > reqHeight && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    /**
     * Prepare Intent that can run the RenvevikService and return the response
     *
     * @param context    Application context.
     * @param taskId     Mandatory. Type of task that will done in {@link RenvevikService}.
     * @param params     Optional params that may be used in the task.
     * @return Intent to run the {@link RenvevikService}
     */
    public static Intent prepareBackgroundTaskIntent(Context context, int taskId, Bundle params) {

        // The reply intent carries the category, action and taskId that identify the finished
        // task.
        Intent resultIntent = new Intent();
        resultIntent.addCategory("at.renvevik.service");
        resultIntent.setAction("at.renvevik.service.result");
        resultIntent.putExtra("taskId", taskId);

        Intent runServiceIntent = new Intent(context, RenvevikService.class);
        runServiceIntent.putExtra("taskId", taskId);
        runServiceIntent.putExtra(KEY_RESULT_INTENT, resultIntent);

        if (params != null) {
            // putExtras runs after taskId is set, so a "taskId" key in params replaces it on the
            // service intent but not on resultIntent.
            runServiceIntent.putExtras(params);
        }
        return runServiceIntent;
    }

    /**
     * Try retrieve MIME type of a file by its extension.
     *
     * @param file file to check
     * @return MIME type string
     */
    public static String getMimeType(File file) {
        String[] tmpArray = file.getAbsolutePath().split("\\.");
        if (tmpArray.length > 0) {
            String fileExt = tmpArray[tmpArray.length - 1];
            if (fileExt != null) {
                // MimeTypeMap returns null for an unknown extension, and that null is returned as
                // is.
                return MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExt);
            }
        }
        return MIME_TYPE_OCTET_STREAM;
    }

    /**
     * Checks is the {@link Environment#MEDIA_MOUNTED}
     */
    private static boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state);
    }

    /**
     * @param context       The context to perform external storage directory check
     * @param storageType   Storage location constant.
     * @return Root dir for an appropriate storage location.
     */
    public static String getStorageRoot(Context context, int storageType) {
        String root = storageRoots.get(storageType);
        if (root == null) {
            if (storageType == STORAGE_PUBLIC) {
                root = Environment.getExternalStorageDirectory().toString() + File.separator + APP_FOLDER_NAME;
            } else if (storageType == STORAGE_PRIVATE) {
                File fileRoot = context.getExternalFilesDir(null);
                if (fileRoot != null) {
                    root = fileRoot.getAbsolutePath() + File.separator + APP_FOLDER_NAME;
                }
            }
            // A null root is cached too, so the lookup for that type is simply repeated on the
            // next call.
            storageRoots.put(storageType, root);
        }

        //create the folders that do not exist
        File dir = root == null ? null : new File(root);
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }

        return root;
    }

    /**
     * Generates a unique file name from the file id, to avoid collisions while storing files.
     *
     * @param originalFileName File name whose extension is kept.
     * @param fileId           Identifier of the file.
     * @return File name made of the id and the original extension.
     */
    public static String getUniqueFilename(String originalFileName, long fileId) {
        // originalFileName has to contain a '.', otherwise substring(-1) throws. The extension
        // keeps its dot: "report.pdf" with id 42 gives "42.pdf".
        String extension = originalFileName.substring(originalFileName.lastIndexOf('.'));
        return fileId + extension;
    }

    /**
     * Generate path relative to storage root.
     * The first try uses the id as file name,
     * then will try add consequential numbers until get unused name.
     *
     * @param context           The context to perform external storage directory check
     * @param storageType       Destination locations to save the file.
     * @param id                Identifier of attachment for some message
     * @param fileNameWithExt   File with extension.
     * @return Path string relative to storage root.
     */
    public static String getNewStorageFile(Context context,
                                           int storageType,
                                           long id,
                                           String fileNameWithExt)
    {
        // Check if external storage is writable
        if (!isExternalStorageWritable()) {
            Timber.tag(TAG).e("getNewStorageFile: external storage is not writable!");
            return null;
        }
        String dirPath = getStorageRoot(context, storageType);

        //create the folders that do not exist
        File dir = new File(dirPath);
        dir.mkdirs();

        // Only the private folder gets a .nomedia file. Public files stay visible to the media
        // scanner.
        if (storageType == STORAGE_PRIVATE) {
            // make it hidden for MediaScanner
            try{
                File noMedia = new File(dirPath + File.separator + ".nomedia");
                noMedia.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        String ext = FilenameUtils.getExtension(fileNameWithExt);

        int i = 0;
        String untitledName;
        // Counters 0 through 1000 are tried. The returned path starts with a separator and is
        // relative to the storage root, so callers prepend getStorageRoot.
        do {
            untitledName = File.separator + String.format(Locale.US,
                                                          NEW_FILE_STRING_FORMAT,
                                                          id,
                                                          (i == 0 ? "" : ("_" + i)),
                                                          (ext == null || ext.isEmpty() ? "" : ("." + ext)));
            File untitledFile = new File(dirPath + untitledName);
            if (untitledFile.exists()) {
                i++;
            } else {
                return untitledName;
            }

        } while (i <= 1000); // loop counter

        return untitledName;
    }

    /**
     * Generate color that will be used to represent this child in Conversation fragment.
     *
     * @param name Name of the child.
     * @return color
     */
    public static String generateChildColorHTML(String name) {

        String returnValue;
        // Math.abs(Integer.MIN_VALUE) stays negative and leaves a remainder of -2, which only the
        // default branch catches, so that one hash value gives black. String.hashCode is fixed by
        // the language, so a name maps to the same colour on every run.
        switch (Math.abs(name.hashCode()) % 3) {
            case 0:
                returnValue = COLOR_BLUE;
                break;

            case 1:
                returnValue = COLOR_PINK;
                break;

            case 2:
                returnValue = COLOR_DARK_GREEN;
                break;

            default:
                returnValue = COLOR_BLACK;
        }

        return returnValue;
    }

    /**
     * Send notification to user that new message appeared in application.
     *
     * @param context      Application context.
     * @param contentTitle Notification title.
     * @param tickerText   Notification ticker text.
     * @param contentText  Notification text.
     * @param largeIconFilename Path to a larger icon appearing in the status bar
     * @param intent       Activity PendingIntent that will be called if notification was clicked.
     */
    public static void sendNotification(Context context, String contentTitle, String tickerText,
                                        String contentText, String largeIconFilename,
                                        PendingIntent intent) {

        NotificationManager mNotificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        if (mNotificationManager == null) {
            return; //sanity
        }

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, context.getString(R.string.channel_id))
                .setSmallIcon(R.drawable.ic_notification_icon)
                .setContentTitle(contentTitle)
                .setTicker(tickerText)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(contentText))
                .setAutoCancel(true)
                .setContentText(contentText);

        if (intent != null) {
            mBuilder.setContentIntent(intent);
        }

        if (largeIconFilename != null && !largeIconFilename.isEmpty()) {
            // decodeFile returns null for an unreadable file, which leaves the notification
            // without a large icon.
            mBuilder.setLargeIcon(BitmapFactory.decodeFile(largeIconFilename));
        }

        AppConfiguration appConfiguration = new AppConfiguration(context);
        // The stored badge count grows by one with every notification sent here.
        int shortcutBadgeCount = appConfiguration.getInt("shortcut_badger_count", 0) + 1;
        appConfiguration.put("shortcut_badger_count", shortcutBadgeCount);

        // Configure badge and notification channel for Android 8+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(
                    context.getString(R.string.channel_id),
                    context.getString(R.string.channel_name),
                    NotificationManager.IMPORTANCE_DEFAULT
            );
            channel.setShowBadge(true);
            mBuilder.setNumber(shortcutBadgeCount);
            mBuilder.setBadgeIconType(NotificationCompat.BADGE_ICON_SMALL);
            // On Android 8+ a notification is shown only on an existing channel. Creating an
            // existing channel again does not reset settings the user changed.
            mNotificationManager.createNotificationChannel(channel);
        }

        // Configure badge with the ShortcutBadger library, if possible
        ShortcutBadger.applyCount(context, shortcutBadgeCount);

        // Send notification.
        Notification notification = mBuilder.build();
        // Set after build(), so the system's default sound, vibration and lights always apply.
        notification.defaults = Notification.DEFAULT_ALL;
        // The id is fixed, so each new notification replaces the previous one instead of stacking.
        int notificationId = 1;
        mNotificationManager.notify(notificationId, notification);
    }

    /**
     * This function called to check user that logged in has only one role.
     *
     * @param userRoles User's roles.
     * @param usersRole Current role for which check should be performed.
     * @return true if user has only the checking role.
     */
    public static boolean hasOnlyRole(HashSet<String> userRoles, String usersRole){

        boolean hasOnlyRole;
        hasOnlyRole = userRoles.contains(usersRole);

        boolean hasOnlyRolePTO = true;
        // For each of the four known roles, the user must hold that role and none of the other
        // three. Roles outside these four are never looked at, and an unknown usersRole only needs
        // to be in the set.
        if(usersRole.equals("pto")){
            hasOnlyRolePTO = !(userRoles.contains("teacher") ||
                    userRoles.contains("relative") ||
                    userRoles.contains("administration"));
        }

        boolean hasOnlyRoleTeacher = true;
        if(usersRole.equals("teacher")){
            hasOnlyRoleTeacher = !(userRoles.contains("pto") ||
                    userRoles.contains("relative") ||
                    userRoles.contains("administration"));
        }

        boolean hasOnlyRoleRelative = true;
        if(usersRole.equals("relative")){
            hasOnlyRoleRelative = !(userRoles.contains("teacher") ||
                    userRoles.contains("pto") ||
                    userRoles.contains("administration"));
        }

        boolean hasOnlyRoleAdministration = true;
        if(usersRole.equals("administration")){
            hasOnlyRoleAdministration = !(userRoles.contains("teacher") ||
                    userRoles.contains("relative") ||
                    userRoles.contains("pto"));
        }

        return hasOnlyRole & hasOnlyRolePTO & hasOnlyRoleTeacher & hasOnlyRoleRelative & hasOnlyRoleAdministration;
    }

    public static CharSequence trim(CharSequence s) {
        int start = 0;
        int end = s.length();

        while (start < end && Character.isWhitespace(s.charAt(start))) start++;
        while (end > start && Character.isWhitespace(s.charAt(end - 1))) end--;
        return s.subSequence(start, end);
    }

    /**
     * Convert Dp to Pixel.
     * @param context  Application context
     * @param dp       Value that will be converted.
     * @return px
     */
    public static float pxFromDp(final Context context, final float dp) {
        // At a density of 2.0, 16 dp becomes 32 px.
        return dp * context.getResources().getDisplayMetrics().density;
    }

    /**
     * Retrieve custom branding image for specified key if it exists.
     */
    public static Bitmap getBrandingImage(Context context, String key) {

        File brandingDir = new File(context.getFilesDir(), "branding");
        // The "_" after the key keeps key "logo" from matching "logo2_x". listFiles has no defined
        // order, so with several matches any one may be used.
        File[] matchedFiles = brandingDir.listFiles((file, filename) -> filename.startsWith(key + "_"));

        if (matchedFiles != null && matchedFiles.length > 0) {
            return BitmapFactory.decodeFile(matchedFiles[0].getAbsolutePath());
        }

        return null;
    }

    /**
     * Convert full resolution image file into low resolution image.
     */
    public static Bitmap getLowResolutionFile(String filepath) {
        // The full-size bitmap is decoded first, then re-encoded at quality 100. inSampleSize 4
        // quarters each side, so 4000x3000 becomes 1000x750.
        Bitmap bmp = BitmapFactory.decodeFile(filepath);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] b = baos.toByteArray();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 4;
        return BitmapFactory.decodeByteArray(b, 0, b.length, options);
    }

    public static String readHtmlFileFromAssets(final Activity activity,
                                                final String htmlFileName)
    {
        StringBuilder htmlContent = new StringBuilder();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(
                new InputStreamReader(activity.getAssets().open(htmlFileName))
            );

            String line;
            // readLine drops line breaks and lines are joined without a separator. After an
            // IOException the text read so far is returned.
            while ((line = reader.readLine()) != null) {
                htmlContent.append(line);
            }

        } catch (IOException e) {
            Timber.tag("readHtmlFileFromAssets").e(e);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    Timber.tag("readHtmlFileFromAssets").e(e);
                }
            }
        }

        return htmlContent.toString();
    }

    public static void hideSoftInput(Activity activity, View inputView) {
        InputMethodManager imm = (InputMethodManager)
            activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(inputView.getWindowToken(), 0);
        }
    }

    /**
     * Format string of date and time according to PTD style
     * @param date     date that will be converted
     * @param timeFrom time that will be converted
     * @param timeTo   time that will be converted
     * @return String with date time formatted for PTD
     */
    public static String formatPTDDate(String date, String timeFrom, String timeTo) {
        // Parse patterns follow the server format, display patterns the shown format. "08:30:00"
        // to "08:45:00" becomes "08:30-08:45".
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(PATTERN_PTD_DATE, Locale.getDefault());
        SimpleDateFormat simpleTimeFormat = new SimpleDateFormat(PATTERN_PTD_TIME, Locale.getDefault());
        Date d, f, t;
        String timeRet = "", dateRet = "";
        try {
            d = simpleDateFormat.parse(date);
            f = simpleTimeFormat.parse(timeFrom);
            t = simpleTimeFormat.parse(timeTo);
            simpleDateFormat = new SimpleDateFormat(PATTERN_PTD_DATE_TO_SHOW, Locale.getDefault());
            simpleTimeFormat = new SimpleDateFormat(PATTERN_PTD_TIME_TO_SHOW, Locale.getDefault());
            if (d != null && f != null && t != null) {
                dateRet = simpleDateFormat.format(d);
                timeRet = simpleTimeFormat.format(f) + "-" + simpleTimeFormat.format(t);
            }
        } catch (ParseException e) {
            Timber.tag(TAG).e(e);
        }
        // The result always starts with a newline. After a parse error both parts stay empty and
        // only "\n " is returned.
        return "\n" + dateRet + " " + timeRet;
    }

    /**
     * Check is PTD is allowed by current user.
     * @param ptd PTD to check
     * @return returns false if PTD is not available for user.
     */
    public static boolean isPTDAvailable(PTD ptd) {
        // Only restricted and published count as available.
        String status = ptd.getPublishStatus();
        return status.equals(PTD_PUBLISH_STATUS_RESTRICTED) || status.equals(PTD_PUBLISH_STATUS_PUBLISHED);
    }

    /**
     * Get PTD status as a text string for name of its resource
     * @param status publish status of a PTD
     * @return publish status description
     */
    public static int getTextResIdByStatus(String status) {
        switch (status) {
            case PTD_PUBLISH_STATUS_PUBLISHED: {
                return R.string.ptd_publish_status_published;
            }
            case PTD_PUBLISH_STATUS_UNPUBLISHED: {
                return R.string.ptd_publish_status_unpublished;
            }
            case PTD_PUBLISH_STATUS_RELATIVE_PARENT: {
                return R.string.ptd_publish_status_relative_parent;
            }
            case PTD_PUBLISH_STATUS_RESTRICTED: {
                return R.string.ptd_publish_status_restricted;
            }
            case PTD_PUBLISH_STATUS_READ_ONLY: {
                return R.string.ptd_publish_status_readonly;
            }
            default: {
                // Unknown statuses fall back to the published text.
                return R.string.ptd_publish_status_published;
            }
        }
    }

    /**
     * Find parent booked timeslot in list of additional
     * @param context        Application context
     * @param relatives      List of additional
     * @param timeslot       Timeslot that may be taken
     * @return Parent name if slot is taken or "Break"
     */
    public static String findParentIfSlotTaken(Context context, List<Additional> relatives, Timeslot timeslot) {
        long relative_id = timeslot.getRelativeId();
        String parentName;
        // An id of 0 or less means nobody booked the slot. A slot whose relative is not in the
        // list also gets the break text.
        if (relative_id > 0) {
            for (Additional additional : relatives) {
                Relative relative = additional.getRelative();
                if (relative.getId().intValue() == relative_id) {
                    parentName = proceedParentName(relative);
                    return parentName;
                }
            }
        }
        return context.getString(R.string.timeslot_break);
    }

    /**
     * Filters teachers slots and leaves only the ones booked by a relative.
     */
    public static List<PTD> filterSlots(List<PTD> ptds) {
        // The lists are changed in place, and the same list object is returned.
        for (int i = 0; i < ptds.size(); i++) {
            PTD ptd = ptds.get(i);
            List<PTDTeacher> teachers = ptd.getPtdTeachers();
            for (int j = 0; j < teachers.size(); j++) {
                PTDTeacher teacher = teachers.get(j);
                List<Timeslot> timeslots = teacher.getTimeSlots();
                for (int k = timeslots.size() - 1; k >= 0; k--){
                    Timeslot ts = timeslots.get(k);
                    // Breaks and slots without a relative (id <= 0) are removed. The backwards
                    // loop keeps indices of unvisited slots valid after a removal.
                    if (ts.isBreak() || ts.getRelativeId() <= 0){
                        timeslots.remove(k);
                    }
                }
            }
        }
        return ptds;
    }

    /**
     * Get parent name from relative model
     * @param parent Parent model instance
     * @return Relative's name
     */
    private static String proceedParentName(Relative parent) {
        String title_first = checkForNull(parent.getTitleFirst()),
                first_name = checkForNull(parent.getFirstName()),
                last_name = checkForNull(parent.getLastName()),
                title_last = checkForNull(parent.getTitleLast()),
                ret;
        // Empty parts leave stray separators. With no titles, "A" and "B" give " A B, ", which
        // trim turns into "A B,", and the trailing comma is cut below.
        ret = title_first + " " + first_name + " " + last_name + ", " + title_last;
        ret = ret.trim();
        if (ret.charAt(ret.length() - 1) == ',') {
            ret = ret.substring(0, ret.length() - 1);
        }
        return ret;
    }

    /**
     * Check field for null in string value.
     */
    private static String checkForNull(String source) {
        // The literal text "null" counts as missing, like null and "".
        return (source == null || source.isEmpty() || source.equals("null")) ? "" : source;
    }

    /**
     * Format time for PTD list
     * @param context       Application context
     * @param dateTime String date time that will be formated
     * @param toIndex    End index of the returned part
     * @return String that was formatted
     */
    public static String formatTime(Context context, String dateTime, int toIndex) {
        // The choose_a_slot placeholder is returned whole. Other values must be at least toIndex
        // long: "08:30:00" with 5 gives "08:30".
        if (dateTime.equals(context.getString(R.string.choose_a_slot))) {
            return dateTime;
        }
        return dateTime.substring(0, toIndex);
    }

    /**
     * Formats raw size in Byte to a String of KB or MB
     */
    public static String formatFileSize(long rawSize) {
        // Whole KB are used, and MB only above 1024 KB. 1536000 bytes gives 1500 KB and "1.46 MB";
        // exactly 1048576 bytes still shows "1024 KB". Under 1024 bytes shows "0 KB".
        long sizeInKB = rawSize / 1024;
        if (sizeInKB > 1024) {
            // DecimalFormat uses the default locale, so the decimal separator can be a comma.
            DecimalFormat precissionFormat = new DecimalFormat("##.##");
            String formattedSizeInMB = precissionFormat.format(sizeInKB/1024.f);
            return formattedSizeInMB + " MB";
        } else {
            return sizeInKB + " KB";
        }
    }

    /**
     * Removes <style type="text/css">.*?</style> from message text
     */
    public static String getRawTextWithoutTags(String originalText) {
      return originalText.replaceAll(INLINE_STYLE_TAG_FROM_IOS_PATTERN, "");
    }

    public static boolean isHtmlContainsInlineStyle(String htmlText) {
        // This is an exact, case-sensitive match on the tag text, including its attribute and
        // quotes.
        return htmlText.contains(INLINE_STYLE_TAG_FROM_IOS);
    }

    public static LinkedHashSet<Person> sortRecipientsByReadConf(Set<Person> recipients,
                 List<RenvevikService.AcknowledgedByFields> acknowledged) {
        LinkedHashSet<Person> sortedRecipients = new LinkedHashSet<>();
        // The copy is sorted so the caller's list keeps its order. Acknowledgements come oldest
        // first, and entries without a matching recipient are skipped.
        List<RenvevikService.AcknowledgedByFields> l = new LinkedList<>(acknowledged);
        Collections.sort (l, (o1, o2) -> (o1.created.compareTo(o2.created)));

        for(RenvevikService.AcknowledgedByFields item : l) {
            for (Person person : recipients) {
                if (person.getId().equals(item.person.id)) {
                    sortedRecipients.add(person);
                    break;
                }
            }
        }

        //add to end of list the unacknowledged
        sortedRecipients.addAll(recipients);

        return sortedRecipients;
    }

    public static String clearPhoneNumber(String phoneNumber) {
        // Only spaces are removed. A '+' is added when missing, so "43 1 234" becomes "+431234";
        // empty input stays empty.
        String validPhoneNumber = phoneNumber.replace(" ", "");
        if (!validPhoneNumber.isEmpty() && validPhoneNumber.charAt(0) != '+') {
            validPhoneNumber = "+" + validPhoneNumber;
        }
        return validPhoneNumber;
    }

    public static boolean checkPhone(String phoneNumber) {
        return phoneNumber.matches(PHONE_FORMAT);
    }

    public static void clearInternalStorage(Context context) {
        String root = getStorageRoot(context, STORAGE_PRIVATE);
        if (root == null) {
            return;
        }
        File fileRoot = new File(root);
        // Only plain files directly in the root are deleted, .nomedia included. Subfolders and
        // their contents stay.
        for(File file:fileRoot.listFiles()){
            if (file.isFile()){
                file.delete();
            }
        }
    }

    public static void deleteAttachment(Context context, DB.AttachmentFields attachmentFields) {
        // The path is rebuilt from filename and id. The delete() result is ignored, so an already
        // missing file is not reported.
        File attachment = new File(getStorageRoot(context, STORAGE_PRIVATE)
                                   + File.separator
                                   + getUniqueFilename(attachmentFields.filename, attachmentFields.id));
        attachment.delete();
    }

    public static String getMessageSubject(Message message, Context context){
        if (message instanceof NormalMessage) {
            return ((NormalMessage) message).getSubject();
        }else if(message instanceof EmergencyMessage){
            EmergencyMessage emergencyMessage = (EmergencyMessage) message;
            switch (emergencyMessage.getReason()){
                case "sickness_or_accident":
                    return context.getString(R.string.form_content_reason_sickness_or_accident);
                case "absent":
                    return context.getString(R.string.form_content_reason_absent);
                case "other":
                    return context.getString(R.string.form_content_reason_other);
                default:
                    // Unknown reason codes are shown as raw text. Other message types have an
                    // empty subject.
                    return emergencyMessage.getReason();
            }
        }else if(message instanceof SickLeaveMessage){
            SickLeaveMessage sickLeaveMessage = (SickLeaveMessage) message;
            switch (sickLeaveMessage.getReason()){
                case "vacation":
                    return context.getString(R.string.form_content_reason_holidays);
                case "consultation":
                    return context.getString(R.string.form_content_reason_consultation);
                case "sickness":
                    return context.getString(R.string.form_content_reason_sickness);
                case "other":
                    return context.getString(R.string.form_content_reason_other);
                default:
                    return sickLeaveMessage.getReason();
            }
        }else{
            return "";
        }
    }

    /**
     * Returns student name with class name
     * @param student Student whose name is built
     * @return string with student's first name and his class name
     */
    public static String getStudentName(Student student) {
        StringBuilder studentName = new StringBuilder(student.getFirstname());
        if (student.getCommunicationGroups() != null && student.getCommunicationGroups().size() > 0) {
            studentName.append(" (");
            for (CommunicationGroup communicationGroup : student.getCommunicationGroups()) {
                studentName.append(communicationGroup.getName()).append(" ");
            }
            // Trimming removes the space after the last group name: "A (1a 2b)". Without groups
            // only the first name is returned.
            studentName = new StringBuilder(studentName.toString().trim());
            studentName.append(")");
        }
        return studentName.toString();
    }
}
