package cyvirel.executive.models.orders.response

import android.os.Parcelable

import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/**
 * The warranty claim label of an estimate line. type picks the colour (1 red, 2 blue).
 */
@Parcelize
data class WarrantyItemText(
    @SerializedName("text")
    var text: String? = "",

    @SerializedName("type")
    var type: Int? = 0
) : Parcelable
