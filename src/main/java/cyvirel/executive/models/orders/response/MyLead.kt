/*
 * Holds a count, icon URL, status text and integer key that Gson maps from JSON, plus type and
 * section, which default to 1 and 0; @Parcelize generates its Parcel code.
 */
package cyvirel.executive.models.orders.response

import android.os.Parcelable

import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

@Parcelize
data class MyLead(
    @SerializedName("count")
    var count: Int = 0,

    @SerializedName("icon_url")
    val iconUrl: String = "",

    @SerializedName("status")
    var status: String = "",

    var type: Int = 1,
    var section: Int = 0,
    @SerializedName("key")
    var key: Int = 0
) : Parcelable
