/*
 * Turns a picked image's URI into a file path: file URIs return their own path, and content URIs
 * are looked up in the MediaStore DATA column.
 */
package cyvirel.executive.images

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.provider.MediaStore

object FileProcessing {

    /**
     * The file path behind a picked image: a file URI gives its own path, a content URI the
     * MediaStore DATA column. Null when the provider knows no path for it.
     */
    fun getPath(context: Context, uri: Uri): String? {
        if (ContentResolver.SCHEME_FILE == uri.scheme) {
            return uri.path
        }
        val projection = arrayOf(MediaStore.Images.Media.DATA)
        // use closes the cursor on every path, including the early return. A null cursor falls
        // through to return null.
        context.contentResolver.query(uri, projection, null, null, null)?.use { cursor ->
            val columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA)
            // A missing column (index -1) or an empty result gives null.
            if (columnIndex >= 0 && cursor.moveToFirst()) {
                return cursor.getString(columnIndex)
            }
        }
        return null
    }
}
