/*
 * Holds a garage name that Gson maps from the JSON field name, and carries it through a Parcel as
 * that one string.
 */
package cyvirel.executive.fragments.views.mobileorders

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class GarageName(
    @SerializedName("name") val name: String = ""
) : Parcelable {
    /**
     * Reads back the one string that writeToParcel wrote; a null there throws instead of falling
     * back to the empty default.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<GarageName> {
        override fun createFromParcel(parcel: Parcel): GarageName {
            return GarageName(parcel)
        }

        override fun newArray(size: Int): Array<GarageName?> {
            return arrayOfNulls(size)
        }
    }

}
