/*
 * Holds one sub-status record that Gson fills from snake_case JSON keys and that can travel
 * between Android components in a Parcel. writeToParcel writes the six fields in declaration
 * order, and createFromParcel reads them back in that same order, so the two must change together.
 */
package cyvirel.executive.fragments.views.leadsection.leaddetail

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class UnAnsweredModel(
    @SerializedName("created_at")
    val createdAt: String,
    @SerializedName("id")
    val id: Long,
    @SerializedName("lead_status_id")
    val leadStatusId: Int,
    @SerializedName("sub_status")
    val subStatus: String,
    @SerializedName("sub_status_enabled")
    val subStatusEnabled: Int,
    @SerializedName("updated_at")
    val updatedAt: String
): Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(createdAt)
        parcel.writeLong(id)
        parcel.writeInt(leadStatusId)
        parcel.writeString(subStatus)
        parcel.writeInt(subStatusEnabled)
        parcel.writeString(updatedAt)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<UnAnsweredModel> {
        override fun createFromParcel(parcel: Parcel): UnAnsweredModel {
            // Each readString()!! throws if a null string was written in that slot.
            return UnAnsweredModel(
                parcel.readString()!!,
                parcel.readLong(),
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readString()!!
            )
        }

        /**
         * Creates a null-filled array of the requested size, which Parcel uses to rebuild arrays
         * of this type.
         */
        override fun newArray(size: Int): Array<UnAnsweredModel?> {
            return arrayOfNulls(size)
        }
    }
}
