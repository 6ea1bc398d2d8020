/*
 * Holds one sign-up image entry that can be passed between Android components as a Parcelable. Its
 * fields are written and read back in a fixed order. This class has no Room or Gson annotations.
 */
package cyvirel.executive.models.login.response

import android.os.Parcel
import android.os.Parcelable

data class SignUpImage(
    val id: Int,
    val image_name: String,
    val order_id: String,
    val images_url: String,
    val is_post_image: Int,
    var uri: String,
    val isSelected: Boolean=false,
    val jobcard_id: Int
) : Parcelable {
    /**
     * Reads fields in the same order writeToParcel writes them. The string fields use non-null
     * assertions, so a parcel carrying a null string at any of those positions throws instead of
     * building the object.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readInt() != 0,
        parcel.readInt()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(image_name)
        parcel.writeString(order_id)
        parcel.writeString(images_url)
        parcel.writeInt(is_post_image)
        parcel.writeString(uri)
        // The Boolean is written as 1 or 0, and the constructor treats any nonzero value as true.
        parcel.writeInt(if (isSelected) 1 else 0)
        parcel.writeInt(jobcard_id)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The companion object is named CREATOR, so it serves as the static creator Android looks up
     * when rebuilding a SignUpImage from a parcel.
     */
    companion object CREATOR : Parcelable.Creator<SignUpImage> {
        override fun createFromParcel(parcel: Parcel): SignUpImage {
            return SignUpImage(parcel)
        }

        override fun newArray(size: Int): Array<SignUpImage?> {
            return arrayOfNulls(size)
        }
    }
}
