package cyvirel.executive.models.orders.response

import android.os.CountDownTimer
import android.os.Parcelable

import com.google.gson.annotations.SerializedName
import cyvirel.executive.api.response.SellerAddressModel
import cyvirel.executive.models.createorder.CrObj
import cyvirel.executive.models.home.response.InsuranceBroker
import cyvirel.executive.models.home.response.InsuranceCompany
import cyvirel.executive.models.orders.GarageModel
import cyvirel.executive.models.orders.UserDetailModel
import cyvirel.executive.models.orders.orderstatus.OrderStatusType
import kotlinx.parcelize.IgnoredOnParcel
import kotlinx.parcelize.Parcelize

/**
 * An order as the order endpoints return it, for the order screens and the order list rows.
 * Flags such as billSend, isBillGenerated, isHealthCard or job_card_sent are 1 for yes and 0 for
 * no; the screens update them locally after their own actions.
 */
@Parcelize
data class OrderModel(
    @SerializedName("order_id")
    var orderId: String = "",
    @SerializedName("order_type")
    var orderType: Int? = 0,
    @SerializedName("order_type_name")
    var orderTypeName: String? = "",
    @SerializedName("order_of")
    var orderOf: String? = "",
    @SerializedName("insurance_order_of")
    var insuranceOrderOf: String? = "",
    @SerializedName("order_status")
    var orderStatus: Int = 0,
    @SerializedName("status_id")
    var statusId: Int? = 0,
    @SerializedName("status_name")
    var statusName: String? = "",
    @SerializedName("status")
    var status: OrderStatusType? = null,
    @SerializedName("order_change_status")
    var order_change_status: OrderChangeStatus? = null,
    @SerializedName("lead_id")
    var leadId: String? = "",
    @SerializedName("lead")
    var lead: Lead? = null,
    @SerializedName("lead_driver")
    var leadDriver: LeadDriver? = null,
    @SerializedName("name")
    var name: String? = "",
    @SerializedName("phone")
    var phone: String? = "",
    @SerializedName("alt_mobile")
    var altMobile: String? = "",
    @SerializedName("email")
    var email: String? = "",
    @SerializedName("address")
    var address: String? = "",
    @SerializedName("latitude")
    var latitude: String? = "",
    @SerializedName("longitude")
    var longitude: String? = "",
    @SerializedName("user")
    var user: UserDetailModel? = null,
    @SerializedName("car")
    var car: Car? = null,
    @SerializedName("car_id")
    var carId: String? = "",
    @SerializedName("car_type_id")
    var carTypeId: String? = "",
    @SerializedName("car_brand_name")
    var car_brand_name: String? = "",
    @SerializedName("car_model_name")
    var car_model_name: String? = "",
    @SerializedName("car_model_image")
    var car_model_image: String? = "",
    @SerializedName("registration_no")
    var registration_no: String? = "",
    @SerializedName("odometer_reading")
    var odometerReading: String? = "",
    @SerializedName("initial_problem")
    var initialProblem: String? = "",
    @SerializedName("fleet_id")
    var fleetId: String? = "",
    @SerializedName("fleet_type")
    var fleetType: String? = "",
    @SerializedName("fleet_deal_id")
    var fleetDealId: String? = "",
    @SerializedName("fleet")
    var fleetlList: Fleet? = null,
    @SerializedName("garage_id")
    var garageId: String? = "",
    @SerializedName("garage_name")
    var garageName: String? = "",
    @SerializedName("garage")
    var garage: GarageModel? = null,
    @SerializedName("garage_gst_status")
    var garageGstStatus: String? = "",
    @SerializedName("garage_amount")
    var garageAmount: String? = "",
    @SerializedName("commission_type")
    var commissionType: String? = "",
    @SerializedName("cr_id")
    var crId: String? = "",
    @SerializedName("cr_name")
    var crName: String? = "",
    @SerializedName("cr")
    var cr: CrObj? = null,
    @SerializedName("driver_name")
    var driver_name: String? = "",
    @SerializedName("drop_otp")
    var drop_otp: Int = 0,
    @SerializedName("arrival_mode")
    var arrivalMode: Int? = 0,
    @SerializedName("pick_date")
    var pickDate: String? = "",
    @SerializedName("time_slot")
    var timeSlot: String? = "",
    @SerializedName("time")
    var time: String? = "",
    @SerializedName("pick_up_date")
    var pick_up_date: String? = "",
    @SerializedName("pick_up_time")
    var pick_up_time: String? = "",
    @SerializedName("delivery_date")
    var deliveryDate: String? = "",
    @SerializedName("delivery_time")
    var deliveryTime: String? = "",
    @SerializedName("estimated_delivery")
    var estimatedDelivery: String? = "",
    @SerializedName("updated_at")
    var updatedAt: String? = "",
    @SerializedName("remark")
    var remark: String? = "",
    @SerializedName("order_escalation_remarks")
    var orderEscationRemarks: String? = "",
    @SerializedName("cc_escalation_remark")
    var ccEscalationRemark: String? = "",
    @SerializedName("customer_order_remark")
    var customerOrderRemark: String? = "",
    @SerializedName("preferred_service_buddy")
    var preferredServiceBuddy: String? = "",
    @SerializedName("non_preferred_service_buddy")
    var nonPreferredServiceBuddy: String? = "",
    @SerializedName("preferred_workshop")
    var preferred_workshop: String? = "",
    @SerializedName("non_preferred_workshop")
    var non_preferred_workshop: String? = "",
    @SerializedName("is_igst")
    var isIgst: String? = "",
    @SerializedName("is_subscription")
    var isSubscription: String? = "",
    @SerializedName("is_amc")
    var isAmc: Boolean? = false,
    @SerializedName("is_first_amc")
    var is_first_amc: Boolean? = null,
    @SerializedName("is_amc_prepaid")
    var isAmcPrepaid: Boolean = false,
    @SerializedName("amc_text")
    var amc_text: String? = "",
    @SerializedName("amc_flat_discount_key")
    var amc_flat_discount_key: String? = "",
    @SerializedName("is_miles_activated")
    var isMilesActivated: Boolean = false,
    @SerializedName("is_only_miles")
    var is_only_miles: Boolean? = false,
    @SerializedName("obd_text")
    var obdText: String? = "",
    @SerializedName("check_obd_connected")
    var checkObdConnected: Int? = 0,
    @SerializedName("warranty_added_text")
    var warranty_added_text: String? = "",
    @SerializedName("rejected_warranty_order")
    var rejected_warranty_order: Boolean? = false,
    @SerializedName("job_card_saved")
    var jobCardSaved: Int? = 0,
    @SerializedName("job_card_sent")
    var job_card_sent: Int? = 0,
    @SerializedName("send_estimate_enabled")
    var sendEstimateEnabled: Int? = 0,
    @SerializedName("send_estimate_to_cst")
    var sendEstimateToCST: Int? = 0,
    @SerializedName("estimate_approved")
    var estimateApproved: Int? = 0,
    @SerializedName("estimate_created_at")
    var estimateCreatedAt: String? = "",
    @SerializedName("is_bill_generated")
    var isBillGenerated: Int? = 0,
    @SerializedName("bill_send")
    var billSend: Int? = 0,
    @SerializedName("generated_at")
    var generated_at: String? = "",
    @SerializedName("generated_link")
    var generatedLink: String? = "",
    @SerializedName("is_health_card")
    var isHealthCard: Int? = 0,
    @SerializedName("health_card_display")
    var health_card_display: String? = "",
    @SerializedName("show_health_card")
    var showHealthCard: String? = "",
    @SerializedName("all_health_card_green")
    var allHealthCardGreen: Int? = 0,
    @SerializedName("is_code_freezed")
    var isCodeFreezed: Boolean = false,
    @SerializedName("ins_code")
    var insCode: String? = "",
    @SerializedName("is_garage_visible")
    var isGarageVisible: Int? = 0,
    @SerializedName("insurance_company")
    var insuranceCompany: InsuranceCompany? = null,
    @SerializedName("insurance_company_address")
    var insuranceCompanyAddress: SellerAddressModel? = null,
    @SerializedName("surveyor_detail")
    var surveyorDetail: SurveyorDetail? = null,
    @SerializedName("voice_url")
    var voiceUrl: String? = "",
    @SerializedName("orders_coupons")
    var ordersCoupons: OrderCoupons? = null,
    @SerializedName("header_badges_array")
    var header_badges_array: List<HeaderBadgesArray>? = null,
    @SerializedName("flat_discount")
    var flatDiscount: String? = "",
    @SerializedName("itemised_discount")
    var itemisedDiscount: String? = "",
    @SerializedName("total_discount")
    var totalDiscount: Double? = 0.0,
    @SerializedName("total_amount")
    var totalAmount: String? = "",
    @SerializedName("discounted_amount")
    var dicountedAmount: String? = "",
    @SerializedName("payment_status")
    var paymentStatus: String? = "",
    @SerializedName("transaction_amount")
    var transactionAmount: String? = "",
    @SerializedName("prepaid_payments")
    var prepaid_payments: Int? = 0,
    @SerializedName("collected_from")
    var collectedFrom: String? = "",
    @SerializedName("is_refunded")
    var is_refunded: Boolean = false,
    @SerializedName("refund_order_data")
    var refundorderData: RefundOrderData? = null,
    @SerializedName("audio_remarks_url")
    var audioRemarksUrl: String? = null,
    @SerializedName("is_prepaid")
    var isPrepaid: Int? = null
) : OrderLeadBaseModel(), Parcelable {

    /** 1 when the order was paid before service, as the lead list rows read it. */
    fun is_prepaid(): Int? = isPrepaid

    /**
     * The fleet the order belongs to, as the insurance details screen reads it.
     */
    val getFleetName: Fleet?
        get() = fleetlList

    /**
     * Row countdown of the order list: countDownTimer is set once the row has started its timer,
     * and a rebind stops that timer before it starts the next. Neither is sent nor parcelled.
     */
    @IgnoredOnParcel
    @Transient
    var countDownTimer: Boolean = false

    @IgnoredOnParcel
    @Transient
    var timer: CountDownTimer? = null

    /**
     * Insurance order details. insuranceOrderType "0" is non-cashless and "1" cashless;
     * orderPriority "1" is express.
     */
    @Parcelize
    data class SurveyorDetail(
        @SerializedName("insurance_order_type")
        var insuranceOrderType: String? = "",
        @SerializedName("order_priority")
        var orderPriority: String? = "",
        @SerializedName("claim_no")
        var claimNo: String? = "",
        @SerializedName("policy_no")
        var policyNo: String? = "",
        @SerializedName("policy_type")
        var policyType: String? = "",
        @SerializedName("damage_type")
        var damageType: String? = "",
        @SerializedName("parts_ordered_etd")
        var partsOrderedEtd: String? = "",
        @SerializedName("surveyor_name")
        var surveyorName: String? = "",
        @SerializedName("surveyor_email")
        var surveyorEmail: String? = "",
        @SerializedName("surveyor_phone")
        var surveyorPhone: String? = "",
        @SerializedName("broker_detail")
        var brokerDetail: InsuranceBroker? = null
    ) : Parcelable

    /**
     * The fleet an order belongs to. fleetType "0" is a B2B fleet and "1" a retail one.
     */
    @Parcelize
    data class Fleet(
        @SerializedName("id")
        var id: String? = "",
        @SerializedName("name")
        var name: String? = "",
        @SerializedName("fleet_type")
        var fleetType: String? = "",
        @SerializedName("fleet_deal_id")
        var fleetDealId: String? = ""
    ) : Parcelable

    /**
     * The refund of a cancelled paid order.
     */
    @Parcelize
    data class RefundOrderData(
        @SerializedName("amount")
        var amount: String? = "",
        @SerializedName("remark")
        var remark: String? = ""
    ) : Parcelable
}
