/*
 * Holds one lead record that Gson fills from JSON and that can be passed between Android
 * components as a Parcelable. Each JSON key is bound to a property through its SerializedName
 * annotation. writeToParcel writes the fields in a fixed order, and the Parcel constructor,
 * reached through CREATOR.createFromParcel, reads them back in exactly that order. The nested
 * CarType and Cr objects are written inline in that same stream.
 */
import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

/**
 * The string properties typed String? default to an empty string when the constructor omits them.
 * The numeric, CarType and Cr properties have no defaults, so every caller must supply them.
 */
data class LeadSingleData(
    @SerializedName("address")
    val address: String? = "",
    @SerializedName("amount")
    val amount: Double,
    @SerializedName("arrival_mode")
    val arrivalMode: String? = "",
    @SerializedName("assign_to")
    val assignTo: Int,
    @SerializedName("assign_to_call")
    val assignToCall: Int,
    @SerializedName("car_type")
    val carType: CarType,
    @SerializedName("car_type_id")
    val carTypeId: Int,
    @SerializedName("car_variant")
    val carVariant: String="",
    @SerializedName("color")
    val color: Int,
    @SerializedName("cr")
    val cr: Cr,
    @SerializedName("created_at")
    val createdAt: String? = "",
    @SerializedName("data_type_id")
    val dataTypeId: Int,
    @SerializedName("email")
    val email: String = "",
    @SerializedName("garage_id")
    val garageId: Int,
    @SerializedName("is_high_value")
    val isHighValue: Int,
    @SerializedName("lead_id")
    val leadId: String? = "",
    @SerializedName("lead_quality")
    val leadQuality: String? = "",
    @SerializedName("lead_type")
    val leadType: String? = "",
    @SerializedName("location")
    val location: String? = "",
    @SerializedName("mobile")
    val mobile: String? = "",
    @SerializedName("name")
    val name: String? = "",
    @SerializedName("order_id")
    val orderId: String? = "",
    @SerializedName("pick_up_date")
    val pickUpDate: String? = "",
    @SerializedName("pick_up_time")
    val pickUpTime: String? = "",
    @SerializedName("registration_no")
    val registrationNo: String? = "",
    @SerializedName("remark")
    val remark: String? = "",
    @SerializedName("source_id")
    val sourceId: Int,
    @SerializedName("status_id")
    val statusId: Int,
    @SerializedName("updated_at")
    val updatedAt: String? = ""
):Parcelable{
    // The reads must mirror writeToParcel type for type and position for position. For example,
    // assignTo and assignToCall are adjacent ints, so reordering only one side would silently swap
    // their values rather than fail.
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readDouble(),
        parcel.readString(),
        parcel.readInt(),
        parcel.readInt(),
        CarType.CREATOR.createFromParcel(parcel),
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readInt(),
        Cr.CREATOR.createFromParcel(parcel),
        parcel.readString(),
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readInt(),
        parcel.readInt(),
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
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString()
    )

    // Only the order of calls defines the layout, because a Parcel stores no field names.
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(address)
        parcel.writeDouble(amount)
        parcel.writeString(arrivalMode)
        parcel.writeInt(assignTo)
        parcel.writeInt(assignToCall)
        // The nested object is written inline, with no null marker or class name, so the
        // constructor reads it straight back through CarType.CREATOR.
        carType.writeToParcel(parcel, flags)
        parcel.writeInt(carTypeId)
        parcel.writeString(carVariant)
        parcel.writeInt(color)
        cr.writeToParcel(parcel, flags)
        parcel.writeString(createdAt)
        parcel.writeInt(dataTypeId)
        parcel.writeString(email)
        parcel.writeInt(garageId)
        parcel.writeInt(isHighValue)
        parcel.writeString(leadId)
        parcel.writeString(leadQuality)
        parcel.writeString(leadType)
        parcel.writeString(location)
        parcel.writeString(mobile)
        parcel.writeString(name)
        parcel.writeString(orderId)
        parcel.writeString(pickUpDate)
        parcel.writeString(pickUpTime)
        parcel.writeString(registrationNo)
        parcel.writeString(remark)
        parcel.writeInt(sourceId)
        parcel.writeInt(statusId)
        parcel.writeString(updatedAt)
    }

    // Returns 0 because no field holds a file descriptor.
    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<LeadSingleData> {
        override fun createFromParcel(parcel: Parcel): LeadSingleData {
            return LeadSingleData(parcel)
        }

        /**
         * Returns an array of nulls, which the Parcelable framework fills when it reads a typed
         * array of leads.
         */
        override fun newArray(size: Int): Array<LeadSingleData?> {
            return arrayOfNulls(size)
        }
    }

}
