/*
 * Holds one line item of a surveyor bill as Gson decodes it from a response, mapping each
 * snake_case JSON key onto a Kotlin property through @SerializedName. Amounts, rates, quantities
 * and flags mostly arrive as strings, so callers parse them before doing arithmetic or tests.
 */
package cyvirel.executive.models.orders.response

import com.google.gson.annotations.SerializedName

/**
 * Because workDoneDetail has no default, Kotlin generates no no-argument constructor, so Gson
 * creates instances without running the constructor. Keys missing from the JSON then come out null
 * rather than the "0.0", "0" or empty defaults, which apply only when the class is built in code.
 * Only cgstRate and discount are typed Double, while sgstRate and igstRate stay strings, so the
 * three tax rates need different handling when read.
 */
data class SurveyorBillDetailModel(
    @SerializedName("at_cost")
    val atCost: String? = "",
    @SerializedName("brand")
    val brand: String? = "",
    @SerializedName("cgst_amount")
    val cgstAmount: String? = "0.0",
    @SerializedName("cgst_rate")
    val cgstRate: Double? = 0.0,
    @SerializedName("created_at")
    val createdAt: String? = "",
    @SerializedName("discount")
    val discount: Double? = 0.0,
    @SerializedName("garage_price_change")
    val garagePriceChange: String? = "0",
    @SerializedName("gm_num")
    val gmNum: String? = "",
    @SerializedName("hsn_code")
    val hsnCode: String? = "",
    @SerializedName("id")
    val id: String? = "0",
    @SerializedName("igst_amount")
    val igstAmount: String? = "0.0",
    @SerializedName("igst_rate")
    val igstRate: String? = "0.0",
    @SerializedName("inclusive_of_tax")
    val inclusiveOfTax: String? = "0",
    @SerializedName("is_approved")
    val isApproved: String? = "0",
    @SerializedName("is_checked")
    val isChecked: String? = "0",
    @SerializedName("is_igst")
    val isIgst: String? = "",
    @SerializedName("is_labour")
    val isLabour: String? = "0",
    @SerializedName("object_id")
    val objectId: String? = "",
    @SerializedName("object_type")
    val objectType: String? = "",
    @SerializedName("owner_accepted")
    val ownerAccepted: String? = "0",
    @SerializedName("package_id")
    val packageId: String? = "",
    @SerializedName("package_name")
    val packageName: String? = "",
    @SerializedName("part_no")
    val partNo: String? = "",
    @SerializedName("price")
    val price: String? = "0.0",
    @SerializedName("quantity")
    val quantity: String? = "0.0",
    @SerializedName("s_no")
    val sNo: String? = "",
    @SerializedName("service_id")
    val serviceId: String? = "",
    @SerializedName("service_name")
    val serviceName: String? = "",
    @SerializedName("sgst_amount")
    val sgstAmount: String? = "0.0",
    @SerializedName("sgst_rate")
    val sgstRate: String? = "0.0",
    @SerializedName("sublet_id")
    val subletId: String? = "",
    @SerializedName("subscribed_service")
    val subscribedService: String? = "0",
    @SerializedName("surveyor_acceptance_pct")
    val surveyorAcceptancePct: String? = "0.0",
    @SerializedName("surveyor_accepted")
    val surveyorAccepted: String? = "0",
    @SerializedName("taxable_amount")
    val taxableAmount: String? = "0.0",
    @SerializedName("total")
    val total: String? = "0.0",
    @SerializedName("uom")
    val uom: String? = "",
    @SerializedName("updated_at")
    val updatedAt: String? = "",
    @SerializedName("work_done")
    val workDone: String? = "0",
    @SerializedName("work_done_detail")
    val workDoneDetail: WorkDoneDetail?
)
