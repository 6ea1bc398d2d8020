/*
 * Gson-read pair of integer totals under the keys incentives_amt and paytm_rcd.
 */
package cyvirel.executive.fragments.views.incentiveScreen

import com.google.gson.annotations.SerializedName

data class Header(
    @SerializedName("incentives_amt") val incentivesAmt: Int,

    @SerializedName("paytm_rcd") val paytmRcd: Int
)
