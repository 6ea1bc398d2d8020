/*
 * Carries a follow-up's id and name, read from JSON through Gson and passed between Android
 * components as a Parcelable. writeToParcel and createFromParcel must stay in step: both use the
 * same field order, with a presence flag before the optional id.
 */
package cyvirel.executive.models.lead

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class FollowUpDetails(@SerializedName("id")
                      var crId: Long?,
                           @SerializedName("name")
                      var crName: String?) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // A leading 0/1 marks whether crId is present
        val crId = this.crId
        if (crId == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeLong(crId)
        }
        parcel.writeString(crName)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<FollowUpDetails> {
        override fun createFromParcel(parcel: Parcel): FollowUpDetails {
            return FollowUpDetails(
                if (parcel.readInt() == 0) null else parcel.readLong(),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<FollowUpDetails?> {
            return arrayOfNulls(size)
        }
    }
}
