package cyvirel.executive.models.warranty

import android.os.Parcelable
import com.squareup.moshi.Json
import kotlinx.parcelize.Parcelize

/**
 * An inclusion category of a warranty section, listing its sub-categories.
 */
@Parcelize
data class Category(
    @Json(name = "sub_categories") val sub_categories: List<SubCategory>? = null,
) : Parcelable
