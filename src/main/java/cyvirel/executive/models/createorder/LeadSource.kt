/*
 * Holds one lead-source record that Gson fills from snake_case JSON keys, and lets it be sent
 * between Android components through a Parcel. writeToParcel and CREATOR.createFromParcel must
 * stay in step field for field, because the reader takes values by position in constructor order.
 * All string fields are written directly, and the nullable id is preceded by a presence flag.
 */
package cyvirel.executive.models.createorder

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class LeadSource(
    @SerializedName("created_at")
    val createdAt: String? = "",
    @SerializedName("fleet_id")
    val fleetId: String? = "",
    @SerializedName("id")
    var id: Long? = 0,
    @SerializedName("is_display")
    val isDisplay: String? = "",
    @SerializedName("priority_group")
    val priorityGroup: String? = "",
    @SerializedName("score")
    val score: String? = "",
    @SerializedName("sequence_id")
    val sequenceId: String? = "",
    @SerializedName("skill")
    val skill: String? = "",
    @SerializedName("source_name")
    var sourceName: String? = "",
    @SerializedName("updated_at")
    val updatedAt: String? = ""
) : Parcelable {

    /**
     * Fields go out in constructor parameter order, since createFromParcel reads them by position;
     * reordering or adding a field here without changing the reader shifts every later value.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(createdAt)
        parcel.writeString(fleetId)
        // Nullable values are written as a presence flag followed by the value
        val id = this.id
        // For example, id 42 writes int 1 and then long 42, while a null id writes only int 0, so
        // the reader has to check the flag before it reads a long.
        if (id == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeLong(id)
        }
        parcel.writeString(isDisplay)
        parcel.writeString(priorityGroup)
        parcel.writeString(score)
        parcel.writeString(sequenceId)
        parcel.writeString(skill)
        parcel.writeString(sourceName)
        parcel.writeString(updatedAt)
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<LeadSource> {
        override fun createFromParcel(parcel: Parcel): LeadSource {
            // The third argument reads the flag first and reads a long only when the flag is
            // non-zero, so a null id comes back as null and not as 0.
            return LeadSource(
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() == 0) null else parcel.readLong(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString()
            )
        }

        /**
         * Used when a Parcel reads a typed array; every slot starts as null.
         */
        override fun newArray(size: Int): Array<LeadSource?> {
            return arrayOfNulls(size)
        }
    }
}
