/*
 * Carries one labour entry (gm_num, id, name) that Gson maps from JSON and that can be passed
 * between Android components as a Parcelable.
 */
package cyvirel.executive.models.orders.jobcard

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class Labour(
        @SerializedName("gm_num")
        var gmNum: String? = "",
        @SerializedName("id")
        var id: String? = "",
        @SerializedName("name")
        var name: String? = ""
):Parcelable{
    /**
     * Writes gmNum, id, name in that order; createFromParcel reads them back in the same order, so
     * the two must change together.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(gmNum)
        parcel.writeString(id)
        parcel.writeString(name)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The companion is named CREATOR so Android finds it as the required static Parcelable
     * creator.
     */
    companion object CREATOR : Parcelable.Creator<Labour> {
        override fun createFromParcel(parcel: Parcel): Labour {
            return Labour(
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString())
        }

        override fun newArray(size: Int): Array<Labour?> {
            return arrayOfNulls(size)
        }
    }
}
