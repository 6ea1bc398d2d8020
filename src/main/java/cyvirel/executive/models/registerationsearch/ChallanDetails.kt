/*
 * Gson-mapped challan lookup for one vehicle number, with untyped response entries and a
 * whole-number total amount.
 */
package cyvirel.executive.models.registerationsearch

import com.google.gson.annotations.SerializedName

data class ChallanDetails(
    @SerializedName("isDataFound")
    val isDataFound: Boolean,
    @SerializedName("response")
    val response: List<Any>,
    @SerializedName("totalAmount")
    val totalAmount: Int,
    @SerializedName("vehicleNumber")
    val vehicleNumber: String
)
