/*
 * Describes one service by id, name, category id and sub-category id; Moshi decodes it and it can
 * travel in a Parcel.
 */
package cyvirel.executive.models.warranty

import android.os.Parcelable
import com.squareup.moshi.Json
import kotlinx.parcelize.Parcelize

@Parcelize
data class WfServices(
    @Json(name = "id") val id: String?,
    @Json(name = "name") val name: String?,

    @Json(name = "cat_id") val cat_id: String?,
    @Json(name = "sub_cat_id") val sub_cat_id: String?
) : Parcelable
