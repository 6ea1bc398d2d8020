/*
 * Holds one escalation record, with JSON keys mapped to properties by Gson SerializedName
 * annotations, and lets Android pass it between components as a Parcelable. writeToParcel writes
 * the fields in declaration order, and the Parcel constructor reads them back in that same order,
 * so the two must always change together. Each nullable Int carries a leading 0/1 presence flag,
 * while strings and the Double are written directly.
 */
package cyvirel.executive.models.escalation

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class EscalationListModel(

    @SerializedName("brand_name")
    var brandName: String? = "",

    @SerializedName("car_name")
    var carName: String? = "",

    @SerializedName("car_reg_no")
    var carRegNo: String? = "",

    @SerializedName("cr_name")
    var crName: String? = "",

    @SerializedName("created_at")
    var createdAt: String? = "",

    @SerializedName("refunded_amount")
    var refundedAmount: Double = 0.0,

    @SerializedName("customer_name")
    var customerName: String? = "",

    @SerializedName("customer_remark")
    var customerRemark: String? = "",

    @SerializedName("escalation_id")
    var escalationId: String? = "",

    @SerializedName("followup_time")
    var followupTime: String? = "",

    @SerializedName("garage_name")
    var garageName: String? = "",

    @SerializedName("job_type")
    var jobType: String? = "",

    @SerializedName("order_id")
    var orderId: String? = "",

    @SerializedName("remark")
    var remark: String? = "",

    @SerializedName("source_id")
    var sourceId: Int? = 0,

    @SerializedName("status_id")
    var statusId: Int? = 0,

    @SerializedName("status_name")
    var statusName: String? = "",

    @SerializedName("priority_value")
    var priorityValue: String? = "",

    @SerializedName("priority")
    var priorityId: Int? = 0,

    @SerializedName("updated_at")
    var updatedAt: String? = "",

    @SerializedName("chat_order_escalation_remark")
    var chatOrderEscalationRemark: String? = "",

    ) : Parcelable {
    /**
     * Rebuilds the model by reading values positionally into the primary constructor, so the
     * argument order here must mirror the write order in writeToParcel, because one field read out
     * of place shifts every later value. For each nullable Int, the first readInt is the presence
     * flag, and the second runs only when that flag is nonzero. For example, a flag of 0 yields
     * null and reads nothing further for that field.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readDouble(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() == 0) null else parcel.readInt(),
        if (parcel.readInt() == 0) null else parcel.readInt(),
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() == 0) null else parcel.readInt(),
        parcel.readString(),
        parcel.readString()
    ) {
    }

    /**
     * Writes every field in primary-constructor order. Strings go through writeString, which
     * accepts null, while refundedAmount is a non-null Double and is always written.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(brandName)
        parcel.writeString(carName)
        parcel.writeString(carRegNo)
        parcel.writeString(crName)
        parcel.writeString(createdAt)
        parcel.writeDouble(refundedAmount)
        parcel.writeString(customerName)
        parcel.writeString(customerRemark)
        parcel.writeString(escalationId)
        parcel.writeString(followupTime)
        parcel.writeString(garageName)
        parcel.writeString(jobType)
        parcel.writeString(orderId)
        parcel.writeString(remark)
        // Null is encoded as a single 0, and a value is encoded as 1 followed by the value, so
        // sourceId = 7 writes 1 then 7 and takes two ints. The same scheme repeats for statusId
        // and priorityId.
        if (sourceId == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(sourceId!!)
        }
        if (statusId == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(statusId!!)
        }
        parcel.writeString(statusName)
        parcel.writeString(priorityValue)
        if (priorityId == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(priorityId!!)
        }
        parcel.writeString(updatedAt)
        parcel.writeString(chatOrderEscalationRemark)
    }

    /**
     * Returns 0 because every field is a string or a number and none is a file descriptor.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android finds the creator through the static CREATOR field, which this companion object
     * supplies. EscalationListResponseModel also calls createFromParcel directly to read each
     * nested item.
     */
    companion object CREATOR : Parcelable.Creator<EscalationListModel> {
        override fun createFromParcel(parcel: Parcel): EscalationListModel {
            return EscalationListModel(parcel)
        }

        /**
         * Returns an array of the requested size filled with nulls, for the caller to populate.
         */
        override fun newArray(size: Int): Array<EscalationListModel?> {
            return arrayOfNulls(size)
        }
    }

}
