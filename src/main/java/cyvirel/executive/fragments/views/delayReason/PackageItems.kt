/*
 * Passed between screens as a Parcelable. writeToParcel puts the name, the nested work-done detail
 * and the price in a fixed order, and createFromParcel reads them back in that same order.
 */
package cyvirel.executive.fragments.views.delayReason

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import cyvirel.executive.models.orders.response.WorkDoneDetail

/**
 * One package or service line of an estimate bill: its name, the work done and its price.
 */
data class PackageItems(@field:SerializedName("service_name") val serviceName: String?,
                        @field:SerializedName("work_done_detail") val workDoneDetail: WorkDoneDetail,
                        @field:SerializedName("price") val price: String?) : Parcelable {

    // workDoneDetail is written inline, so the reader calls WorkDoneDetail.CREATOR directly.
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(serviceName)
        // Written between the two strings, so moving this line would shift every read in
        // createFromParcel.
        workDoneDetail.writeToParcel(parcel, flags)
        parcel.writeString(price)
    }

    override fun describeContents(): Int {
        // 0 says the parcel holds no file descriptors.
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PackageItems> {
        override fun createFromParcel(parcel: Parcel): PackageItems {
            return PackageItems(
                    parcel.readString(),
                    WorkDoneDetail.CREATOR.createFromParcel(parcel),
                    parcel.readString())
        }

        override fun newArray(size: Int): Array<PackageItems?> {
            // Slots start as null and are filled by the caller.
            return arrayOfNulls(size)
        }
    }
}
