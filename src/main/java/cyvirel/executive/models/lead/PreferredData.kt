/*
 * Holds the preferred and non-preferred service buddy and workshop names. Gson fills them from
 * JSON, and they can be passed between Android components as a Parcelable. writeToParcel writes
 * the four strings in constructor order, and CREATOR reads them back in that same order. A change
 * to one must be matched in the other.
 */
package cyvirel.executive.models.lead

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class PreferredData(@SerializedName("preferred_service_buddy")
                         var preferredServiceBuddy:String?="",
                         @SerializedName("non_preferred_service_buddy") var nonPreferredServiceBuddy:String?="",
                         @SerializedName("preferred_workshop") var preferred_workshop:String?="",
                         @SerializedName("non_preferred_workshop") var non_preferred_workshop:String?=""):Parcelable{

    /**
     * writeString and readString accept null, so a null field comes back as null and not as the
     * empty-string default.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(preferredServiceBuddy)
        parcel.writeString(nonPreferredServiceBuddy)
        parcel.writeString(preferred_workshop)
        parcel.writeString(non_preferred_workshop)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android looks up a static field named CREATOR on Parcelable classes. Naming the companion
     * object CREATOR provides that field.
     */
    companion object CREATOR : Parcelable.Creator<PreferredData> {
        override fun createFromParcel(parcel: Parcel): PreferredData {
            return PreferredData(
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString())
        }

        override fun newArray(size: Int): Array<PreferredData?> {
            return arrayOfNulls(size)
        }
    }
}
