/*
 * Holds one lead record that Gson fills from JSON keys named in each SerializedName and that
 * Android can pass between components as a Parcelable. writeToParcel flattens the properties one
 * after another in declaration order, and the Parcel constructor reads them back in exactly that
 * order, so the two sequences must stay in step. Every nullable non-String value (the nested
 * objects, discountedAmt and id) is preceded by an int flag, 0 for null and 1 for present. Strings
 * are written directly, because Parcel's writeString and readString carry null themselves. CREATOR
 * is the hook Android calls to rebuild instances.
 */
package cyvirel.executive.models.createorder

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import cyvirel.executive.models.lead.AssignTo
import cyvirel.executive.models.lead.AssignToCall
import cyvirel.executive.models.orders.response.OrderLeadBaseModel

/**
 * The order of these properties is also the positional order the Parcel constructor passes values
 * in, so inserting or moving one shifts every later argument. statusObj has no default, so Kotlin
 * callers must pass it even when it is null.
 */
data class Lead(
    @SerializedName("address")
    val address: String? = "",
    @SerializedName("address_id")
    val addressId: String? = "",
    @SerializedName("amount")
    val amount: String? = "",
    @SerializedName("arrival_mode")
    val arrivalMode: String? = "",
    @SerializedName("assign_obj")
    val assignObj: AssignTo? = null,
    @SerializedName("assign_to_call_obj")
    val assignToCallObj: AssignToCall? = null,
    @SerializedName("booklet_no")
    val bookletNo: String? = "",
    @SerializedName("car_type_obj")
    val carTypeObj: CarTypeObj? = null,
    @SerializedName("car_variant")
    val carVariant: String? = "",
    @SerializedName("code")
    val code: String? = "",
    @SerializedName("coupon_id")
    val couponId: String? = "",
    @SerializedName("coupon_obj")
    val couponObj: String? = "",
    @SerializedName("created_at")
    val createdAt: String? = "",
    @SerializedName("cust_id")
    val custId: String? = "",
    @SerializedName("discounted_amt")
    val discountedAmt: Double? = 0.0,
    @SerializedName("drop_address")
    val dropAddress: String? = "",
    @SerializedName("drop_location")
    val dropLocation: String? = "",
    @SerializedName("drop_location_id")
    val dropLocationId: String? = "",
    @SerializedName("email")
    val email: String? = "",
    @SerializedName("garage_obj")
    val garageObj: GarageObj? = null,
    @SerializedName("id")
    val id: Long? = 0,
    @SerializedName("insurance_order_of")
    val insuranceOrderOf: String? = "",
    @SerializedName("latitude")
    val latitude: String? = "",
    @SerializedName("lead_id")
    val leadId: String? = "",
    @SerializedName("lead_insurance_mapping_obj")
    val leadInsuranceMappingObj: String? = "",
    @SerializedName("lead_type")
    val leadType: String? = "",
    @SerializedName("location")
    val location: String? = "",
    @SerializedName("longitude")
    val longitude: String? = "",
    @SerializedName("mobile")
    val mobile: String? = "",
    @SerializedName("name")
    val name: String? = "",
    @SerializedName("odometer_reading")
    val odometerReading: String? = "",
    @SerializedName("order")
    val order: String? = "",
    @SerializedName("pick_up_date")
    val pickUpDate: String? = "",
    @SerializedName("pick_up_time")
    val pickUpTime: String? = "",
    @SerializedName("registration_no")
    val registrationNo: String? = "",
    @SerializedName("remark")
    val remark: String? = "",
    @SerializedName("send_to_customer")
    val sendToCustomer: String? = "",
    @SerializedName("source_obj")
    val sourceObj: SourceObj? = null,
    @SerializedName("status_obj")
    val statusObj: StatusObj?,
    @SerializedName("updated_at")
    val updatedAt: String? = "",
    @SerializedName("utm_source")
    val utmSource: String? = ""
) : OrderLeadBaseModel(), Parcelable {
    // Reads fields in the same order writeToParcel wrote them, each read advancing one shared
    // cursor. A nested CREATOR.createFromParcel consumes its object's own fields from that same
    // cursor before the next readString runs. Example: a flag of 1 followed by the double 12.5
    // gives discountedAmt = 12.5. A flag of 0 gives null and reads no double, so the next read is
    // dropAddress's string.
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt().takeIf { it != 0 }?.let { AssignTo.CREATOR.createFromParcel(parcel) },
        parcel.readInt().takeIf { it != 0 }?.let { AssignToCall.CREATOR.createFromParcel(parcel) },
        parcel.readString(),
        parcel.readInt().takeIf { it != 0 }?.let { CarTypeObj.CREATOR.createFromParcel(parcel) },
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt().takeIf { it != 0 }?.let { parcel.readDouble() },
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt().takeIf { it != 0 }?.let { GarageObj.CREATOR.createFromParcel(parcel) },
        parcel.readInt().takeIf { it != 0 }?.let { parcel.readLong() },
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt().takeIf { it != 0 }?.let { SourceObj.CREATOR.createFromParcel(parcel) },
        parcel.readInt().takeIf { it != 0 }?.let { StatusObj.CREATOR.createFromParcel(parcel) },
        parcel.readString(),
        parcel.readString()
    )

    companion object {
        // Android looks up a static field named CREATOR on Parcelable classes. @JvmField exposes
        // it as a real static field instead of a getter on the companion object.
        @JvmField
        val CREATOR = object : Parcelable.Creator<Lead> {
            override fun createFromParcel(parcel: Parcel): Lead {
                return Lead(
                    parcel
                )
            }

            // Gives Parcelable arrays a correctly typed, null-filled array of the requested length
            // for the framework to populate.
            override fun newArray(size: Int): Array<Lead?> {
                return arrayOfNulls(size)
            }
        }
    }

    // Every branch here has a matching read in the Parcel constructor. Adding, removing or
    // reordering a write without changing the constructor makes all later fields decode from the
    // wrong bytes.
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(address)
        parcel.writeString(addressId)
        parcel.writeString(amount)
        parcel.writeString(arrivalMode)

        // The flag tells the reader whether an AssignTo body follows. Without it, a null would
        // leave nothing to write, and the reader could not tell absence from data.
        if (assignObj == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            assignObj.writeToParcel(parcel, flags)
        }

        if (assignToCallObj == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            assignToCallObj.writeToParcel(parcel, flags)
        }
        parcel.writeString(bookletNo)

        // The same presence flag is used here, and the CarTypeObj body is written inline by its
        // own writeToParcel.
        if (carTypeObj == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            carTypeObj.writeToParcel(parcel, flags)
        }
        parcel.writeString(carVariant)
        parcel.writeString(code)
        parcel.writeString(couponId)
        parcel.writeString(couponObj)
        parcel.writeString(createdAt)
        parcel.writeString(custId)

        // writeDouble takes a primitive, so null must be encoded through the flag. After the null
        // check, Kotlin smart-casts discountedAmt to Double.
        if (discountedAmt == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeDouble(discountedAmt)
        }

        parcel.writeString(dropAddress)
        parcel.writeString(dropLocation)
        parcel.writeString(dropLocationId)
        parcel.writeString(email)

        if (garageObj == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            garageObj.writeToParcel(parcel, flags)
        }

        // id is also nullable and needs the same flag, so a present 0L is written as flag 1 then 0
        // and stays distinct from null.
        if (id == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeLong(id)
        }


        parcel.writeString(insuranceOrderOf)
        parcel.writeString(latitude)
        parcel.writeString(leadId)
        parcel.writeString(leadInsuranceMappingObj)
        parcel.writeString(leadType)
        parcel.writeString(location)
        parcel.writeString(longitude)
        parcel.writeString(mobile)
        parcel.writeString(name)
        parcel.writeString(odometerReading)
        parcel.writeString(order)
        parcel.writeString(pickUpDate)
        parcel.writeString(pickUpTime)
        parcel.writeString(registrationNo)
        parcel.writeString(remark)
        parcel.writeString(sendToCustomer)

        if (sourceObj == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            sourceObj.writeToParcel(parcel, flags)
        }

        // statusObj may be null even though it has no default, so it gets a presence flag like the
        // other nested objects.
        if (statusObj == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            statusObj.writeToParcel(parcel, flags)
        }

        // These last two strings match the final two readString calls, which map to updatedAt and
        // utmSource.
        parcel.writeString(updatedAt)
        parcel.writeString(utmSource)

    }
}
