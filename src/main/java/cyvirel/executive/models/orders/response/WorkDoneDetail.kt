/*
 * Carries one work-done entry from a Gson-parsed orders response and lets it move between Android
 * components as a Parcelable. The parcel holds six strings with no keys, so writeToParcel and
 * createFromParcel must keep the same field order.
 */
package cyvirel.executive.models.orders.response

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class WorkDoneDetail(
    @SerializedName("created_at")
    var createdAt: String? = "",
    @SerializedName("desc")
    var desc: String? = "",
    @SerializedName("id")
    var id: String? = "0",
    @SerializedName("is_labour")
    var isLabour: String? = "0",
    @SerializedName("name")
    var name: String? = "",
    @SerializedName("updated_at")
    var updatedAt: String? = ""
): Parcelable {

    /**
     * Writes in constructor order, so createFromParcel can pass its six reads straight to the
     * positional constructor; reordering either side shifts values into the wrong fields.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(createdAt)
        parcel.writeString(desc)
        parcel.writeString(id)
        parcel.writeString(isLabour)
        parcel.writeString(name)
        parcel.writeString(updatedAt)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android finds this static CREATOR to rebuild instances, and any null read back stays valid
     * because every field is nullable.
     */
    companion object CREATOR : Parcelable.Creator<WorkDoneDetail> {
        override fun createFromParcel(parcel: Parcel): WorkDoneDetail {
            return WorkDoneDetail(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString())
        }

        override fun newArray(size: Int): Array<WorkDoneDetail?> {
            return arrayOfNulls(size)
        }
    }
}
