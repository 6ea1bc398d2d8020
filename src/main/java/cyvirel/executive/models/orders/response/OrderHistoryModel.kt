package cyvirel.executive.models.orders.response

import com.google.gson.annotations.SerializedName

/**
 * One status change in the history of an order or a lead.
 */
data class OrderHistoryModel(
    @SerializedName("status_name")
    var statusName: String? = "",

    @SerializedName("cr_name")
    var crName: String? = "",

    @SerializedName("remarks")
    var remarks: String? = "",

    @SerializedName("updated_at")
    var updatedAt: String? = ""
)
