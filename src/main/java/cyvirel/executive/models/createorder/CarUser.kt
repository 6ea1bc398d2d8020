/*
 * Carries a car owner's contact and registration data from JSON and moves it through an Android
 * Parcel. Six strings are written in constructor order, then userId as a flag plus a long, then
 * carId. createFromParcel reads the same sequence to rebuild the object. The properties are var,
 * so values can be changed after parsing or unparcelling.
 */
package cyvirel.executive.models.createorder

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class CarUser(
    @SerializedName("created_at")
    var createdAt: String? = "",
    @SerializedName("email")
    var email: String? = "",
    @SerializedName("mobile")
    var mobile: String? = "",
    @SerializedName("name")
    var name: String? = "",
    @SerializedName("registration_no")
    var registrationNo: String? = "",
    @SerializedName("updated_at")
    var updatedAt: String? = "",
    @SerializedName("user_id")
    var userId: Long? = 0,
    @SerializedName("car_id")
    var carId: String? = ""
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(createdAt)
        parcel.writeString(email)
        parcel.writeString(mobile)
        parcel.writeString(name)
        parcel.writeString(registrationNo)
        parcel.writeString(updatedAt)
        // Presence flag, then the value
        val userId = this.userId
        if (userId == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            // A present userId costs an int flag plus a long. For example, userId 42 writes 1 then
            // 42L, so the reader must use readLong here, not readInt.
            parcel.writeLong(userId)
        }
        parcel.writeString(carId)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CarUser> {
        override fun createFromParcel(parcel: Parcel): CarUser {
            // In the userId argument the flag is read first, so a 0 yields null without consuming
            // a long. carId is then read from the very next slot.
            return CarUser(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() == 0) null else parcel.readLong(),
                parcel.readString())
        }

        override fun newArray(size: Int): Array<CarUser?> {
            return arrayOfNulls(size)
        }
    }
}
