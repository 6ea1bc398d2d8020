/*
 * Holds one timeline status entry, which Gson fills from the snake_case JSON keys named in each
 * SerializedName and which Android components pass around as a Parcelable. writeToParcel and the
 * Parcel constructor must visit the nine fields in the same order. CREATOR gives the framework the
 * constructor to call when an instance is rebuilt from a parcel.
 */
package cyvirel.executive.models.lead

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class   TimeLineStatus  (@SerializedName("action"      ) var action     : String?,
                              @SerializedName("active"      ) var active     : Int?,
                              @SerializedName("created_at"  ) var createdAt  : String?,
                              @SerializedName("id"          ) var id         : Long?,
                              @SerializedName("is_display"  ) var isDisplay  : Int?,
                              @SerializedName("sequence_id" ) var sequenceId : Int?,
                              @SerializedName("status_id"   ) var statusId   : Int?,
                              @SerializedName("status_name" ) var statusName : String?,
                              @SerializedName("updated_at"  ) var updatedAt  : String?): Parcelable {
    /**
     * Reads the fields back in declaration order. Each nullable number is preceded by a flag int:
     * 0 means null, and any other value means the number follows. A leading 0 for active leaves
     * active null, and reading moves straight on to createdAt.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        if (parcel.readInt() == 0) null else parcel.readInt(),
        parcel.readString(),
        if (parcel.readInt() == 0) null else parcel.readLong(),
        if (parcel.readInt() == 0) null else parcel.readInt(),
        if (parcel.readInt() == 0) null else parcel.readInt(),
        if (parcel.readInt() == 0) null else parcel.readInt(),
        parcel.readString(),
        parcel.readString()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(action)
        // Each nullable number gets a presence flag before its value. For example, active = 5
        // writes 1 then 5, while active = null writes only 0. Strings need no flag because
        // writeString carries null itself.
        if (active == null) {
            parcel.writeInt(0)
        }else {
            parcel.writeInt(1)
            parcel.writeInt(active!!)
        }
        parcel.writeString(createdAt)
        if (id == null) {
            parcel.writeInt(0)
        }else {
            parcel.writeInt(1)
            // id is written as a long to match the readLong in the constructor.
            parcel.writeLong(id!!)
        }
        if (isDisplay == null) {
            parcel.writeInt(0)
        }else {
            parcel.writeInt(1)
            parcel.writeInt(isDisplay!!)
        }
        if (sequenceId == null) {
            parcel.writeInt(0)
        }else {
            parcel.writeInt(1)
            parcel.writeInt(sequenceId!!)
        }
        if (statusId == null) {
            parcel.writeInt(0)
        }else {
            parcel.writeInt(1)
            parcel.writeInt(statusId!!)
        }
        parcel.writeString(statusName)
        parcel.writeString(updatedAt)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<TimeLineStatus> {
        override fun createFromParcel(parcel: Parcel): TimeLineStatus {
            return TimeLineStatus(parcel)
        }

        override fun newArray(size: Int): Array<TimeLineStatus?> {
            return arrayOfNulls(size)
        }
    }
}
