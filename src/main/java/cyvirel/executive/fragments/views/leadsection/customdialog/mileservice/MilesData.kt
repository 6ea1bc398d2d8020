/*
 * Gson-mapped coupon entry holding a name and an amc_discount value, both nullable strings
 * defaulting to empty.
 */
package cyvirel.executive.fragments.views.leadsection.customdialog.mileservice

import com.google.gson.annotations.SerializedName

data class MilesData(
    @SerializedName("amc_discount")
    var amcDiscount: String? = "",

    @SerializedName("name")
    var name: String? = ""
)
