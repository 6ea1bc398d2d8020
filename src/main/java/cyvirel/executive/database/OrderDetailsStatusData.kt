package cyvirel.executive.database

import androidx.room.DatabaseView

/**
 * insertOrderDetailsList stores OrderDetails in order_details, while RoomDao's by-status queries
 * read order_details_status_data: this view shows them the same rows (statusName is the column of
 * OrderDetails.status).
 */
@DatabaseView(viewName = "order_details_status_data", value = "SELECT * FROM order_details")
data class OrderDetailsStatusData(
    val statusType: Int?,
    val statusName: String?
)
