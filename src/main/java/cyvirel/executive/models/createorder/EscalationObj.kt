/*
 * Models an escalation record that Gson fills from the JSON keys named in @SerializedName, and
 * that Android can pass between components as a Parcelable. writeToParcel flattens the fields in
 * declaration order, and the Parcel constructor reads them back in exactly that order, so the two
 * must always change together. Each nullable number and each nested StatusObj or Type is preceded
 * by an int flag, 0 for null and 1 for present, while strings are written directly. Nested objects
 * delegate to their own writeToParcel and CREATOR.
 */
package cyvirel.executive.models.createorder

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class EscalationObj(
        @SerializedName("created_at") val createdAt: String? = "",
        @SerializedName("customer_remark") val customerRemark: String? = "",
        @SerializedName("escalation_id") val escalationId: String? = "",
        @SerializedName("escalation_type_1") val escalationType1: Int? = 0,
        @SerializedName("escalation_type_2") val escalationType2: Int? = 0,
        @SerializedName("id") val id: Long? = 0,
        @SerializedName("job_type") val jobType: String? = "",
        @SerializedName("order_id") val orderId: String? = "",
        @SerializedName("remark") val remark: String? = "",
        @SerializedName("status_id") val statusId: Int? = 0,
        @SerializedName("status_obj") val statusObj: StatusObj? = null,
        @SerializedName("type1_obj") val type1Obj: Type? = null,
        @SerializedName("type2_obj") val type2Obj: Type? = null,
        @SerializedName("updated_at") val updatedAt: String? = ""
):Parcelable {
    /**
     * Rebuilds an instance by reading values in the same sequence writeToParcel wrote them, and
     * each flagged field reads its flag first. For escalationType1 = 5 the parcel holds 1 then 5,
     * giving 5. For null it holds only 0, so the value read is skipped and the field becomes null.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            if (parcel.readInt() == 0) null else parcel.readInt(),
            if (parcel.readInt() == 0) null else parcel.readInt(),
            if (parcel.readInt() == 0) null else parcel.readLong(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            if (parcel.readInt() == 0) null else parcel.readInt(),
            if (parcel.readInt() == 0) null else StatusObj.CREATOR.createFromParcel(parcel),
            if (parcel.readInt() == 0) null else Type.CREATOR.createFromParcel(parcel),
            if (parcel.readInt() == 0) null else Type.CREATOR.createFromParcel(parcel),
            parcel.readString()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(createdAt)
        parcel.writeString(customerRemark)
        parcel.writeString(escalationId)
        // A presence flag precedes each nullable primitive because a Parcel int cannot hold null.
        // Dropping the flag here would shift every later read in the constructor out of step.
        if (escalationType1 == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(escalationType1)
        }
        if (escalationType2 == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(escalationType2)
        }
        if (id == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeLong(id)
        }
        parcel.writeString(jobType)
        parcel.writeString(orderId)
        parcel.writeString(remark)
        if (statusId == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(statusId)
        }
        // Nested objects are written inline right after their flag, so the constructor can hand
        // the same parcel position to StatusObj.CREATOR and, later, Type.CREATOR.
        if (statusObj == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            statusObj.writeToParcel(parcel, flags)
        }
        if (type1Obj == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            type1Obj.writeToParcel(parcel, flags)
        }
        if (type2Obj == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            type2Obj.writeToParcel(parcel, flags)
        }
        parcel.writeString(updatedAt)
    }

    /**
     * Returns 0 because the written data holds no special objects such as file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<EscalationObj> {
        override fun createFromParcel(parcel: Parcel): EscalationObj {
            return EscalationObj(parcel)
        }

        override fun newArray(size: Int): Array<EscalationObj?> {
            return arrayOfNulls(size)
        }
    }
}
