/*
 * Carries toolbar text, two tab labels and a list of warranty data, all decoded by Moshi from JSON
 * keys.
 */
package cyvirel.executive.models.warranty

import android.os.Parcelable
import com.squareup.moshi.Json
import kotlinx.parcelize.Parcelize

/**
 * Parcelize generates the Parcelable code, so the listed elements must be parcelable too.
 */
@Parcelize
data class WarrantyDescResponse(
    @Json(name = "toolbar_text") val toolbar_text: String?,
    @Json(name = "tab_text_1") val tab_text_1: String?,
    @Json(name = "tab_text_2") val tab_text_2: String?,
    @Json(name = "data") val data: List<WarrantyData>? = null,
) : Parcelable
