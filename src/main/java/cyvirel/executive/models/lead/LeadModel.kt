/*
 * Holds a lead as Gson maps it from the lead endpoints, with nested customer, car, status, garage,
 * insurance and order objects. The Parcelize plugin generates its Parcelable code from the
 * constructor properties. Every constructor parameter has a default, so Kotlin also generates a
 * no-argument constructor and a lead can be built from partial JSON or filled in field by field.
 * The two body properties marked IgnoredOnParcel are screen state only: they are left out of the
 * parcel and are false on an object read back from one. followUpTime and followUpTimee read the
 * different keys followup_time and follow_up_time.
 */
package cyvirel.executive.models.lead

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import cyvirel.executive.models.home.response.GarageDetails
import cyvirel.executive.models.home.response.InsuranceCompany
import cyvirel.executive.models.home.response.InsuranceCompanyAddress
import cyvirel.executive.models.orders.response.OrderLeadBaseModel
import cyvirel.executive.models.orders.response.OrderModel
import kotlinx.parcelize.IgnoredOnParcel
import kotlinx.parcelize.Parcelize

/**
 * A lead as the lead endpoints return it, for the lead lists, the lead detail and the order wizard.
 * The pick-up fields (date, time, gmvValue, leadTypePickupWalkin, garageId, locationId) are also
 * filled locally by the pick-up dialog before it sends them.
 */
@Parcelize
data class LeadModel(
    @SerializedName("id")
    var id: Long? = 0,
    @SerializedName("lead_id")
    var leadId: String = "",
    @SerializedName("code")
    var code: String? = "",
    @SerializedName("lead_code")
    var leadCode: String? = "",
    @SerializedName("name")
    var name: String? = "",
    @SerializedName("mobile")
    var mobile: String? = null,
    @SerializedName("alternate_mobile")
    var alternateMobile: String? = "",
    @SerializedName("email")
    var email: String? = "",
    @SerializedName("order_id")
    var orderId: String? = "",
    @SerializedName("second_last_order_id")
    var second_last_order_id: String? = null,
    @SerializedName("order")
    var order: OrderModel? = null,
    @SerializedName("lead_type")
    var leadType: String? = "",
    @SerializedName("lead_quality")
    var leadQuality: String? = "",
    @SerializedName("lead_text")
    var leadText: String? = "",
    @SerializedName("bucket_key")
    var bucket_key: Int = 0,
    @SerializedName("is_only_miles")
    var isOnlyMiles: Boolean = false,
    @SerializedName("arrival_mode")
    var arrivalMode: String? = "",
    @SerializedName("car_type_id")
    var carTypeId: Long? = null,
    @SerializedName("car_type")
    var carType: CarType? = null,
    @SerializedName("car_variant")
    var carVariant: String? = "",
    @SerializedName("car")
    var car: Car? = null,
    @SerializedName("registration_no")
    var registrationNo: String? = "",
    @SerializedName("odometer_reading")
    var odometerReading: String? = "",
    @SerializedName("initial_problem")
    var initialProblem: String? = "",
    @SerializedName("order_escation_remarks")
    var orderEscationRemarks: String? = "",
    @SerializedName("cc_escalation_remark")
    var ccEscalationRemark: String? = "",
    @SerializedName("customer_remarks_text")
    var customerRemarksText: String? = "",
    @SerializedName("address")
    var address: String? = "",
    @SerializedName("location")
    var location: String? = "",
    @SerializedName("location_id")
    var locationId: Int? = null,
    @SerializedName("drop_location")
    var dropLocation: String? = "",
    @SerializedName("latitude")
    var latitude: String? = "",
    @SerializedName("longitude")
    var longitude: String? = "",
    @SerializedName("assign_to")
    var assignTo: AssignTo? = null,
    @SerializedName("assign_to_call")
    var assignToCall: AssignToCall? = null,
    @SerializedName("created_by")
    var createdBy: CreatedBy? = null,
    @SerializedName("source_id")
    var sourceId: Int? = null,
    @SerializedName("source")
    var source: Source? = null,
    @SerializedName("status_id")
    var statusId: Int? = null,
    @SerializedName("status")
    var status: Status? = null,
    @SerializedName("garage_id")
    var garageId: Long? = null,
    @SerializedName("garage_details")
    var garageDetails: GarageDetails? = null,
    @SerializedName("insurance_company")
    var insuranceCompany: InsuranceCompany? = null,
    @SerializedName("insurance_address")
    var insuranceAddress: InsuranceCompanyAddress? = null,
    @SerializedName("preferred_data")
    var preferredData: PreferredData? = null,
    @SerializedName("follow_up_value")
    var followUpValue: String? = null,
    @SerializedName("follow_up_date")
    var followUpDate: String? = null,
    @SerializedName("followup_time")
    var followUpTime: String? = null,
    @SerializedName("follow_up_time")
    var followUpTimee: String? = null,
    @SerializedName("pick_up_date")
    var pickUpDate: String? = "",
    @SerializedName("pick_up_time")
    var pickUpTime: String? = "",
    @SerializedName("pickup_timer")
    var pickupTimer: Int? = null,
    @SerializedName("date")
    var date: String? = "",
    @SerializedName("time")
    var time: String? = "",
    @SerializedName("gmv_value")
    var gmvValue: String? = "",
    @SerializedName("lead_type_pickup_walkin")
    var leadTypePickupWalkin: String? = "",
    @SerializedName("remark")
    var remark: String? = "",
    @SerializedName("amount")
    var amount: String? = "",
    @SerializedName("sos_type")
    var sosType: String? = "",
    @SerializedName("otp")
    var otp: String? = "",
    @SerializedName("otp_show")
    var otpShow: Int? = 0,
    @SerializedName("repeat_customer")
    var repeatCustomer: Int = 0,
    @SerializedName("is_fresh_lead")
    var isFreshLead: Int? = 0,
    @SerializedName("is_prepaid")
    var isPrepaid: Int? = 0,
    @SerializedName("lead_payment_status")
    var lead_payment_status: Int? = null,
    @SerializedName("accepted_by_cr")
    var accepted_by_cr: String? = null,
    @SerializedName("color_hash_code")
    var colorHashCode: String? = null,
    @SerializedName("obd_text")
    var obdText: String? = "",
    @SerializedName("amc_text")
    var amcText: String? = "",
    @SerializedName("warranty_added_text")
    var warranty_added_text: String? = "",
    @SerializedName("created_at")
    var createdAt: String? = "",
    @SerializedName("updated_at")
    var updatedAt: String? = ""
) : OrderLeadBaseModel(), Parcelable {

    /**
     * Set once the row shows its "fresh" tag, so the repeat-customer tag is not shown beside it.
     */
    @IgnoredOnParcel
    var isFreshTagRepeat: Boolean = false

    /**
     * Row countdown of the lead list: set once the row has started its pick-up countdown. Each
     * bind cancels the row's earlier timer and starts a new one. Not sent nor parcelled.
     */
    @IgnoredOnParcel
    var countDownTimer: Boolean = false

    // Only the value 1 counts as fresh, so 0, null or any other number gives false; for example,
    // isFreshLead 2 gives false. Being a function rather than a property, it adds no field for
    // Gson or the parcel to handle.
    fun is_fresh_lead(): Boolean = isFreshLead == 1

    // Turns a missing prepaid flag into 0, so callers get a plain Int: null gives 0 and 1 gives 1.
    // The name differs from the isPrepaid property only by the capital P. The property is Int? and
    // this function is Int, so a call site must pick the right one.
    fun isPrePaid(): Int = isPrepaid ?: 0
}
