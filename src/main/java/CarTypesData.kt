import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class CarTypesData(
    @SerializedName("created_at")
    val createdAt: String? = "",
    @SerializedName("icon")
    val icon: String? = "",
    @SerializedName("id")
    val id: Long,
    @SerializedName("name")
    val name: String? = "",
    @SerializedName("updated_at")
    val updatedAt: String? = ""
) :Parcelable{

    /**
     * createFromParcel must read in this order: string, string, long, string, string. id is a
     * Long, so it uses writeLong, not writeInt.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(createdAt)
        parcel.writeString(icon)
        parcel.writeLong(id)
        parcel.writeString(name)
        parcel.writeString(updatedAt)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CarTypesData> {
        override fun createFromParcel(parcel: Parcel): CarTypesData {
            // A null string round-trips as null, so a missing name stays null rather than taking
            // the "" default.
            return CarTypesData(
                parcel.readString(),
                parcel.readString(),
                parcel.readLong(),
                parcel.readString(),
                parcel.readString(),

                )
        }

        override fun newArray(size: Int): Array<CarTypesData?> {
            return arrayOfNulls(size)
        }
    }
}
