package com.qualavan.lifelapse.model.store.files

import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.webkit.MimeTypeMap

import com.qualavan.lifelapse.model.store.sp.OptionsSharedPreferences

import java.io.File
import java.io.FileDescriptor
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.Random

import kotlin.jvm.JvmStatic

import timber.log.Timber

/**
 * A public class with methods to save media files
 */
object MediaFiles {

    /**
     * Saves the music file to the external cache directory
     *
     * @param context the applications context
     * @param fileDescriptor the music files file descriptor
     * @param fileName the name of the created cache file
     * @return the saved file
     */
    @JvmStatic
    @Throws(FileNotFoundException::class, IOException::class)
    fun saveMusicToCache(context: Context, fileDescriptor: FileDescriptor, fileName: String): File {

        val cacheMusicDir = context.externalCacheDir
        // externalCacheDir is null when shared storage is unavailable, so the directory is only
        // created when it exists.
        if (cacheMusicDir != null) {
            cacheMusicDir.mkdirs()
        }
        val cacheMusic = File(cacheMusicDir, fileName)
        // FileOutputStream truncates an existing file, so a cache file with the same name is
        // overwritten.
        if (!cacheMusic.exists()) {
            cacheMusic.createNewFile()
        }
        FileOutputStream(cacheMusic).use { fileOutputStream ->
            FileInputStream(fileDescriptor).use { inputStream ->
                val buffer = ByteArray(1024)
                var length: Int
                // read returns -1 at end of stream, which ends the loop; only the bytes actually read are
                // written.
                while (inputStream.read(buffer).also{ length = it } > 0) {
                    fileOutputStream.write(buffer,0, length)
                }
                fileOutputStream.flush()
                // sync forces the copied bytes to the device before the file is returned to the caller.
                fileOutputStream.fd.sync()

                inputStream.fd.sync()
            }
        }

        return cacheMusic
    }

    /**
     * Saves the bitmap image as "<filename>.jpg"
     *
     * @param filename the filename of the file
     * @param bitmap the bitmap
     * @param format format
     * @param q quality
     * @return the filename of the saved image, or null if saving failed
     */
    fun saveImage(filename: String, bitmap: Bitmap, format: Bitmap.CompressFormat?, q: Int): String? {
        // filename is a path without an extension and may be relative; ".jpg" is always appended.
        val completeFilename = "$filename.jpg"
        val image = File(completeFilename)
        if (image.exists()) {
            image.delete()
        }
        try {
            FileOutputStream(image).use { outputStream ->
                bitmap.compress(format, q, outputStream)
                outputStream.flush()
            }
        }
        catch(e: Exception) {
            e.printStackTrace()
            return null
        }

        return completeFilename
    }

