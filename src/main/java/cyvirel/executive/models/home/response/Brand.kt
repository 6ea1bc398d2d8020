/*
 * Gson response model for a brand that can also be passed between Android components as a
 * Parcelable. writeToParcel and CREATOR.createFromParcel must handle the same fields in the same
 * order, because a parcel is read by position with no field names. Each nullable number is
 * preceded by a 0 or 1 presence int, so a null value survives the round trip. Strings are written
 * directly, since Parcel records null strings itself.
 */
package cyvirel.executive.models.home.response

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class Brand(
        @SerializedName("compare_name")
        val compareName: String? = "",
        @SerializedName("icon")
        val icon: String? = "",
        @SerializedName("id")
        val id: Long? = 0,
        @SerializedName("image_1")
        val image1: String? = "",
        @SerializedName("image_2")
        val image2: String? = "",
        @SerializedName("image_3")
        val image3: String? = "",
        @SerializedName("is_luxury")
        val isLuxury: Int? = 0,
        @SerializedName("is_popular")
        val isPopular: Int? = 0,
        @SerializedName("name")
        val name: String? = "",
        @SerializedName("slug_id")
        val slugId: String? = "",
        @SerializedName("status")
        val status: Int? = 0
) : Parcelable {

    // Nullable numbers are written as a presence flag followed by the value
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(compareName)
        parcel.writeString(icon)
        if (id == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            // This must be writeLong to match the readLong in createFromParcel; writing an int
            // here would shift every later field.
            parcel.writeLong(id)
        }
        parcel.writeString(image1)
        parcel.writeString(image2)
        parcel.writeString(image3)
        if (isLuxury == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(isLuxury)
        }
        if (isPopular == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(isPopular)
        }
        // The remaining fields continue in constructor order, so a new field must be inserted at
        // the same position in both methods.
        parcel.writeString(name)
        parcel.writeString(slugId)
        if (status == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(status)
        }
    }

    /**
     * Nothing here holds file descriptors, so no content flags are reported.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<Brand> {
            override fun createFromParcel(parcel: Parcel): Brand {
                // Reads follow the write order exactly. For id, a flag of 0 yields null without
                // consuming a long, while a flag of 1 followed by 42 yields id 42.
                return Brand(
                        parcel.readString(),
                        parcel.readString(),
                        if (parcel.readInt() == 0) null else parcel.readLong(),
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString(),
                        if (parcel.readInt() == 0) null else parcel.readInt(),
                        if (parcel.readInt() == 0) null else parcel.readInt(),
                        parcel.readString(),
                        parcel.readString(),
                        if (parcel.readInt() == 0) null else parcel.readInt())
            }

            // Lets the framework build typed arrays; every slot starts as null.
            override fun newArray(size: Int): Array<Brand?> {
                return arrayOfNulls(size)
            }
        }
    }
}
