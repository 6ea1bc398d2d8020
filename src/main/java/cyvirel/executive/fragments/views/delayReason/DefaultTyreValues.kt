/*
 * Holds one set of tyre dimensions that Gson fills from the tyre_profile, tyre_rim, tyre_size and
 * tyre_width JSON keys, and passes it between Android components as a Parcelable. writeToParcel
 * stores the four fields in constructor order, and CREATOR reads them back in that same order.
 */
package cyvirel.executive.fragments.views.delayReason

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class DefaultTyreValues(@SerializedName("tyre_profile")
                             val tyreProfile: Int,
                             @SerializedName("tyre_rim")
                             val tyreRim: Int,
                             @SerializedName("tyre_size")
                             val tyreSize: String,
                             @SerializedName("tyre_width")
                             val tyreWidth: Int) : Parcelable {

    /**
     * Reads are positional, so swapping any two writes here without changing createFromParcel
     * would put values into the wrong fields.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(tyreProfile)
        parcel.writeInt(tyreRim)
        parcel.writeString(tyreSize)
        parcel.writeInt(tyreWidth)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android finds a Parcelable's creator through a static field named CREATOR, which is why the
     * companion object has that name.
     */
    companion object CREATOR : Parcelable.Creator<DefaultTyreValues> {
        /**
         * readString() returns a nullable String, so the !! on the tyre size throws
         * NullPointerException if that slot holds null.
         */
        override fun createFromParcel(parcel: Parcel): DefaultTyreValues {
            return DefaultTyreValues(
                    parcel.readInt(),
                    parcel.readInt(),
                    parcel.readString()!!,
                    parcel.readInt())
        }

        override fun newArray(size: Int): Array<DefaultTyreValues?> {
            return arrayOfNulls(size)
        }
    }

}
