/*
 * Top-level registration search result; Gson fills the nested challan and RC objects through their
 * own SerializedName keys.
 */
package cyvirel.executive.models.registerationsearch

import com.google.gson.annotations.SerializedName

data class RegistrationSearchModel(
    @SerializedName("challanDetails")
    val challanDetails: ChallanDetails,
    @SerializedName("rcDetails")
    val rcDetails: RcDetails,
    @SerializedName("vehicleCategory")
    val vehicleCategory: String,
    @SerializedName("vehicleType")
    val vehicleType: String
)
