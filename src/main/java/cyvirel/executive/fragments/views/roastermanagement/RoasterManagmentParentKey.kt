/*
 * Holds the two RoasterModel lists that Gson reads from the todays_cr and tommorow_cr JSON keys.
 */
package cyvirel.executive.fragments.views.roastermanagement

import com.google.gson.annotations.SerializedName

data class RoasterManagmentParentKey(
        @SerializedName("todays_cr")
        val todayCrs: List<RoasterModel>,
        @SerializedName("tommorow_cr")
        val tomorrowCr: List<RoasterModel>
)
