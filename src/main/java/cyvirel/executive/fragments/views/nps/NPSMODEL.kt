/*
 * Gson-deserialized reply body: an epoch number, an Mtd summary and a list of MtdOrder rows.
 */
package cyvirel.executive.fragments.views.nps

import com.google.gson.annotations.SerializedName

data class NPSMODEL(
    @SerializedName("epoch")
    val epoch: Double,
    @SerializedName("mtd")
    val mtd: Mtd,
    @SerializedName("orders")
    val orders: List<MtdOrder>
)
