/*
 * Holds a lead status: a row id, a status code and its display name, all nullable, read from JSON
 * by Gson. It is parcelled as two marker-prefixed Ints followed by the name, and CREATOR reads
 * them back in that order.
 */
package cyvirel.executive.models.lead

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data  class Status (@SerializedName("id") var id: Int?,
                         @SerializedName("status_id") var statusId: Int?,
                         @SerializedName("status_name") var statusName: String?): Parcelable{

    /**
     * A null Int is written as a single 0. A present one is written as 1 and then the value, so
     * statusId = 3 writes 1, 3.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        if (id == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(id!!)
        }
        if (statusId == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(statusId!!)
        }
        parcel.writeString(statusName)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Status> {
        override fun createFromParcel(parcel: Parcel): Status {
            // Each condition reads the marker, and only a nonzero marker leads to a second read
            // for the value, keeping the reads aligned with writeToParcel.
            return Status(
                    if (parcel.readInt() == 0) null else parcel.readInt(),
                    if (parcel.readInt() == 0) null else parcel.readInt(),
                    parcel.readString())
        }

        override fun newArray(size: Int): Array<Status?> {
            return arrayOfNulls(size)
        }
    }
}
