/*
 * Holds one timeline entry of a lead, mapped by Gson from snake_case keys, and passes it between
 * Android components as a Parcelable. A Parcel carries no field names, so writeToParcel and
 * createFromParcel must handle the fields in the same order, createdAt through updatedAt. Nested
 * createdBy and status objects are written inline by their own writeToParcel and rebuilt by their
 * own CREATOR.
 */
package cyvirel.executive.models.lead

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import cyvirel.executive.models.orders.response.OrderLeadBaseModel

/**
 * Every property is nullable, so any JSON key may be missing and the parcel code has to cope with
 * null for each one.
 */
data class LeadTimeLineModel(
    @SerializedName("created_at")
    var createdAt: String?,
    @SerializedName("created_by")
    var createdBy: CreatedBy?,
    @SerializedName("id")
    var id: Long?,
    @SerializedName("lead_id")
    var leadId: String?,
    @SerializedName("remark")
    var remark: String?,
    @SerializedName("status")
    var status: TimeLineStatus?,
    @SerializedName("status_id")
    var statusId: Int?,
    @SerializedName("updated_at")
    var updatedAt: String?
) : OrderLeadBaseModel(), Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Nullable non-string values are preceded by a 0 (absent) or 1 (present) marker
        parcel.writeString(createdAt)
        val createdBy = this.createdBy
        if (createdBy == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            // The nested object's data follows its marker directly, so CreatedBy's reader must
            // consume exactly what this writes, or leadId is read from the wrong position.
            createdBy.writeToParcel(parcel, flags)
        }
        val id = this.id
        if (id == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeLong(id)
        }
        // Strings need no marker, because Parcel.writeString records null itself and readString
        // gives it back.
        parcel.writeString(leadId)
        parcel.writeString(remark)
        val status = this.status
        if (status == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            status.writeToParcel(parcel, flags)
        }
        val statusId = this.statusId
        if (statusId == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(statusId)
        }
        parcel.writeString(updatedAt)
    }

    companion object CREATOR : Parcelable.Creator<LeadTimeLineModel> {
        override fun createFromParcel(parcel: Parcel): LeadTimeLineModel {
            // Arguments are evaluated left to right, so each readInt marker is consumed just
            // before the value it guards. For example, a null id gives marker 0, readLong is
            // skipped, and the next read is leadId.
            return LeadTimeLineModel(
                parcel.readString(),
                if (parcel.readInt() == 0) null else CreatedBy.CREATOR.createFromParcel(parcel),
                if (parcel.readInt() == 0) null else parcel.readLong(),
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() == 0) null else TimeLineStatus.CREATOR.createFromParcel(parcel),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<LeadTimeLineModel?> {
            return arrayOfNulls(size)
        }
    }
}
