import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class Cr(
    @SerializedName("id")
    val id: Long,
    @SerializedName("name")
    val name: String
) : Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(id)
        parcel.writeString(name)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Cr> {
        override fun createFromParcel(parcel: Parcel): Cr {
            // name is non-null, so writeString never writes null here. The !! fails only if the
            // parcel is out of step with writeToParcel.
            return Cr(
                parcel.readLong(),
                parcel.readString()!!,
            )
        }

        override fun newArray(size: Int): Array<Cr?> {
            return arrayOfNulls(size)
        }
    }
}
