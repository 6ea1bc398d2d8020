/*
 * Holds one material line of an escalated invoice as parsed by Gson, with each field taken from
 * the JSON key named in its SerializedName annotation. take_rate and material_commission are the
 * only mutable fields, so they can be changed after parsing. No field has a default, so building
 * one in Kotlin needs every value.
 */
package cyvirel.executive.fragments.escalationinvoice

import com.google.gson.annotations.SerializedName

data class Material(
    @SerializedName("name")
    val name: String,
    @SerializedName("gm_num")
    val gm_num: String,
    @SerializedName("quantity")
    val quantity: Double,
    @SerializedName("take_rate")
    var take_rate: Double,
    @SerializedName("gross_amount")
    val gross_amount: Double,
    @SerializedName("total_discount")
    val total_discount: Double,
    @SerializedName("material_commission")
    var material_commission: Double,
    @SerializedName("net_material_gst")
    val net_material_gst: Double,
    @SerializedName("net_price")
    val net_price: Double,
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