    /**
     * Saves the photo into the DCIM directory.
     *
     *
     * From API 29 on the photo is saved through the MediaStore;
     * on older versions it is written to the DCIM directory directly,
     * if the save-to-camera setting allows it
     *
     * @param context the applications context
     * @param bitmap the photo´s bitmap
     * @param fileName the photo´s filename
     */
    fun savePhotoToDCIMCamera(context: Context, bitmap: Bitmap, fileName: String) {

        // Before API 29 the file is written straight into public DCIM and only when the
        // save-to-camera option allows it, which defaults to true here. From API 29 on the photo
        // is always saved.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            if(OptionsSharedPreferences.getSaveToCameraSettings(context, true)) {
                val dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
                dcim.mkdirs()
                // An existing file with this name in DCIM is overwritten.
                val file = File(dcim, fileName + ".jpg")
                FileOutputStream(file).use { fileOutputStream ->
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream)
                    fileOutputStream.flush()
                }
                // Indexes the new file so it appears in the gallery on pre-Q devices, where no
                // MediaStore row is created.
                MediaScannerConnection.scanFile(
                    context,
                    arrayOf(file.absolutePath),
                    null
                ) { path, uri ->
                    Timber.i("Scanned $path:")
                    Timber.i("-> uri=$uri")
                }
            }
        }
        else {
            saveMediaFile(context, bitmap, fileName)
        }
    }

    /**
     * Saves the bitmap into the media store directory
     * that android provides.
     *
     * @param context the applications context
     * @param bitmap the bitmap to be saved
     * @param fileName the filename to be set for the object
     */
    private fun saveMediaFile(context: Context, bitmap: Bitmap, fileName: String) {

        val values = getContentValues(fileName, "image/jpeg")
        // VOLUME_EXTERNAL_PRIMARY exists only from API 29, and this method is only reached from
        // the Q-and-later branch.
        val contentUri = MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY)
        val uri = context.contentResolver.insert(contentUri, values)
        // insert returns null when the MediaStore refuses the row; nothing is written then.
        uri?.let {
            context.contentResolver.openOutputStream(uri).use { out ->
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)
                // The caller's bitmap is recycled here, so it must not be drawn or compressed
                // after this call. The pre-Q branch does not recycle it.
                bitmap.recycle()
            }
            // Cleared so the update only changes IS_PENDING, leaving the name and path set at
            // insert.
            values.clear()
            values.put(MediaStore.MediaColumns.IS_PENDING, 0)
            context.contentResolver.update(uri, values, null, null)
        }
    }

    /**
     * Saves a file to android´s MediaStore
     *
     * @param context the applications context
     * @param rawPath the file to be saved
     * @param isVideo whether the file is a video
     * @param fileName the name set for the file
     */
    private fun saveMediaFile(context: Context, rawPath: File, isVideo: Boolean, fileName: String) {

        val path = rawPath.absolutePath
        // The MIME type comes from the source file's extension, not from fileName. For example,
        // "clip.mp4" gives "video/mp4".
        val values = getContentValues(fileName, getMimeType(rawPath))
        val contentUri =
            if(isVideo) {
                MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY)
            }
            else {
                MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY)
            }

        val mediaUri = context.contentResolver.insert(contentUri, values)
        mediaUri?.let { media ->

            if(isVideo || fileName.endsWith(".gif")) {
                // Videos are streamed byte for byte through a writable descriptor with an 8 KB
                // buffer, without decoding.
                context.contentResolver.openFileDescriptor(media, "w")?.use { parcelFileDescriptor ->
                    val fileDescriptor = parcelFileDescriptor.fileDescriptor
                    FileOutputStream(fileDescriptor).use { outputStream ->
                        FileInputStream(File(path)).use { inputStream ->
                            val buffer = ByteArray(8 * 1024)
                            var length: Int
                            while (inputStream.read(buffer).also { length = it } > 0) {
                                outputStream.write(buffer, 0, length)
                            }
                        }
                    }
                }
            }
            else {
                context.contentResolver.openOutputStream(media).use { out ->
                    val bitmap = BitmapFactory.decodeFile(path, BitmapFactory.Options())
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)
                    bitmap.recycle()
                }
            }

            // Cleared so the update only changes IS_PENDING and doesn't write the name, type or
            // path again.
            values.clear()
            // Setting IS_PENDING to 0 publishes the finished item to the gallery and to other
            // apps.
            values.put(MediaStore.MediaColumns.IS_PENDING, 0)
            context.contentResolver.update(media, values, null, null)
        }
    }

    /**
     * Creates and assigns values to a new ContentValues Object
     *
     * @see ContentValues
     *
     * @param fileName the filename to be set for the object
     * @param mimeType the mimetype to be set for the object
     * @return the ContentValues object
     */
    private fun getContentValues(fileName: String, mimeType: String?): ContentValues {

        val values = ContentValues()
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName)
        values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType)
        // Files go under DCIM/ on shared storage; RELATIVE_PATH is a folder, so it ends with a
        // slash.
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DCIM + "/")
        // Marks the entry as pending so other apps don't see it while the bytes are still being
        // written; the update at the end clears the flag.
        values.put(MediaStore.MediaColumns.IS_PENDING, 1)

        return values
    }

    /**
     * Saves a GIF to the DCIM directory, directly if the
     * version of android is older than API 29 and through
     * the MediaStore otherwise
     *
     * @param context the applications context
     * @param sourceFile the gif´s original file
     * @param rawFileName the filename to be set for the gif
     */
    fun saveGifToDCIMCamera(context: Context, sourceFile: File, rawFileName: String) {

        val fileName = rawFileName + ".gif"
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            val dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
            dcim.mkdirs()
            val outputFile = File(dcim, fileName)

            FileOutputStream(outputFile).use { fileOutputStream ->
                FileInputStream(sourceFile).use { fileInputStream ->
                    val buffer = ByteArray(1024)
                    var length: Int

                    while (fileInputStream.read(buffer).also { length = it } > 0) {
                        fileOutputStream.write(buffer, 0, length)
                    }
                    fileOutputStream.flush()
                }
            }

            // On pre-Q devices this broadcast asks the media scanner to index the copied file so
            // the gallery shows it.
            val mediaScan = Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE")

            val contentUri = Uri.fromFile(outputFile)
            mediaScan.data = contentUri

            context.sendBroadcast(mediaScan)
        }
        else {
            saveMediaFile(context, sourceFile, false, fileName)
        }
    }

    /**
     * Saves a photo to the DCIM directory, directly if the version
     * of android is older than API 29 and through the MediaStore otherwise
     *
     * @param context the applications context
     * @param sourceFile the photos original file
     * @param rawFileName the filename to be set for the photo
     */
    fun savePhotoToDCIMCamera(
        context: Context,
        sourceFile: File,
        rawFileName: String
    ) {

        val fileName = "$rawFileName.jpg"
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            val dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
            dcim.mkdirs()
            val outputFile = File(dcim, fileName)

            FileOutputStream(outputFile).use { fileOutputStream ->
                FileInputStream(sourceFile).use { fileInputStream ->
                    val buffer = ByteArray(1024)
                    var length: Int

                    while (fileInputStream.read(buffer).also { length = it } > 0) {
                        fileOutputStream.write(buffer, 0, length)
                    }
                    fileOutputStream.flush()
                }
            }

            val mediaScan = Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE")

            val contentUri = Uri.fromFile(outputFile)
            mediaScan.data = contentUri

            context.sendBroadcast(mediaScan)
        }
        else {
            saveMediaFile(context, sourceFile, false, fileName)
        }
    }

    /**
     * Saves the video to the DCIM directory, directly if the
     * version of android is older than API 29 and through the
     * MediaStore otherwise. Only saves if the save-to-camera
     * setting allows it or the video is being shared
     *
     * @param context the applications context
     * @param sourceFile the original file of the video
     * @param rawFileName the filename to be set for the video
     * @param fromShare whether the video is saved for sharing
     */
    fun saveVideoToDCIMCamera(
        context: Context, sourceFile: File, rawFileName: String, fromShare: Boolean
    ) {

        // Unlike photos, the option defaults to false for videos. A share saves the video whatever
        // the option says.
        if(OptionsSharedPreferences.getSaveToCameraSettings(context, false) || fromShare) {
            val fileName = rawFileName + ".mp4"

            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                val dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
                dcim.mkdirs()
                val outputFile = File(dcim, fileName)

                FileOutputStream(outputFile).use { fileOutputStream ->
                    FileInputStream(sourceFile).use { fileInputStream ->
                        val buffer = ByteArray(1024)
                        var length: Int

                        while (fileInputStream.read(buffer).also { length = it } > 0) {
                            fileOutputStream.write(buffer, 0, length)
                        }
                        fileOutputStream.flush()
                    }
                }

                val mediaScan = Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE")

                val contentUri = Uri.fromFile(outputFile)
                mediaScan.data = contentUri

                context.sendBroadcast(mediaScan)
            }
            else {
                saveMediaFile(context, sourceFile, true, fileName)
            }
        }
    }

    /**
     * Saves the video to internal storage and
     * returns the path of the saved video
     *
     * @param context the applications context
     * @param sourceFile the video to be saved
     * @return the path of the saved file
     */
    @JvmStatic
    fun saveVideo(
        context: Context, sourceFile: File?
    ): String {

        // Videos stored here keep a unique generated name; the source file's name is not used.
        val newFileName = newVideoName()
        var saveFile = File(context.filesDir, "$newFileName.mp4")

        // Keeps drawing names until one is free in filesDir. Once all nine suffixes for the
        // current second are taken, it spins until the clock moves on.
        while(saveFile.exists()) {
            saveFile = File(context.filesDir, "${newVideoName()}.mp4")
        }

        try {
            FileInputStream (sourceFile).use { inputStream ->
                FileOutputStream(saveFile).use { outputStream ->
                    val buffer = ByteArray(1024)
                    var length: Int

                    while (inputStream.read(buffer).also { length = it } > 0) {
                        outputStream.write(buffer, 0, length)
                    }
                    outputStream.flush()
                }
            }
        } catch (e: IOException) {
            saveFile.delete()
            throw e
        }

        // The path is inside app-private filesDir, so it is not visible in the gallery.
        return saveFile.path
    }

    /**
     * Generates a new filename for a video
     *
     * @return a newly generated videoname
     */
    private fun newVideoName(): String {

        // Locale.US keeps the timestamp in ASCII digits whatever the device language is.
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(Date())
        // nextInt(9) yields 0..8, so a name looks like "VIDEO_<yyyyMMdd_HHmmss> 5", with a space
        // before the digit. That allows at most nine distinct names per second.
        return "VIDEO_${timeStamp} ${Random().nextInt(9)}"
    }

    /**
     * Get the mimetype of a file
     *
     * @param video the file to identify
     * @return the mimetype the file
     */
    private fun getMimeType(video: File): String? {

        // The extension is read from the path, e.g. "mp4" for "/data/a/clip.mp4". The MIME type is
        // null when the extension is unknown.
        return MimeTypeMap.getFileExtensionFromUrl(video.absolutePath)?.let {
            MimeTypeMap.getSingleton().getMimeTypeFromExtension(it)
        }
    }

}
