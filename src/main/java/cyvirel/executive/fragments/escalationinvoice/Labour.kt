/*
 * Holds one labour line of an escalated invoice as parsed by Gson, which maps each JSON key named
 * in SerializedName to a field. labourCommission and takeRate are the only mutable fields, so they
 * can be changed after parsing. netPrice and takeRate default to 0.0 when the object is built in
 * Kotlin without them.
 */
package cyvirel.executive.fragments.escalationinvoice

import com.google.gson.annotations.SerializedName

data class Labour(
    @SerializedName("gm_num")
    val gmNum: String,
    @SerializedName("gross_amount")
    val grossAmount: Double,
    @SerializedName("labour_commission")
    var labourCommission: Double,
    @SerializedName("name")
    val name: String,
    @SerializedName("net_labour_gst")
    val netLabourGst: Double,
    @SerializedName("net_price")
    val netPrice: Double = .0,
    @SerializedName("quantity")
    val quantity: Double,
    @SerializedName("take_rate")
    var takeRate: Double = .0,
    @SerializedName("total_discount")
    val totalDiscount: Double,
    @SerializedName("total_taxable_amount")
    val totalTaxableAmount: Double,
    @SerializedName("work_done_id")
    val workDoneId: Int,
    @SerializedName("cat_id")
    val catId: Int,
    @SerializedName("sub_cat_id")
    val subCatId: Int,
    @SerializedName("cpm_id")
    val cpmId: Int
)
