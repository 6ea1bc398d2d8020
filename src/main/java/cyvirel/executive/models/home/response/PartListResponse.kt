/*
 * Carries the "service" array of PartDetails parsed by Gson so it can be passed between Android
 * components as a Parcelable. writeToParcel writes the element count and then each element in list
 * order. CREATOR reads the count back and rebuilds that many elements, so both sides must stay in
 * step.
 */
package cyvirel.executive.models.home.response

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class PartListResponse(
    @SerializedName("service")
    val service: List<PartDetails>
): Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PartListResponse> = object : Parcelable.Creator<PartListResponse> {
            override fun createFromParcel(parcel: Parcel): PartListResponse {
                val size = parcel.readInt()
                val list = ArrayList<PartDetails>(size)
                for (i in 0 until size) {
                    list.add(PartDetails.CREATOR.createFromParcel(parcel))
                }
                return PartListResponse(list)
            }

            override fun newArray(size: Int): Array<PartListResponse?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // A count of 0 writes nothing more and reads back as an empty list.
        parcel.writeInt(service.size)
        service.forEach { it.writeToParcel(parcel, flags) }
    }
}
