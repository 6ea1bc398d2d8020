/*
 * Gson-mapped registration-certificate lookup pairing a found flag with a Response and vehicle
 * number.
 */
package cyvirel.executive.models.registerationsearch

import com.google.gson.annotations.SerializedName

data class RcDetails(
    @SerializedName("isDataFound")
    val isDataFound: Boolean,
    @SerializedName("response")
    val response: Response,
    @SerializedName("vehicleNumber")
    val vehicleNumber: String
)
