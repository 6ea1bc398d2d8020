/*
 * Holds one part record as a Room row in part_detail, keyed by gmNum, and passed between
 * components as a Parcelable. The key is set by the caller rather than generated. The nullable
 * fields default to "" or 0 only when the constructor leaves them out.
 */
package cyvirel.executive.models.home.response

import android.os.Parcel
import android.os.Parcelable
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.google.gson.annotations.SerializedName

@Entity(tableName = "part_detail")
data class PartDetails(
    @PrimaryKey
    @SerializedName("gm_num") val gmNum: String,
    @SerializedName("alt_name") val altName: String? = "",
    @SerializedName("assembly") val assembly: String? = "",
    @SerializedName("category") val category: String? = "",
    @SerializedName("cpm_id") val cpmId: Int? = 0,
    @SerializedName("part_name") val partName: String? = "",
    @SerializedName("sel_index") val selIndex: Int? = 0
) : Parcelable {

    /**
     * gmNum is written first and is never null, because it has a non-null type. The two nullable
     * ints each write a flag before their value.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(gmNum)
        parcel.writeString(altName)
        parcel.writeString(assembly)
        parcel.writeString(category)
        // Nullable values are written as a presence flag followed by the value
        if (cpmId == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(cpmId)
        }
        parcel.writeString(partName)
        if (selIndex == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(selIndex)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PartDetails> {
        override fun createFromParcel(parcel: Parcel): PartDetails {
            // The first readString gets gmNum. Here !! throws only if that slot holds null, which
            // this class's writeToParcel never writes. The flags then decide whether cpmId and
            // selIndex are null.
            return PartDetails(
                parcel.readString()!!,
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                parcel.readString(),
                if (parcel.readInt() == 0) null else parcel.readInt()
            )
        }

        override fun newArray(size: Int): Array<PartDetails?> {
            return arrayOfNulls(size)
        }
    }
}
