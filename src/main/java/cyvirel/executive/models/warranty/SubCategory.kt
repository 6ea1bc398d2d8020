package cyvirel.executive.models.warranty

import android.os.Parcelable
import com.squareup.moshi.Json
import kotlinx.parcelize.Parcelize

/**
 * A sub-category of an inclusion category, with the services it covers.
 */
@Parcelize
data class SubCategory(
    @Json(name = "name") val name: String? = null,
    @Json(name = "wf_services") val wf_services: List<WfServices?>? = null,
) : Parcelable
