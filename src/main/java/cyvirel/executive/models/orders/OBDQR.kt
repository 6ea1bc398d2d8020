/*
 * Holds a Gson-parsed response with two Boolean flags and a list of OBDCases, each mapped from a
 * snake_case JSON key.
 */
package cyvirel.executive.models.orders

import com.google.gson.annotations.SerializedName

data class OBDQR(
    @SerializedName("obd_service_exist")
    val serviceExist: Boolean,
    @SerializedName("show_health_card")
    val showHealthCard: Boolean,
    @SerializedName("obd_cases")
    val obdCases: ArrayList<OBDCases>
)
