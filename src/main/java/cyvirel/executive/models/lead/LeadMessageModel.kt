/*
 * Holds one lead record as a Gson-mapped Kotlin data class, where each property reads the JSON key
 * named in its SerializedName annotation. Most fields are nullable text defaulting to "N.A.", and
 * the numeric fields default to 0. Five properties are declared var, so they can be reassigned
 * after parsing: address, arrivalModeText, location, mobile and leadType.
 */
package cyvirel.executive.models.lead

import com.google.gson.annotations.SerializedName

/**
 * The defaults apply only when Kotlin code calls this constructor and leaves an argument out.
 * estimateRemarksToShow has no default, so every such call must pass it. arrivalModeText has no
 * SerializedName, so under Gson's default naming it is matched by its own field name.
 */
data class LeadMessageModel(
    @SerializedName("address")
    var address: String? = "N.A.",
    @SerializedName("alternate_mobile")
    val alternateMobile: String? = "N.A.",
    @SerializedName("amount_after_discount")
    val amountAfterDiscount: Int? = 0,
    @SerializedName("amount_before_discount")
    val amountBeforeDiscount: Int? = 0,
    @SerializedName("arrival_mode")
    val arrivalMode: Int? = 0,
    @SerializedName("is_masked")
    val isMasked: Int? = 0,
    var arrivalModeText: String? = "",
    @SerializedName("assign_ce")
    val assignCe: String? = "N.A.",
    @SerializedName("assign_cr")
    val assignCr: String? = "N.A.",
    @SerializedName("Assign_gi")
    val assignGi: String? = "N.A.",
    @SerializedName("car_name")
    val carName: String? = "N.A.",
    @SerializedName("car_varient")
    val carVarient: String? = "N.A.",
    @SerializedName("click_to_open_order")
    val clickToOpenOrder: String? = "N.A.",
    @SerializedName("coupon_code")
    val couponCode: String? = "N.A.",
    @SerializedName("date_of_visit")
    val dateOfVisit: String? = "N.A.",
    @SerializedName("estimate_remarks")
    val estimateRemarks: String? = "N.A",
    @SerializedName("estimate_remarks_to_show")
    val estimateRemarksToShow: EstimateRemarksToShow,
    @SerializedName("cr_remark")
    val crRemarks:String? = "N.A.",
    @SerializedName("pref_time")
    val preferredTime: String? = "N.A.",
    @SerializedName("garage")
    val garage: String? = "N.A.",
    @SerializedName("insurance_company")
    val insuranceCompany: String? = "N.A.",
    @SerializedName("lead_status")
    val leadStatus: String? = "N.A.",
    @SerializedName("location")
    var location: String? = "N.A.",
    @SerializedName("map_location")
    val mapLocation: String? = "N.A.",
    @SerializedName("mobile")
    var mobile: String? = "N.A.",
    @SerializedName("name")
    val name: String? = "N.A.",
    @SerializedName("order_id")
    val orderId: String? = "N.A.",
    @SerializedName("reference_id")
    val referenceId: String? = "N.A.",
    @SerializedName("reg_no")
    val regNo: String? = "N.A.",
    @SerializedName("source")
    val source: String? = "N.A.",
    @SerializedName("lead_type")
    var leadType: String? = "N.A.",
    @SerializedName("user_location")
    val userLocation: String? = "N.A."
)
