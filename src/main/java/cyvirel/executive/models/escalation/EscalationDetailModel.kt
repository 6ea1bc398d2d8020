/*
 * Describes one escalation as Gson decodes it from JSON, with nested order, status, source, type
 * and refund objects, and moves it through an Android Parcel. Every field has a default, so
 * building it with no arguments gives empty strings and new nested objects rather than nulls.
 * writeToParcel and the Parcel constructor must visit the fields in the same order. Strings are
 * written directly, while each nested object is preceded by an int flag: 0 for null, or 1 followed
 * by that object's own parcel data. Adding, removing or moving a field means changing both sides
 * together.
 */
package cyvirel.executive.models.escalation

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import cyvirel.executive.models.createorder.CrObj
import cyvirel.executive.models.createorder.Order
import cyvirel.executive.models.createorder.SourceObj
import cyvirel.executive.models.createorder.StatusObj
import cyvirel.executive.models.createorder.Type

data class EscalationDetailModel(
        @SerializedName("cr_obj")
        var crObj: CrObj? = CrObj(),
        @SerializedName("refund_order_payments_data")
        var refund: Refund? = Refund(),
    @SerializedName("created_at")
    var createdAt: String? = "",
        @SerializedName("customer_remark")
        var customerRemark: String? = "",
        @SerializedName("escalation_id")
        var escalationId: String? = "",
        @SerializedName("escalation_type_1_obj")
        var escalationType1Obj: Type? = Type(),
        @SerializedName("escalation_type_2_obj")
        var escalationType2Obj: Type? = Type(),
        @SerializedName("followup_time")
        var followupTime: String? = "Any()",
        @SerializedName("job_type")
        var jobType: String? = "",
        @SerializedName("order_id")
        var orderId: String? = "",
        @SerializedName("order")
        var order: Order? = Order(),
        @SerializedName("remark")
        var remark: String? = "",
        @SerializedName("status_obj")
        var statusObj: StatusObj? = StatusObj(),
        @SerializedName("source_obj")
        var soueceObj: SourceObj? = SourceObj(),
        @SerializedName("updated_at")
        var updatedAt: String? = "",

) : Parcelable {
    // each nested object is preceded by a 0/1 flag telling whether it is present
    constructor(parcel: Parcel) : this(
        if (parcel.readInt() == 0) null else CrObj.CREATOR.createFromParcel(parcel),
        if (parcel.readInt() == 0) null else Refund.CREATOR.createFromParcel(parcel),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            if (parcel.readInt() == 0) null else Type.CREATOR.createFromParcel(parcel),
            if (parcel.readInt() == 0) null else Type.CREATOR.createFromParcel(parcel),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            if (parcel.readInt() == 0) null else Order.CREATOR.createFromParcel(parcel),
            parcel.readString(),
            if (parcel.readInt() == 0) null else StatusObj.CREATOR.createFromParcel(parcel),
        if (parcel.readInt() == 0) null else SourceObj.CREATOR.createFromParcel(parcel),
            parcel.readString()) {
    }

    /**
     * Fields go out in constructor-parameter order. For example, a null refund writes only 0, so
     * the next value the constructor reads is createdAt.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Copying the var property into a local lets Kotlin smart-cast it to non-null for the
        // writeToParcel call, which a mutable property does not allow.
        val crObj = this.crObj
        if (crObj == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            crObj.writeToParcel(parcel, flags)
        }
        val refund = this.refund
        if (refund == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            refund.writeToParcel(parcel, flags)
        }
        // These three strings sit between the refund block and the first Type block, matching the
        // constructor's three readString calls in that position.
        parcel.writeString(createdAt)
        parcel.writeString(customerRemark)
        parcel.writeString(escalationId)
        val escalationType1Obj = this.escalationType1Obj
        if (escalationType1Obj == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            escalationType1Obj.writeToParcel(parcel, flags)
        }
        val escalationType2Obj = this.escalationType2Obj
        if (escalationType2Obj == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            escalationType2Obj.writeToParcel(parcel, flags)
        }
        // followupTime, jobType and orderId go out as plain strings between the second Type block
        // and the order block.
        parcel.writeString(followupTime)
        parcel.writeString(jobType)
        parcel.writeString(orderId)
        val order = this.order
        if (order == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            order.writeToParcel(parcel, flags)
        }
        parcel.writeString(remark)
        val statusObj = this.statusObj
        if (statusObj == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            statusObj.writeToParcel(parcel, flags)
        }
        // The source object is written last among the nested objects, just before updatedAt, which
        // mirrors the constructor's final flag check and readString.
        val soueceObj = this.soueceObj
        if (soueceObj == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            soueceObj.writeToParcel(parcel, flags)
        }
        parcel.writeString(updatedAt)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<EscalationDetailModel> {
            // Rebuilds the model by delegating to the Parcel constructor, which reads the flags
            // and strings in the order writeToParcel produced them.
            override fun createFromParcel(parcel: Parcel): EscalationDetailModel {
                return EscalationDetailModel(parcel)
            }

            // Returns an array of the requested size with every slot null, for the framework to
            // fill.
            override fun newArray(size: Int): Array<EscalationDetailModel?> {
                return arrayOfNulls(size)
            }
        }
    }
}
