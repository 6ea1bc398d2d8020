/*
 * Carries the amounts of a calculated estimate, read from JSON under the Gson keys, and implements
 * Parcelable so it can be passed between Android components. writeToParcel and CREATOR must handle
 * the four strings in the same order.
 */
package cyvirel.executive.fragments.views.estimateCalculator

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class EstimateCalculateModel(
    @SerializedName("discounted_amount")
    val discountedAmount: String? = "",

    @SerializedName("total_amount")
    val totalAmount: String? = "",

    @SerializedName("total_discount")
    val totalDiscount: String? = "",

    @SerializedName("flat_discount")
    val flatDiscount: String? = "" ): Parcelable {

    /**
     * The write order here must match the read order in createFromParcel, or values land in the
     * wrong fields after unparcelling.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(discountedAmount)
        parcel.writeString(totalAmount)
        parcel.writeString(totalDiscount)
        parcel.writeString(flatDiscount)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<EstimateCalculateModel> {
            override fun createFromParcel(parcel: Parcel): EstimateCalculateModel {
                return EstimateCalculateModel(
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString()
                )
            }

            override fun newArray(size: Int): Array<EstimateCalculateModel?> {
                return arrayOfNulls(size)
            }
        }
    }
}
