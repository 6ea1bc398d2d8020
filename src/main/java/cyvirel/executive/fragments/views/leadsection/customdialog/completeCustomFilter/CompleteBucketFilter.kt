/*
 * Holds one selectable service filter entry, read from JSON by the Gson field names. It flattens
 * into a Parcel so that a list of them can travel through Bundle arguments and Intent extras, with
 * isChecked carrying the user's selection alongside the server fields.
 */
package cyvirel.executive.fragments.views.leadsection.customdialog.completeCustomFilter

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class CompleteBucketFilter(
    @SerializedName("id")
    val id: Int,
    @SerializedName("service_id")
    val serviceId:String,
    @SerializedName("service_name")
    val serviceName:String,
    var isChecked: Boolean = false
) :
    Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(serviceId)
        parcel.writeString(serviceName)
        parcel.writeInt(if (isChecked) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CompleteBucketFilter> {
        override fun createFromParcel(parcel: Parcel): CompleteBucketFilter {
            // Reads the fields in exactly the order writeToParcel wrote them: id, serviceId,
            // serviceName, then the 1/0 flag. The two !! rely on the non-null String properties
            // having been written.
            return CompleteBucketFilter(
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readInt() != 0
            )
        }

        override fun newArray(size: Int): Array<CompleteBucketFilter?> {
            return arrayOfNulls(size)
        }
    }
}
