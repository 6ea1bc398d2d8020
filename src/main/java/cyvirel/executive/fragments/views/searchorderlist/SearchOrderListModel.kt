package cyvirel.executive.fragments.views.searchorderlist

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/**
 * One order of the order search, as its result row and the delay-reason popup show it.
 */
@Parcelize
data class SearchOrderListModel(
    @SerializedName("order_id")
    val orderId: String? = "",
    @SerializedName("order_type")
    val orderType: String? = "",
    @SerializedName("status_name")
    val statusName: String? = "",
    @SerializedName("user_name")
    val userName: String? = "",
    @SerializedName("phone")
    val phone: String? = "",
    @SerializedName("email")
    val email: String? = "",
    @SerializedName("car_name")
    val carName: String? = "",
    @SerializedName("car_image_path")
    val carImagePath: String? = "",
    @SerializedName("registration_no")
    val registrationNo: String? = "",
    @SerializedName("garage_name")
    val garageName: String? = "",
    @SerializedName("pending_date_text")
    val pendingDateText: String? = "",
    @SerializedName("updated_at")
    val updatedAt: String? = ""
) : Parcelable
