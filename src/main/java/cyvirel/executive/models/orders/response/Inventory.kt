package cyvirel.executive.models.orders.response

import com.google.gson.annotations.SerializedName

/**
 * The vehicle check-in (job card inventory) of an order. The list fields are comma-separated
 * names; inventoryCount holds "name_count" pairs. orderStatus is the order status after a save.
 */
data class Inventory(
    @SerializedName("id")
    var id: Int? = 0,

    @SerializedName("inventory_count")
    var inventoryCount: String? = "",

    @SerializedName("fuel_meter_reading")
    var fuelMeterReading: String? = null,

    @SerializedName("battery_info")
    var batteryInfo: String? = "",

    @SerializedName("inventory_items")
    var inventoryItems: String? = "",

    @SerializedName("inventory_documents")
    var inventoryDocuments: String? = "",

    @SerializedName("others")
    var others: String? = "",

    @SerializedName("initial_problem")
    var initialProblem: String? = "",

    @SerializedName("sos_images")
    var sosImages: List<String>? = listOf(),

    @SerializedName("car_parking_area")
    var carParkingArea: String? = "",

    @SerializedName("order_status")
    var orderStatus: Int = 0
)
