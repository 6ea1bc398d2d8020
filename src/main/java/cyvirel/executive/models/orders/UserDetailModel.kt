package cyvirel.executive.models.orders

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * Only name is parcelled. Any new field must be written and read at the same position on both
 * sides.
 */
data class UserDetailModel(
    @SerializedName("name")
    var name: String?="") :
    Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<UserDetailModel> {
        override fun createFromParcel(parcel: Parcel): UserDetailModel {
            // readString can return null here, and the nullable name accepts it.
            return UserDetailModel(parcel.readString())
        }

        override fun newArray(size: Int): Array<UserDetailModel?> {
            return arrayOfNulls(size)
        }
    }
}
