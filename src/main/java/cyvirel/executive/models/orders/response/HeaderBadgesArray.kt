package cyvirel.executive.models.orders.response

import android.os.Parcelable

import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/**
 * One tag shown in the order header (OrderEstimateResponseModel.header_badges_array).
 */
@Parcelize
data class HeaderBadgesArray(
    @SerializedName("text")
    var text: String? = "",

    @SerializedName("color")
    var color: String? = "",

    /** "amc" opens the miles popup, "warranty" the warranty description of service_id. */
    @SerializedName("type")
    var type: String? = "",

    @SerializedName("service_id")
    var service_id: String? = ""
) : Parcelable
