/*
 * Holds warranty terms: a title, view label, image string and content list, which Moshi maps from
 * snake_case JSON keys.
 */
package cyvirel.executive.models.warranty

import android.os.Parcelable
import com.squareup.moshi.Json
import kotlinx.parcelize.Parcelize

@Parcelize
data class WarrantyTermsAndConditions(
    @Json(name = "content") val content: List<Content>? = null,
    @Json(name = "title") val title: String?,
    @Json(name = "view_text") val view_text: String?,
    @Json(name = "image") val image: String?,
) : Parcelable
