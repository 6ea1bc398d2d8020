/*
 * Holds one source record that Gson maps from JSON, and flattens it into an Android Parcel and
 * back so it can be passed between components. writeToParcel and CREATOR.createFromParcel must
 * visit the fields in the same fixed order, and each nullable number is framed by a presence flag.
 */
package cyvirel.executive.models.createorder

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class SourceObj(
    @SerializedName("created_at")
    val createdAt: String? = "",
    @SerializedName("fleet_id")
    val fleetId: Int? = 0,
    @SerializedName("id")
    val id: Long? = 0,
    @SerializedName("sequence_id")
    val sequenceId: Int? = 0,
    @SerializedName("source_name")
    val sourceName: String? = "",
    @SerializedName("updated_at")
    val updatedAt: String? = "",
    @SerializedName("name")
    val name: String? = ""
) : Parcelable {

    /**
     * Strings go straight to writeString, which carries null by itself; each nullable number
     * writes a flag first, so fleetId null writes a single 0 while fleetId 7 writes 1 and then 7.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(createdAt)
        if (fleetId == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(fleetId)
        }
        if (id == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeLong(id)
        }
        if (sequenceId == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(sequenceId)
        }
        parcel.writeString(sourceName)
        parcel.writeString(updatedAt)
        parcel.writeString(name)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Arguments are read in exactly the write order, so reordering either side shifts every later
     * value.
     */
    companion object CREATOR : Parcelable.Creator<SourceObj> {
        override fun createFromParcel(parcel: Parcel): SourceObj {
            // Nullable numbers are preceded by a presence flag (0 = null)
            return SourceObj(
                parcel.readString(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                if (parcel.readInt() == 0) null else parcel.readLong(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString()
            )
        }

        /**
         * Backs typed-array reads from a Parcel with an array of nulls of the requested size.
         */
        override fun newArray(size: Int): Array<SourceObj?> {
            return arrayOfNulls(size)
        }
    }
}
