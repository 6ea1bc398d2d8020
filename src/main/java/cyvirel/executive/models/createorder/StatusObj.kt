/*
 * Holds one status record that Gson maps from JSON and Room stores as a row of the
 * escalation_status table, and carries it across an Android Parcel. writeToParcel and
 * CREATOR.createFromParcel share a fixed field order in which each nullable number is preceded by
 * a presence flag, and the mutable isChecked selection flag travels last as an int.
 */
package cyvirel.executive.models.createorder

import android.os.Parcel
import android.os.Parcelable

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.google.gson.annotations.SerializedName

import cyvirel.executive.models.escalation.EscalationBaseModel

/**
 * The id is the Room primary key with autoGenerate set; isChecked has no SerializedName, so Gson
 * uses its field name.
 */
@Entity(tableName = "escalation_status")
data class StatusObj(
    @PrimaryKey(autoGenerate = true)
    @SerializedName("id")
    val id: Long? = 0,
    @SerializedName("action")
    val action: String? = "",
    @SerializedName("active")
    val active: Int? = 0,
    @SerializedName("name")
    val name: String? = "",
    @SerializedName("created_at")
    val createdAt: String? = "",
    @SerializedName("sequence_id")
    val sequenceId: Int? = 0,
    @SerializedName("status_id")
    val statusId: Int? = 0,
    @SerializedName("status_name")
    val statusName: String? = "",
    @SerializedName("status")
    val status: String? = "",
    @SerializedName("updated_at")
    val updatedAt: String? = "",
    @SerializedName("is_display_crapp")
    val isDisplay: Int? = 0,
    var isChecked: Boolean = false
) : EscalationBaseModel(), Parcelable {

    /**
     * Writes the twelve constructor fields in declaration order; active null emits one 0, while
     * active 2 emits 1 and then 2, so the reader knows whether a value follows.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        if (id == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeLong(id)
        }
        parcel.writeString(action)
        if (active == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(active)
        }
        parcel.writeString(name)
        parcel.writeString(createdAt)
        if (sequenceId == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(sequenceId)
        }
        if (statusId == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(statusId)
        }
        parcel.writeString(statusName)
        parcel.writeString(status)
        parcel.writeString(updatedAt)
        if (isDisplay == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(isDisplay)
        }
        // Encoded as 1 or 0, and the reader treats any nonzero value as true.
        parcel.writeInt(if (isChecked) 1 else 0)
    }

    /**
     * Arguments are read by position, so they must follow both the constructor order and the write
     * order; a mismatch shifts every later field.
     */
    companion object CREATOR : Parcelable.Creator<StatusObj> {
        override fun createFromParcel(parcel: Parcel): StatusObj {
            // Nullable numbers are preceded by a presence flag (0 = null)
            return StatusObj(
                if (parcel.readInt() == 0) null else parcel.readLong(),
                parcel.readString(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                parcel.readInt() != 0
            )
        }

        /**
         * Backs typed-array reads from a Parcel with an array of nulls of the given size.
         */
        override fun newArray(size: Int): Array<StatusObj?> {
            return arrayOfNulls(size)
        }
    }

}
