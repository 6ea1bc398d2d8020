/*
 * Holds one car photo, which can be a storage reference, a local URI string or file, raw bytes, a
 * backend URL and name, or a shared URI, plus a delete flag. Equality and hashing are defined by
 * hand so the byte array counts by content.
 */
package cyvirel.executive.models.orders.response

import android.net.Uri
import com.google.firebase.storage.StorageReference
import java.io.File

data class CarImage(
    var imageRef: StorageReference?,
    var imageUri: String = "",
    var imageUriFile: File?,
    var byteStreamData: ByteArray?,
    var backendImageUrl: String = "",
    var backendImageName: String = "",
    var isDelete: Boolean = false,
    var whatsAppImageUri: Uri? = null
) {
    /**
     * Hashes only the bytes, so any two objects that equals calls equal share a hash. A null array
     * hashes to 0, so images without bytes all fall into one bucket.
     */
    override fun hashCode(): Int {
        return byteStreamData.contentHashCode()
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CarImage) return false
        // A data class would compare ByteArray by reference, so contentEquals is used to compare
        // the bytes one by one.
        return imageRef == other.imageRef &&
            imageUri == other.imageUri &&
            imageUriFile == other.imageUriFile &&
            byteStreamData.contentEquals(other.byteStreamData) &&
            backendImageUrl == other.backendImageUrl &&
            backendImageName == other.backendImageName &&
            isDelete == other.isDelete &&
            whatsAppImageUri == other.whatsAppImageUri
    }
}
