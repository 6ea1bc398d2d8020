/*
 * Holds one removal reason that Gson fills from the id, status and status_enable JSON fields. It
 * is Parcelable so a list of reasons can travel in the dialog's argument bundle. The parcel
 * constructor must read fields in the order writeToParcel writes them: id, status, statusEnable.
 */
package cyvirel.executive.fragments.views.leadsection.customdialog.serviceremove

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class ServiceRemoveReasonModel(

    @SerializedName("id") val id: Int,
    @SerializedName("status") val status: String,
    @SerializedName("status_enable") val statusEnable: Int
) : Parcelable {
    /**
     * A null status read from the parcel throws here, because status is non-null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readInt()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(status)
        parcel.writeInt(statusEnable)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ServiceRemoveReasonModel> {
        override fun createFromParcel(parcel: Parcel): ServiceRemoveReasonModel {
            return ServiceRemoveReasonModel(parcel)
        }

        override fun newArray(size: Int): Array<ServiceRemoveReasonModel?> {
            return arrayOfNulls(size)
        }
    }
}
