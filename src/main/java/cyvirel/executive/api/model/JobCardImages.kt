package cyvirel.executive.api.model

import android.net.Uri

/**
 * A document or photo picked for upload; uri is the local file it is read from.
 */
data class JobCardImages(
    var uri: Uri? = null
)
