package cyvirel.executive.models.warranty

import android.os.Parcelable
import com.squareup.moshi.Json
import kotlinx.parcelize.Parcelize

/**
 * One heading of the terms and conditions: its sub-heading, a paragraph and bulleted points.
 */
@Parcelize
data class Content(
    @Json(name = "sub_heading") val sub_heading: String? = null,
    @Json(name = "para") val para: String? = null,
    @Json(name = "list") val list: List<String?>? = null,
) : Parcelable
