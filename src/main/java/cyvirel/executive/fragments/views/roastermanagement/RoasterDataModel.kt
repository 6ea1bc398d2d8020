/*
 * Holds one roster entry: an id and a tomorrow-assignment flag. The SerializedName keys name its
 * fields in the JSON request, and Parcelable support lets it travel through Android bundles. The
 * writer and the CREATOR must use the same field order to stay in step.
 */
package cyvirel.executive.fragments.views.roastermanagement

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class RoasterDataModel(@SerializedName("cr_id")
                            var id: Long? = 0,
                            @SerializedName("is_assign_tomorrow")
                            var isAssign: Int = 0): Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<RoasterDataModel> = object : Parcelable.Creator<RoasterDataModel> {
            // A leading 0 marks a null id
            override fun createFromParcel(parcel: Parcel): RoasterDataModel  =
                RoasterDataModel(if (parcel.readInt() == 0) null else parcel.readLong(), parcel.readInt())
            override fun newArray(size: Int): Array<RoasterDataModel?> = arrayOfNulls(size)
        }
    }



    override fun describeContents(): Int = 0
    override fun writeToParcel(dest: Parcel, flags: Int) {
        with(dest) {
            if (id == null) {
                writeInt(0)
            } else {
                // The flag written before the id tells the reader whether a long follows, so a
                // null id costs one int and the reader can still find isAssign in the right place.
                writeInt(1)
                writeLong(id!!)
            }
            writeInt(isAssign)
        }
    }
}
