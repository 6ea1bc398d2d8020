/*
 * Holds one order record decoded from JSON by Gson, with each property bound to its snake_case key
 * through @SerializedName. Data flows one way: Gson reads the JSON into an MtdOrder, and callers
 * then read its properties. Only the two escalation remarks are declared var, so they are the only
 * properties that can be reassigned after parsing. Nested objects decode into the Car and CrData
 * types, and both cr_data and garage_object use CrData. Properties typed Any hold whatever shape
 * Gson gives an untyped value, so readers must check the runtime type before using one.
 */
package cyvirel.executive.fragments.views.nps

import com.google.gson.annotations.SerializedName

import cyvirel.executive.models.leadsection.response.CrData

/**
 * Most parameters have no default, so there is no no-argument constructor, and Gson then builds
 * the instance by reflection without running this constructor. A key that is missing or sent as
 * null therefore leaves the property null, even where its Kotlin type is non-null. The two ""
 * defaults at the end apply only when an instance is created from Kotlin code. In an Any property,
 * a JSON number arrives as a Double, a string as a String, an object as a map and an array as a
 * list. Because this is a data class, equals, hashCode and copy cover every property listed.
 */
data class MtdOrder(
    @SerializedName("address")
    val address: String,
    @SerializedName("alt_mobile")
    val altMobile: String,
    @SerializedName("amount")
    val amount: Double,
    @SerializedName("approx_price")
    val approxPrice: Any,
    @SerializedName("bill_path")
    val billPath: Any,
    @SerializedName("car")
    val car: Car,
    @SerializedName("cr_data")
    val crData: CrData,
    @SerializedName("garage_object")
    val garageObject: CrData,
    @SerializedName("car_price")
    val carPrice: Any,
    @SerializedName("channel")
    val channel: String,
    @SerializedName("cluster_id")
    val clusterId: Any,
    @SerializedName("comment_suggestion")
    val commentSuggestion: Any,
    @SerializedName("created_at")
    val createdAt: String,
    @SerializedName("customer_coupon_amt")
    val customerCouponAmt: Double,
    @SerializedName("customer_coupon_id")
    val customerCouponId: Any,
    @SerializedName("customer_gst")
    val customerGst: Any,
    @SerializedName("customer_order_remark")
    val customerOrderRemark: String,
    @SerializedName("date_of_attachment")
    val dateOfAttachment: Any,
    @SerializedName("delivery_address")
    val deliveryAddress: Any,
    @SerializedName("delivery_date")
    val deliveryDate: String,
    @SerializedName("delivery_time")
    val deliveryTime: String,
    @SerializedName("discount_amount")
    val discountAmount: Double,
    @SerializedName("email")
    val email: String,
    @SerializedName("estimate_created_at")
    val estimateCreatedAt: String,
    @SerializedName("estimate_created_from")
    val estimateCreatedFrom: String,
    @SerializedName("estimated_delivery")
    val estimatedDelivery: String,
    @SerializedName("feedback")
    val feedback: Any,
    @SerializedName("feedback_remark")
    val feedbackRemark: Any,
    @SerializedName("feedback_signature")
    val feedbackSignature: Any,
    @SerializedName("feedback_source")
    val feedbackSource: String,
    @SerializedName("file_based_order")
    val fileBasedOrder: Any,
    @SerializedName("flat_discount")
    val flatDiscount: Double,
    @SerializedName("garage_amount")
    val garageAmount: Double,
    @SerializedName("garage_gstin")
    val garageGstin: Any,
    @SerializedName("health_card_path")
    val healthCardPath: Any,
    @SerializedName("initial_problem")
    val initialProblem: String,
    @SerializedName("insurance_address_id")
    val insuranceAddressId: Any,
    @SerializedName("insurance_company_id")
    val insuranceCompanyId: Any,
    @SerializedName("insurance_order_of")
    val insuranceOrderOf: Any,
    @SerializedName("invoice_id")
    val invoiceId: Any,
    @SerializedName("invoice_number")
    val invoiceNumber: String,
    @SerializedName("is_billable")
    val isBillable: String,
    @SerializedName("job_card_created_at")
    val jobCardCreatedAt: String,
    @SerializedName("job_card_created_from")
    val jobCardCreatedFrom: String,
    @SerializedName("job_card_path")
    val jobCardPath: Any,
    @SerializedName("labour_cost")
    val labourCost: Double,
    @SerializedName("latitude")
    val latitude: Any,
    @SerializedName("lead_id")
    val leadId: String,
    @SerializedName("location")
    val location: String,
    @SerializedName("longitude")
    val longitude: Any,
    @SerializedName("material_cost")
    val materialCost: Double,
    @SerializedName("name")
    val name: String,
    @SerializedName("notify_manager")
    val notifyManager: Any,
    @SerializedName("odometer_reading_date")
    val odometerReadingDate: String,
    @SerializedName("order_id")
    val orderId: String,
    @SerializedName("order_of")
    val orderOf: String,
    @SerializedName("payment_id")
    val paymentId: Any,
    @SerializedName("payment_option")
    val paymentOption: String,
    @SerializedName("payment_remark")
    val paymentRemark: Any,
    @SerializedName("payment_status")
    val paymentStatus: String,
    @SerializedName("phone")
    val phone: String,
    @SerializedName("phonepe_activity")
    val phonepeActivity: Any,
    @SerializedName("pick_date")
    val pickDate: String,
    @SerializedName("policy_id")
    val policyId: Any,
    @SerializedName("promo_code_id")
    val promoCodeId: Any,
    @SerializedName("rating")
    val rating: Any,
    @SerializedName("razorpay_link")
    val razorpayLink: String,
    @SerializedName("razorpay_order_id")
    val razorpayOrderId: String,
    @SerializedName("recon_updated_at")
    val reconUpdatedAt: String,
    @SerializedName("remark")
    val remark: String,
    @SerializedName("service_code")
    val serviceCode: Any,
    @SerializedName("source")
    val source: String,
    @SerializedName("status_update_time")
    val statusUpdateTime: String,
    @SerializedName("tax_amount")
    val taxAmount: Double,
    @SerializedName("time_slot")
    val timeSlot: String,
    @SerializedName("updated_at")
    val updatedAt: String,
    @SerializedName("uuid")
    val uuid: String,
    @SerializedName("order_escalation_remark")
    var orderEscationRemarks: String? = "",
    @SerializedName("cc_escalation_remark")
    var ccEscalationRemark: String? = ""
)
