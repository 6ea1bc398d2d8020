package cyvirel.executive.models.createorder

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

/**
 * The garage an order or lead is placed with, as far as the lists show it.
 */
data class GarageObj(
    @SerializedName("id")
    val id: Long? = 0,
    @SerializedName("name")
    val name: String? = ""
) : Parcelable {

    /**
     * createFromParcel reads the id flag, the id when present, then the name.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        if (id == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeLong(id)
        }
        parcel.writeString(name)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<GarageObj> {
        override fun createFromParcel(parcel: Parcel): GarageObj {
            return GarageObj(
                if (parcel.readInt() == 0) null else parcel.readLong(),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<GarageObj?> {
            return arrayOfNulls(size)
        }
    }
}
