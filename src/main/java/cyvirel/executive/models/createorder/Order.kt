/*
 * Carries one order record between its JSON form and Android's Parcel format, so it can be read
 * from an API response and handed between app components. Gson fills the properties by the names
 * in the SerializedName annotations. writeToParcel writes every property in constructor order, and
 * CREATOR.createFromParcel reads them back in the same order, then calls the constructor by
 * position. Nullable numbers, the boolean and nested objects each get an int presence flag in
 * front of them, while strings are written bare. Adding or reordering a property means changing
 * the constructor, createFromParcel and writeToParcel at the same position, or every later read
 * shifts.
 */
package cyvirel.executive.models.createorder

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import cyvirel.executive.models.lead.UserAddress
import cyvirel.executive.models.orders.response.OrderLeadBaseModel

/**
 * Every parameter has a default, so Kotlin also emits a no-argument constructor; Gson can use it,
 * and a key missing from the JSON then keeps the default listed here. Only orderStatus is
 * non-nullable. As a data class, equals, hashCode and copy cover all the constructor properties,
 * including the two mutable var flags.
 */
data class Order(


        @SerializedName("address") val address: String?="",
        @SerializedName("address_obj") val addressObj: UserAddress?=null,
        @SerializedName("amount") val amount: Double?=0.0,
        @SerializedName("arrival_mode") val arrivalMode: Int?=0,
        @SerializedName("bill_path") val billPath: String?="",
        @SerializedName("car_obj") val carObj: CarObj?=null,
        @SerializedName("car_type_id") val carTypeId: String?="",
        @SerializedName("channel") val channel: String?="",
        @SerializedName("cluster_id") val clusterId: String?="",
        @SerializedName("commission_type") val commissionType: Int?=0,
        @SerializedName("cr_obj") val crObj: CrObj?=null,
        @SerializedName("created_at") val createdAt: String?="",
        @SerializedName("date_of_attachment") val dateOfAttachment: String?="",
        @SerializedName("deal_id") val dealId: Int? = 0,
        @SerializedName("delivery_date") val deliveryDate: String?="",
        @SerializedName("delivery_time") val deliveryTime: String?="",
        @SerializedName("discount_amount") val discountAmount: Double?= 0.0,
        @SerializedName("email") val email: String?="",
        @SerializedName("escalation_obj") val escalationObj: EscalationObj?=null,
        @SerializedName("estimated_delivery") val estimatedDelivery: String?="",
        @SerializedName("file_based_order") val fileBasedOrder: String?="",
        @SerializedName("flat_discount") val flatDiscount: Double?=0.0,
        @SerializedName("fleet_id") val fleetId: Int?=0,
        @SerializedName("fleet_obj") val fleetObj: FleetObj?=null,
        @SerializedName("garage_amount") val garageAmount: Double?= 0.0,
        @SerializedName("garage_gst_status") val garageGstStatus: Int? = 0,
        @SerializedName("garage_id") val garageId: Int? = 0,
        @SerializedName("garage_obj") val garageObj: GarageObj?=null,
        @SerializedName("health_card_path") val healthCardPath: String?="",
        @SerializedName("id") val id: Long? = 0,
        @SerializedName("initial_problem") val initialProblem: String?="",
        @SerializedName("insurance_company_obj") val insuranceCompanyObj: String?="",
        @SerializedName("insurance_detail_obj") val insuranceDetailObj: String?="",
        @SerializedName("insurance_order_of") val insuranceOrderOf: String?="",
        @SerializedName("is_subscription") val isSubscription: Int?=0,
        @SerializedName("job_card_path") val jobCardPath: String?="",
        @SerializedName("labour_cost") val labourCost: Double?= 0.0,
        @SerializedName("lead_id") val leadId: String?="",
        @SerializedName("location") val location: String? = "",
        @SerializedName("material_cost") val materialCost: Double?= 0.0,
        @SerializedName("name") val name: String?="",
        @SerializedName("order_coupon_mapping_obj") val orderCouponMappingObj: OrderCouponMappingObj?=null,
        @SerializedName("order_id") val orderId: String?="",
        @SerializedName("order_of") val orderOf: String?="",
        @SerializedName("order_type") val orderType: Int? = 0,
        @SerializedName("payment_id") val paymentId: Int? = 0,
        @SerializedName("payment_option") val paymentOption: String?="",
        @SerializedName("payment_remark") val paymentRemark: String?="",
        @SerializedName("payment_status") val paymentStatus: String?="",
        @SerializedName("phone") val phone: String?="",
        @SerializedName("pick_date") val pickDate: String?="",
        @SerializedName("promo_code_id") val promoCodeId: String?="",
        @SerializedName("rating") val rating: Int? = 0,
        @SerializedName("remark") val remark: String?="",
        @SerializedName("service_code") val serviceCode: String?="",
        @SerializedName("status_id") val statusId: Int? = 0,
        @SerializedName("status_obj") val statusObj: StatusObj?=null,
        @SerializedName("tax_amount") val taxAmount: Double?= 0.0,
        @SerializedName("time_slot") val timeSlot: String?="",
        @SerializedName("updated_at") val updatedAt: String?="",
        @SerializedName("user_id") val userId: String? = "",
        @SerializedName("user_obj") val userObj: UserObj?=null,
        @SerializedName("version") val version: Int? = 0,
        @SerializedName("send_estimate_enabled") var sendEstimateEnabled: Int? = 0,
        @SerializedName("estimate_approved") var estimate_approved: Int? = 0,
        @SerializedName("order_status") val orderStatus: Int = 0,
        @SerializedName("rejected_warranty_order") val rejected_warranty_order: Boolean? = false
) : OrderLeadBaseModel(),Parcelable {


        // The Android framework looks for a static CREATOR field on a Parcelable class, and
        // JvmField exposes this companion property as that static field, not behind a getter.
        companion object {
                @JvmField
                val CREATOR: Parcelable.Creator<Order> = object : Parcelable.Creator<Order> {
                        // Consumes the parcel strictly in the order writeToParcel produced it, one
                        // local per property, and builds the Order only after every value has been
                        // read. A read that takes the wrong type or count misaligns every value
                        // after it, without any error raised here.
                        override fun createFromParcel(parcel: Parcel): Order {

                                // Strings need no flag: Parcel.writeString accepts null and
                                // readString returns it, so null and empty strings both survive
                                // the round trip unchanged.
                                val address = parcel.readString()
                                // The leading int is the presence flag. Zero means null and
                                // nothing else follows. Any other value means the nested object's
                                // own fields come next in the same parcel and are read here at the
                                // current position.
                                val addressObj: UserAddress? = if (parcel.readInt() == 0) null else UserAddress.createFromParcel(parcel)
                                // For example, amount 120.5 was written as int 1 then double
                                // 120.5, so readInt gives 1 and readDouble gives 120.5. A null
                                // amount was written as int 0 alone, so no double is read. A
                                // restored null stays null and does not fall back to the
                                // constructor default of 0.0.
                                val amount = if (parcel.readInt() == 0) null else parcel.readDouble()
                                val arrivalMode = if (parcel.readInt() == 0) null else parcel.readInt()
                                val billPath = parcel.readString()
                                val carObj = if (parcel.readInt() == 0) null else CarObj.createFromParcel(parcel)
                                val carTypeId = parcel.readString()
                                val channel = parcel.readString()
                                val clusterId = parcel.readString()
                                val commissionType = if (parcel.readInt() == 0) null else parcel.readInt()
                                val crObj = if (parcel.readInt() == 0) null else CrObj.createFromParcel(parcel)
                                val createdAt = parcel.readString()
                                val dateOfAttachment = parcel.readString()
                                val dealId = if (parcel.readInt() == 0) null else parcel.readInt()
                                val deliveryDate = parcel.readString()
                                val deliveryTime = parcel.readString()
                                val discountAmount = if (parcel.readInt() == 0) null else parcel.readDouble()
                                val email = parcel.readString()
                                // The escalation object sits between email and estimatedDelivery
                                // in the stream, matching its position in writeToParcel. It is
                                // passed to the constructor under this local name.
                                val escaltion = if (parcel.readInt() == 0) null else EscalationObj.createFromParcel(parcel)
                                val estimatedDelivery = parcel.readString()
                                val fileBasedOrder = parcel.readString()
                                val flatDiscount = if (parcel.readInt() == 0) null else parcel.readDouble()
                                val fleetId = if (parcel.readInt() == 0) null else parcel.readInt()
                                val fleet = if (parcel.readInt() == 0) null else FleetObj.createFromParcel(parcel)
                                val garageAmount = if (parcel.readInt() == 0) null else parcel.readDouble()
                                val garageGstStatus = if (parcel.readInt() == 0) null else parcel.readInt()
                                val garageId = if (parcel.readInt() == 0) null else parcel.readInt()
                                val garage =if (parcel.readInt() == 0) null else GarageObj.createFromParcel(parcel)
                                val helathCardPath = parcel.readString()
                                // The id is a Long, so it is read with readLong to match
                                // writeLong. Reading it with readInt would consume the wrong
                                // number of bytes and shift every later field.
                                val id = if (parcel.readInt() == 0) null else parcel.readLong()
                                val initialProblem = parcel.readString()
                                // insuranceCompanyObj is typed as a String, so it travels as a
                                // plain string like the other text fields and is read with
                                // readString, not as a nested object.
                                val insurance = parcel.readString()
                                val insuranceDetailObj = parcel.readString()
                                val insuranceOrderOf = parcel.readString()
                                val isSubscription = if (parcel.readInt() == 0) null else parcel.readInt()
                                val jobCardPath = parcel.readString()
                                val labourCost = if (parcel.readInt() == 0) null else parcel.readDouble()
                                val leadId = parcel.readString()
                                val location = parcel.readString()
                                val materialCost = if (parcel.readInt() == 0) null else parcel.readDouble()
                                val name = parcel.readString()
                                val orderCouponMappingObj = if (parcel.readInt() == 0) null else OrderCouponMappingObj.createFromParcel(parcel)
                                val orderId = parcel.readString()
                                val orderOf = parcel.readString()
                                val orderType = if (parcel.readInt() == 0) null else parcel.readInt()
                                val paymentId = if (parcel.readInt() == 0) null else parcel.readInt()
                                val paymentOption = parcel.readString()
                                val paymentRemark = parcel.readString()
                                val paymentStatus = parcel.readString()
                                val phone = parcel.readString()
                                val pickDate = parcel.readString()
                                val promoCodeId = parcel.readString()
                                val rating = if (parcel.readInt() == 0) null else parcel.readInt()
                                val remark = parcel.readString()
                                val serviceCode = parcel.readString()
                                val statusId = if (parcel.readInt() == 0) null else parcel.readInt()
                                val statusObj = if (parcel.readInt() == 0) null else StatusObj.createFromParcel(parcel)
                                val taxAmount = if (parcel.readInt() == 0) null else parcel.readDouble()
                                val timeSlot = parcel.readString()
                                val updatedAt = parcel.readString()
                                val userId = parcel.readString()
                                val userObj = if (parcel.readInt() == 0) null else UserObj.createFromParcel(parcel)
                                val version = if (parcel.readInt() == 0) null else parcel.readInt()
                                // sendEstimateEnabled and estimate_approved are mutable, so the
                                // stream holds whatever values they had when writeToParcel ran,
                                // not the values parsed from JSON.
                                val sendEstimateEnabled = if (parcel.readInt() == 0) null else parcel.readInt()
                                val estimatedApproved = if (parcel.readInt() == 0) null else parcel.readInt()
                                // orderStatus is a non-null Int and is written with no presence
                                // flag, so exactly one int is read here, with no null check.
                                val orderSataus = parcel.readInt()
                                // The boolean has a flag and then a 0 or 1 int. True is written as
                                // 1,1 and comes back true. False is written as 1,0 and comes back
                                // false. Null is written as 0 alone and comes back null. Any
                                // nonzero second int reads as true.
                                val warranty = if (parcel.readInt() == 0) null else parcel.readInt() != 0

                                // The arguments are positional and must follow the constructor's
                                // parameter order exactly. Two neighbouring values of the same
                                // type, such as two Strings or two Ints, could be swapped without
                                // a compile error.
                                return Order(
                                        address, addressObj, amount, arrivalMode, billPath, carObj, carTypeId, channel, clusterId, commissionType, crObj, createdAt, dateOfAttachment,
                                        dealId, deliveryDate, deliveryTime, discountAmount, email, escaltion, estimatedDelivery, fileBasedOrder, flatDiscount, fleetId, fleet, garageAmount,
                                        garageGstStatus, garageId, garage, helathCardPath, id, initialProblem, insurance, insuranceDetailObj, insuranceOrderOf, isSubscription, jobCardPath,
                                        labourCost, leadId, location, materialCost, name,orderCouponMappingObj, orderId, orderOf, orderType, paymentId, paymentOption, paymentRemark,
                                        paymentStatus, phone, pickDate, promoCodeId, rating, remark, serviceCode, statusId, statusObj, taxAmount, timeSlot, updatedAt, userId,
                                        userObj, version,  sendEstimateEnabled, estimatedApproved,orderSataus,warranty)
                        }

                        // Parcel calls this when it reads a typed array of Orders. It returns a
                        // null-filled array of the requested size, which the caller then fills.
                        override fun newArray(size: Int): Array<Order?> {
                                return arrayOfNulls(size)
                        }


                }
        }

        // Writes each property in constructor order, with the same encoding that createFromParcel
        // expects. Strings are written directly. Nullable numbers, the boolean and nested objects
        // get an int 1 before their value, or a lone int 0 when null. The flags argument is passed
        // unchanged to each nested object's writeToParcel.
        override fun writeToParcel(parcel: Parcel, flags: Int) {

                // A null address is written by Parcel.writeString as a null marker, so no separate
                // presence flag is needed here.
                parcel.writeString(address)

                // The 0 or 1 flag lets createFromParcel decide whether to call
                // UserAddress.createFromParcel. Without it, the reader could not tell an absent
                // object from the start of the next field.
                if (addressObj == null) {
                        parcel.writeInt(0)
                } else {
                        parcel.writeInt(1)
                        // The nested object writes its own fields inline into this same parcel, so
                        // its writeToParcel and its createFromParcel must agree, or every Order
                        // field after it is misread.
                        addressObj!!.writeToParcel(parcel, flags)
                }
                if (amount == null) {
                        parcel.writeInt(0)
                } else {
                        parcel.writeInt(1)
                        // The double is written only after the flag 1, so the reader takes
                        // readDouble only when it has seen a nonzero flag.
                        parcel.writeDouble(amount!!)
                }
                if (arrivalMode == null) {
                        parcel.writeInt(0)
                } else {
                        parcel.writeInt(1)
                        parcel.writeInt(arrivalMode!!)
                }

                parcel.writeString(billPath)

                // Same pattern as addressObj: flag first, then the car object's own fields inline.
                if (carObj == null) {
                        parcel.writeInt(0)
                } else {
                        parcel.writeInt(1)
                        carObj!!.writeToParcel(parcel, flags)
                }

                parcel.writeString(carTypeId)
                parcel.writeString(channel)
                parcel.writeString(clusterId)

                if (commissionType == null) {
                        parcel.writeInt(0)
                } else {
                        parcel.writeInt(1)
                        parcel.writeInt(commissionType!!)
                }

                if (crObj == null) {
                        parcel.writeInt(0)
                } else {
                        parcel.writeInt(1)
                        crObj!!.writeToParcel(parcel, flags)
                }

                parcel.writeString(createdAt)
                parcel.writeString(dateOfAttachment)

                if (dealId == null) {
                        parcel.writeInt(0)
                } else {
                        parcel.writeInt(1)
                        parcel.writeInt(dealId!!)
                }

                parcel.writeString(deliveryDate)
                parcel.writeString(deliveryTime)

                if (discountAmount == null) {
                        parcel.writeInt(0)
                } else {
                        parcel.writeInt(1)
                        parcel.writeDouble(discountAmount!!)
                }

                parcel.writeString(email)

                // escalationObj is written between email and estimatedDelivery. This position must
                // match the read of the escalation local in createFromParcel.
                if (escalationObj == null) {
                        parcel.writeInt(0)
                } else {
                        parcel.writeInt(1)
                        escalationObj!!.writeToParcel(parcel, flags)
                }

                parcel.writeString(estimatedDelivery)
                parcel.writeString(fileBasedOrder)

                if (flatDiscount == null) {
                        parcel.writeInt(0)
                } else {
                        parcel.writeInt(1)
                        parcel.writeDouble(flatDiscount!!)
                }

                if (fleetId == null) {
                        parcel.writeInt(0)
                } else {
                        parcel.writeInt(1)
                        parcel.writeInt(fleetId!!)
                }

                if (fleetObj == null) {
                        parcel.writeInt(0)
                } else {
                        parcel.writeInt(1)
                        fleetObj!!.writeToParcel(parcel, flags)
                }

                if (garageAmount == null) {
                        parcel.writeInt(0)
                } else {
                        parcel.writeInt(1)
                        parcel.writeDouble(garageAmount!!)
                }

                if (garageGstStatus == null) {
                        parcel.writeInt(0)
                } else {
                        parcel.writeInt(1)
                        parcel.writeInt(garageGstStatus!!)
                }

                if (garageId == null) {
                        parcel.writeInt(0)
                } else {
                        parcel.writeInt(1)
                        parcel.writeInt(garageId!!)
                }

                if (garageObj == null) {
                        parcel.writeInt(0)
                } else {
                        parcel.writeInt(1)
                        garageObj!!.writeToParcel(parcel, flags)
                }

                // The health card path is written right after garageObj's fields and right before
                // the id flag, the same order the reader uses.
                parcel.writeString(healthCardPath)

                // id is a Long. A present id takes the int flag plus an 8-byte long, to match
                // readLong on the other side.
                if (id == null) {
                        parcel.writeInt(0)
                } else {
                        parcel.writeInt(1)
                        parcel.writeLong(id!!)
                }

                parcel.writeString(initialProblem)
                // Written as a string because the property is a String, matching readString in
                // createFromParcel.
                parcel.writeString(insuranceCompanyObj)
                parcel.writeString(insuranceDetailObj)
                parcel.writeString(insuranceOrderOf)

                if (isSubscription == null) {
                        parcel.writeInt(0)
                } else {
                        parcel.writeInt(1)
                        parcel.writeInt(isSubscription!!)
                }

                parcel.writeString(jobCardPath)

                if (labourCost == null) {
                        parcel.writeInt(0)
                } else {
                        parcel.writeInt(1)
                        parcel.writeDouble(labourCost!!)
                }

                parcel.writeString(leadId)
                parcel.writeString(location)

                if (materialCost == null) {
                        parcel.writeInt(0)
                } else {
                        parcel.writeInt(1)
                        parcel.writeDouble(materialCost!!)
                }

                parcel.writeString(name)

                // The coupon mapping object follows the same flag-then-inline-fields pattern as
                // the other nested objects.
                if (orderCouponMappingObj == null) {
                        parcel.writeInt(0)
                } else {
                        parcel.writeInt(1)
                        orderCouponMappingObj!!.writeToParcel(parcel, flags)
                }
                parcel.writeString(orderId)
                parcel.writeString(orderOf)

                if (orderType == null) {
                        parcel.writeInt(0)
                } else {
                        parcel.writeInt(1)
                        parcel.writeInt(orderType!!)
                }

                if (paymentId == null) {
                        parcel.writeInt(0)
                } else {
                        parcel.writeInt(1)
                        parcel.writeInt(paymentId!!)
                }

                parcel.writeString(paymentOption)
                parcel.writeString(paymentRemark)
                parcel.writeString(paymentStatus)
                parcel.writeString(phone)
                parcel.writeString(pickDate)
                parcel.writeString(promoCodeId)

                if (rating == null) {
                        parcel.writeInt(0)
                } else {
                        parcel.writeInt(1)
                        parcel.writeInt(rating!!)
                }

                parcel.writeString(remark)
                parcel.writeString(serviceCode)

                if (statusId == null) {
                        parcel.writeInt(0)
                } else {
                        parcel.writeInt(1)
                        parcel.writeInt(statusId!!)
                }

                if (statusObj == null) {
                        parcel.writeInt(0)
                } else {
                        parcel.writeInt(1)
                        statusObj!!.writeToParcel(parcel, flags)
                }

                if (taxAmount == null) {
                        parcel.writeInt(0)
                } else {
                        parcel.writeInt(1)
                        parcel.writeDouble(taxAmount!!)
                }

                parcel.writeString(timeSlot)
                parcel.writeString(updatedAt)
                parcel.writeString(userId)

                if (userObj == null) {
                        parcel.writeInt(0)
                } else {
                        parcel.writeInt(1)
                        userObj!!.writeToParcel(parcel, flags)
                }

                if (version == null) {
                        parcel.writeInt(0)
                } else {
                        parcel.writeInt(1)
                        parcel.writeInt(version!!)
                }


                // Both mutable flags are read at the time of writing, so any change made after
                // parsing is what ends up in the parcel.
                if (sendEstimateEnabled == null) {
                        parcel.writeInt(0)
                } else {
                        parcel.writeInt(1)
                        parcel.writeInt(sendEstimateEnabled!!)
                }


                if (estimate_approved == null) {
                        parcel.writeInt(0)
                } else {
                        parcel.writeInt(1)
                        parcel.writeInt(estimate_approved!!)
                }
                // No presence flag: orderStatus cannot be null, and the reader takes exactly one
                // int here.
                parcel.writeInt(orderStatus)

                // Last value in the stream. The flag separates null from false, so all three
                // states survive. True is 1 then 1, false is 1 then 0, null is a single 0.
                if (rejected_warranty_order == null) {
                        parcel.writeInt(0)
                } else {
                        parcel.writeInt(1)
                        // Parcel has no plain boolean writer used here, so the value is stored as
                        // an int, 1 for true and 0 for false, which createFromParcel turns back
                        // with a nonzero test.
                        parcel.writeInt(if (rejected_warranty_order!!) 1 else 0)
                }

        }
}
