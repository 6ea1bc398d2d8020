package cyvirel.executive.models.warranty

import android.os.Parcelable
import com.squareup.moshi.Json
import kotlinx.parcelize.Parcelize

/**
 * One section of the warranty description: a heading with its image and inclusion categories, or
 * the terms and conditions.
 */
@Parcelize
data class WarrantyData(
    @Json(name = "name") val name: String? = null,
    @Json(name = "image") val image: String? = null,
    @Json(name = "categories") val categories: List<Category>? = null,
    @Json(name = "warranty_terms_and_conditions") val warranty_terms_and_conditions: WarrantyTermsAndConditions? = null,
) : Parcelable
