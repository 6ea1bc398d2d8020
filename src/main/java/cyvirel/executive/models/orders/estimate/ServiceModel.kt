/*
 * Holds an estimate or bill line that Gson writes as JSON for the server. Every amount, rate,
 * quantity and flag is carried as a string, except the category ids, the warranty booleans and the
 * warranty score. Property names do not always match their keys: gstRate goes out as tax_rate,
 * beside the separate tax_amount and gst_amount keys, so search by key when tracing a JSON field.
 * All properties are mutable vars with defaults, so a line can be built from a few named values
 * and filled in later. As a data class, equals compares all the properties, so two otherwise
 * identical lines that differ only in isChecked are unequal.
 */
package cyvirel.executive.models.orders.estimate

import com.google.gson.annotations.SerializedName

/**
 * One estimate or bill line as sent to the server. gstRate and gstAmount are the line's total tax
 * rate and amount (CGST + SGST, or IGST); the split values travel alongside. The first 24
 * parameters are passed by position, so their order must stay.
 */
data class ServiceModel(
        @SerializedName("gm_num")
        var gmNum: String? = "",
        @SerializedName("service_name")
        var serviceName: String? = "",
        @SerializedName("package_id")
        var packageId: String? = "",
        @SerializedName("package_name")
        var packageName: String? = "",
        @SerializedName("hsn_code")
        var hsnCode: String? = "",
        @SerializedName("quantity")
        var quantity: String? = "",
        @SerializedName("tax_rate")
        var gstRate: String? = "",
        @SerializedName("gst_amount")
        var gstAmount: String? = "",
        @SerializedName("inclusive_of_tax")
        var inclusiveOfTax: String? = "",
        @SerializedName("price")
        var price: String? = "",
        @SerializedName("brand")
        var brand: String? = "",
        @SerializedName("work_done")
        var workDone: String? = "",
        @SerializedName("discount")
        var discount: String? = "",
        @SerializedName("tax_amount")
        var taxAmount: String? = "",
        @SerializedName("is_labour")
        var isLabour: String? = "",
        @SerializedName("total")
        var total: String? = "",
        @SerializedName("part_no")
        var partNo: String? = "",
        @SerializedName("cgst_rate")
        var cgstRate: String? = "",
        @SerializedName("sgst_rate")
        var sgstRate: String? = "",
        @SerializedName("igst_rate")
        var igstRate: String? = "",
        @SerializedName("cgst_amount")
        var cgstAmount: String? = "",
        @SerializedName("sgst_amount")
        var sgstAmount: String? = "",
        @SerializedName("igst_amount")
        var igstAmount: String? = "",
        @SerializedName("work_done_name")
        var workDoneName: String? = "",
        @SerializedName("amount")
        var amount: String? = "",
        @SerializedName("purchase_item_id")
        var purchaseItemId: String? = "",
        @SerializedName("purchase_name")
        var purchaseName: String? = "",
        @SerializedName("service_id")
        var serviceId: String? = "",
        @SerializedName("is_service_add")
        var isServiceAdd: String? = "",
        @SerializedName("size")
        var size: String? = "",
        @SerializedName("warranty")
        var warranty: String? = "",
        @SerializedName("cat_id")
        var catId: Int = 0,
        @SerializedName("cpm_id")
        var cpmId: Int = 0,
        @SerializedName("sub_cat_id")
        var subCatId: Int = 0,
        @SerializedName("warranty_service")
        var warranty_service: Boolean = false,
        @SerializedName("score_card_filled")
        var score_card_filled: Boolean = false,
        @SerializedName("warranty_health_card_partially_filled")
        var warranty_health_card_partially_filled: Boolean = false,
        @SerializedName("warranty_claim_score")
        var warranty_claim_score: Double = 0.0,
        @SerializedName("warranty_score_text")
        var warranty_score_text: String? = "",
        @SerializedName("warranty_approved")
        var warranty_approved: Boolean = false,
        @SerializedName("covered_under_warranty")
        var covered_under_warranty: Boolean? = null,
        @SerializedName("warranty_card_to_be_filled")
        var warranty_card_to_be_filled: Boolean? = false,
        @SerializedName("free_sos_service")
        var freeSosService: Boolean? = null,
        @SerializedName("is_checked")
        var isChecked: String? = "",
        @SerializedName("percent_difference")
        var percentDifference: String? = "",
        @SerializedName("max_price")
        var maxPrice: String? = "",
        @SerializedName("surveyor_acceptance_pct")
        var surveyorAcceptancePct: String? = "",
        @SerializedName("surveyor_accepted")
        var surveyorAccepted: String? = "",
        @SerializedName("owner_accepted")
        var ownerAccepted: String? = ""
) {
    // For a property named isChecked, Kotlin names the JVM setter setChecked, dropping the "is",
    // so this function adds a second way to set the same value. It accepts only a non-null String,
    // while the property itself also accepts null.
    fun setIsChecked(value: String) {
        this.isChecked = value
    }
}
