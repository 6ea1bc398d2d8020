package cyvirel.executive.models.orders.response

import com.google.gson.annotations.SerializedName

/**
 * One variant of a car type, as listed by get_variant_data.
 */
data class CarVariantListModel(
    @SerializedName("car_variant_name")
    var carVariantName: String? = ""
)
