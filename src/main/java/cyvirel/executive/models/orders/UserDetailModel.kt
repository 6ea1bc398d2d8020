package cyvirel.executive.models.orders

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * Fields are parcelled in constructor order. Any new field must be written and read at the same
 * position on both sides.
 */
data class UserDetailModel(
    @SerializedName("name")
    var name: String?="",
    @SerializedName("mobile")
    var mobile: String? = "",
    @SerializedName("is_registered")
    var isRegistered: Int? = 0,
    @SerializedName("otp_code")
    var otpCode: String? = "",
    // 1 while the order row shows the OTP; toggled on screen.
    @SerializedName("otp_show")
    var otpShow: Int? = 0) :
    Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeString(mobile)
        // Nullable numbers are a 0/1 presence flag followed by the value.
        val registered = isRegistered
        if (registered == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(registered)
        }
        parcel.writeString(otpCode)
        val show = otpShow
        if (show == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(show)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<UserDetailModel> {
        override fun createFromParcel(parcel: Parcel): UserDetailModel {
            // readString can return null here, and the nullable fields accept it.
            return UserDetailModel(
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                parcel.readString(),
                if (parcel.readInt() == 0) null else parcel.readInt()
            )
        }

        override fun newArray(size: Int): Array<UserDetailModel?> {
            return arrayOfNulls(size)
        }
    }
}
