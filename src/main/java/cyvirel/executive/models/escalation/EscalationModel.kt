/*
 * Holds one escalated order as read from a JSON payload, with each Kotlin property tied to its
 * snake_case key by a Gson SerializedName annotation. The class carries order identifiers,
 * customer contact details, scheduling dates, money amounts and document paths, along with nested
 * objects for the address, car, CR, fleet, garage, insurance, coupon, status, user and escalation
 * records. Every property is a nullable var, so a missing key is read as null. Readers must
 * null-check each field, and the same instance can be edited after parsing. The order property is
 * a list that may itself be null, and its elements may also be null.
 */
package cyvirel.executive.models.escalation

import com.google.gson.annotations.SerializedName
import cyvirel.executive.models.createorder.CarObj
import cyvirel.executive.models.createorder.CrObj
import cyvirel.executive.models.createorder.EscalationObj
import cyvirel.executive.models.createorder.FleetObj
import cyvirel.executive.models.createorder.GarageObj
import cyvirel.executive.models.createorder.Order
import cyvirel.executive.models.createorder.OrderCouponMappingObj
import cyvirel.executive.models.createorder.StatusObj
import cyvirel.executive.models.createorder.UserObj
import cyvirel.executive.models.home.response.InsuranceCompany
import cyvirel.executive.models.lead.LeadInsuranceCompany
import cyvirel.executive.models.lead.UserAddress
import kotlinx.parcelize.Parcelize

/**
 * Parcelize generates the Parcelable code from the primary constructor's properties only, so any
 * state declared in the body of EscalationBaseModel is not written to the Parcel. Every nested
 * type, such as CarObj, UserAddress and the Order elements, must itself be Parcelable or the build
 * fails. Gson matches JSON keys by the SerializedName string and not by the Kotlin name. For
 * example, insuranceCompStringObj is filled from insurance_company_obj. A Kotlin property can
 * therefore be renamed without affecting parsing, but editing one of the key strings stops that
 * field from being filled.
 */
@Parcelize
data class EscalationModel(

		@SerializedName("address") var address: String?,
		@SerializedName("address_id") var addressId: String?,
		@SerializedName("address_obj") var addressObj: UserAddress?,
		@SerializedName("amount") var amount: Double?,
		@SerializedName("arrival_mode") var arrivalMode: String?,
		@SerializedName("bill_date") var billDate: String?,
		@SerializedName("bill_path") var billPath: String?,
		@SerializedName("car_id") var carId: String?,
		@SerializedName("car_obj") var carObj: CarObj?,
		@SerializedName("car_type_id") var carTypeId: String?,
		@SerializedName("channel") var channel: String?,
		@SerializedName("cluster_id") var clusterId: String?,
		@SerializedName("commission_type") var commissionType: String?,
		@SerializedName("cr_id") var crId: String?,
		@SerializedName("cr_obj") var crObj: CrObj?,
		@SerializedName("created_at") var createdAt: String?,
		@SerializedName("date_of_attachment") var dateOfAttachment: String?,
		@SerializedName("deal_id") var dealId: String?,
		@SerializedName("delivery_date") var deliveryDate: String?,
		@SerializedName("delivery_time") var deliveryTime: String?,
		@SerializedName("discount_amount") var discountAmount: Double?,
		@SerializedName("email") var email: String?,
		@SerializedName("escalation_obj") var escalationObj: EscalationObj?,
		@SerializedName("estimated_delivery") var estimatedDelivery: String?,
		@SerializedName("file_based_order") var fileBasedOrder: String?,
		@SerializedName("flat_discount") var flatDiscount: Double?,
		@SerializedName("fleet_id") var fleetId: String?,
		@SerializedName("fleet_obj") var fleetObj: FleetObj?,
		@SerializedName("garage_amount") var garageAmount: Double?,
		@SerializedName("garage_gst_status") var garageGstStatus: String?,
		@SerializedName("garage_id") var garageId: String?,
		@SerializedName("garage_obj") var garageObj: GarageObj?,
		@SerializedName("health_card_path") var healthCardPath: String?,
		@SerializedName("id") var id: String?,
		@SerializedName("initial_problem") var initialProblem: String?,
		@SerializedName("insurance_company_obj") var insuranceCompStringObj: InsuranceCompany?,
		@SerializedName("insurance_detail_obj") var insuranceDetailObj: LeadInsuranceCompany?,
		@SerializedName("insurance_order_of") var insuranceOrderOf: String?,
		@SerializedName("invoice_number") var invoiceNumber: String?,
		@SerializedName("is_subscription") var isSubscription: String?,
		@SerializedName("job_card_path") var jobCardPath: String?,
		@SerializedName("labour_cost") var labourCost: Double?,
		@SerializedName("lead_id") var leadId: String?,
		@SerializedName("location") var location: String?,
		@SerializedName("material_cost") var materialCost: Double?,
		@SerializedName("name") var name: String?,
		@SerializedName("order_coupon_mapping_obj") var orderCouponMappingObj: OrderCouponMappingObj?,
		@SerializedName("order_id") var orderId: String?,
		@SerializedName("order_of") var orderOf: String?,
		@SerializedName("order_type") var orderType: String?,
		@SerializedName("payment_id") var paymentId: String?,
		@SerializedName("payment_option") var paymentOption: String?,
		@SerializedName("payment_remark") var paymentRemark: String?,
		@SerializedName("payment_status") var paymentStatus: String?,
		@SerializedName("phone") var phone: String?,
		@SerializedName("pick_date") var pickDate: String?,
		@SerializedName("promo_code_id") var promoCodeId: String?,
		@SerializedName("rating") var rating: String?,
		@SerializedName("remark") var remark: String?,
		@SerializedName("service_code") var serviceCode: String?,
		@SerializedName("status_id") var statusId: String?,
		@SerializedName("status_obj") var statusObj: StatusObj?,
		@SerializedName("tax_amount") var taxAmount: Double?,
		@SerializedName("time_slot") var timeSlot: String?,
		@SerializedName("updated_at") var updatedAt: String?,
		@SerializedName("user_id") var userId: String?,
		@SerializedName("user_obj") var userObj: UserObj?,
		@SerializedName("version") var version: String?,
		@SerializedName("order") var order: List<Order?>?

): EscalationBaseModel()
