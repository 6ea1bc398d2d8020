/*
 * Gson-mapped coupon group: a nullable title and its entries, which default to an empty list.
 */
package cyvirel.executive.fragments.views.leadsection.customdialog.mileservice

import com.google.gson.annotations.SerializedName

data class MilesCouponDataModel(
    @SerializedName("title")
    var title: String? = null,

    @SerializedName("title_data")
    var titleData: ArrayList<MilesData> = arrayListOf()
)
