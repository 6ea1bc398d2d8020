/*
 * Holds a customer record that Gson fills from JSON and Android parcels by hand: an optional
 * numeric id followed by five nullable strings. writeToParcel and createFromParcel must list the
 * fields in the same order, because a parcel carries no field names.
 */
package cyvirel.executive.models.createorder

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

/**
 * The customer of an order, as saved or returned with it.
 */
data class UserObj(
    @SerializedName("id")
    val id: Long? = 0,
    @SerializedName("name")
    val name: String? = "",
    @SerializedName("email")
    val email: String? = "",
    @SerializedName("mobile")
    val mobile: String? = "",
    @SerializedName("created_at")
    val createdAt: String? = "",
    @SerializedName("updated_at")
    val updatedAt: String? = ""
) : Parcelable {

    /**
     * createFromParcel reads the id flag, the id when present, then the five strings in this
     * order.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Only the id needs a presence flag, because writeString accepts null and readString gives
        // it back as null.
        if (id == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeLong(id)
        }
        parcel.writeString(name)
        parcel.writeString(email)
        parcel.writeString(mobile)
        parcel.writeString(createdAt)
        parcel.writeString(updatedAt)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<UserObj> {
        override fun createFromParcel(parcel: Parcel): UserObj {
            // The five readString calls map by position onto name, email, mobile, createdAt and
            // updatedAt. Swapping two writes would silently swap those fields when the parcel is
            // read.
            return UserObj(
                if (parcel.readInt() == 0) null else parcel.readLong(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<UserObj?> {
            return arrayOfNulls(size)
        }
    }
}
