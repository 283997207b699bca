/*
 * Copies a document picked through the Storage Access Framework into a file under the app's
 * external files directory and returns that file's path. getFileFromUri reads the MIME type and
 * display name, picks a subdirectory from the type, then streams the bytes. Virtual documents are
 * read through a converted typed stream, and other documents directly. A failed copy deletes its
 * partial file. The companion flag reports whether this storage path applies on the running
 * Android version.
 */
package com.lanvino.common.controller.im.filetransfer

import android.app.Activity
import android.content.ContentResolver
import android.content.Context
import android.os.Build
import android.os.Environment
import android.provider.DocumentsContract
import android.provider.DocumentsContract.Document.COLUMN_FLAGS
import android.provider.DocumentsContract.Document.FLAG_VIRTUAL_DOCUMENT
import android.provider.OpenableColumns
import android.net.Uri
import com.lanvino.common.mdm.IOFactory
import com.lanvino.common.util.Log
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream

class SAFController (
    private val context: Context,
    private val resolver: ContentResolver,
    private val ioFactory: IOFactory,
) {

    fun getExternalStorage(dir: String?): File? = context.getExternalFilesDir(dir)

    fun getFileFromUri(uri: Uri, activity: Activity): FileInfo.FilePath? {
        val mimeType = resolver.getType(uri) ?: return null

        val cursor = resolver.query(uri, null, null, null, null)
            ?: return null

        val nameColumn = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
        cursor.moveToFirst()
        // Only the part after the last '/' is kept, so "a/b.pdf" becomes "b.pdf" and the copy
        // stays one entry inside dir.
        val name = cursor.getString(nameColumn)?.substringAfterLast('/')
        cursor.close()

        // Empty, "." and ".." would name the directory or its parent, not a new file, so they are
        // rejected.
        if (name != null && (name.isEmpty() || name == "." || name == "..")) {
            return null
        }

        // For example, "image/jpeg" goes to the Pictures subdirectory, while an unmapped type
        // passes null and uses the root of the app's external files directory.
        val dir = context.getExternalFilesDir(getDirFromMimeType(mimeType))

        val file = ioFactory.newFile(dir?.path, name)
        file.createNewFile()

        // It is opened before the try so the finally block flushes and closes it on every exit,
        // including the early null returns.
        val oStream = FileOutputStream(file)

        var iStream: InputStream? = null
        try {
            iStream = if (isVirtualFile(uri, activity)) {
                getInputStreamForVirtualFile(uri, mimeType, activity)
            } else {
                resolver.openInputStream(uri)
            }

            if (iStream == null) {
                file.delete()
                return null
            }

            val buffer = ByteArray(1024)
            var read: Int

            // read returns -1 at end of stream, which ends the loop. A 2500-byte document is
            // written as 1024, 1024 and 452 bytes.
            while ((iStream.read(buffer).also { read = it }) > 0) {
                oStream.write(buffer, 0, read)
            }
        } catch (e: Exception) {
            Log.e(TAG, "Error while copying files.", e)
            file.delete()
            return null
        } finally {
            iStream?.close()
            oStream.flush()
            oStream.close()
        }

        return FileInfo.FilePath(file.path)
    }

    private fun isVirtualFile(uri: Uri, activity: Activity): Boolean {
        if (!DocumentsContract.isDocumentUri(activity, uri)) {
            return false
        }

        val cursor = activity.contentResolver.query(uri, arrayOf(COLUMN_FLAGS), null, null, null)
            ?: return false.also { Log.d(TAG, "Cursor is null!") }

        val flags = if (cursor.moveToFirst()) { cursor.getInt(0) } else { 0 }
        cursor.close()

        return flags and FLAG_VIRTUAL_DOCUMENT != 0
    }

    @Throws(IOException::class)
    private fun getInputStreamForVirtualFile(
        uri: Uri, mimeTypeFilter: String, activity: Activity
    ): InputStream? {
        val resolver = activity.contentResolver

        // A virtual document has no raw bytes, so the provider is asked which types matching the
        // document's own MIME type it can convert to. The first type offered is opened.
        val openableMimeTypes = resolver.getStreamTypes(uri, mimeTypeFilter) ?: return null

        if (openableMimeTypes.isEmpty()) {
            return null
        }

        return resolver
            .openTypedAssetFileDescriptor(uri, openableMimeTypes[0], null)
            ?.createInputStream()
    }

    private fun getDirFromMimeType(mime: String): String? =
        when (mime.substringBefore('/')) {
            "*" -> Environment.DIRECTORY_DOCUMENTS
            "image" -> Environment.DIRECTORY_PICTURES
            "application" -> Environment.DIRECTORY_DOCUMENTS
            else -> null
        }

    companion object {

        private const val TAG = "SAFController"

        /**
         * This is true from Android 11 (API level R) on, where this class supplies the storage
         * root.
         */
        val isSafUsed
            get(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
    }
}
