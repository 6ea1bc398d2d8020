/*
 * Carries a title and content pair that Gson maps from JSON and that can be passed between Android
 * components as a Parcel.
 */
package cyvirel.executive.models.orders

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class OBDCases(
        @SerializedName("title") var title: String? = "",
        @SerializedName("content") var content: String? = ""
)  : Parcelable{

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(title)
        parcel.writeString(content)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<OBDCases> {
        override fun createFromParcel(parcel: Parcel): OBDCases {
            // The two reads fill title and then content, which matches the order of the writes in
            // writeToParcel.
            return OBDCases(parcel.readString(), parcel.readString())
        }

        override fun newArray(size: Int): Array<OBDCases?> {
            return arrayOfNulls(size)
        }
    }

}
