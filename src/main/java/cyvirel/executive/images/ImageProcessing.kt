/*
 * Turns the result of a multi-image pick into file paths by resolving each clip item's URI through
 * FileProcessing.getPath.
 */
package cyvirel.executive.images

import android.content.ClipData
import android.content.Context
import android.content.Intent

object ImageProcessing {

    fun processMultiImage(context: Context, data: Intent): List<String> {
        val imageFilePaths: ArrayList<String> = ArrayList()
        // Clip items are read only when no single data URI is set; otherwise the returned list is
        // empty.
        if (data.data == null) {
            val clipData: ClipData? = data.clipData
            for (i in 0 until clipData!!.itemCount) {
                val selectedImage = clipData.getItemAt(i).uri
                val strPath: String? = FileProcessing.getPath(context, selectedImage)
                // URIs that resolve to no path are skipped.
                if(strPath!=null) {
                    imageFilePaths.add(strPath)
                }
            }
        }
        return imageFilePaths

    }
}
