/*
 * Holds one brand option of a job card, filled by Gson from the JSON keys named in SerializedName,
 * plus two flags that have no JSON key. It is passed between components by hand-written Parcelable
 * code: writeToParcel writes every field in a fixed order, and CREATOR hands the Parcel to the
 * private constructor, which reads them back in that same order.
 */
package cyvirel.executive.models.orders.jobcard

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class BrandList(
    @SerializedName("brand_image") var brandImage: String? = "",
    @SerializedName("brand_details") var brandDetails: ArrayList<BrandDetails> = arrayListOf(),
    @SerializedName("brand_description") var brand_description: String? = "",
    @SerializedName("default") var default: String? = "",
    @SerializedName("brand_name") var brand_name: String? = "",
    @SerializedName("extra_price") var extra_price: String? = "",
    @SerializedName("recommended_brand") var recommended_brand: String? = "",
    @SerializedName("is_tyre") var isTyre: Boolean = false,
    var isCollapsed: Boolean = false,
    var isChecked: Boolean = false,
) : Parcelable {

    /**
     * Reads must follow writeToParcel's order exactly, or every later field is read misaligned.
     */
    private constructor(parcel: Parcel) : this(
        parcel.readString(),
        // Count followed by the entries, as written in writeToParcel
        ArrayList<BrandDetails>().apply {
            repeat(parcel.readInt()) {
                // Each entry is read by BrandDetails' own creator, so it must use exactly what
                // BrandDetails.writeToParcel writes.
                add(BrandDetails.CREATOR.createFromParcel(parcel))
            }
        },
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt() != 0,
        parcel.readInt() != 0,
        parcel.readInt() != 0,
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(brandImage)
        // The count comes first so the reader knows how many entries follow: two details give 2,
        // then two entries.
        parcel.writeInt(brandDetails.size)
        brandDetails.forEach {
            it.writeToParcel(parcel, flags)
        }
        parcel.writeString(brand_description)
        parcel.writeString(default)
        parcel.writeString(brand_name)
        parcel.writeString(extra_price)
        parcel.writeString(recommended_brand)
        // Booleans are stored as 1 or 0, and the reader takes any non-zero value as true.
        parcel.writeInt(if (isTyre) 1 else 0)
        parcel.writeInt(if (isCollapsed) 1 else 0)
        parcel.writeInt(if (isChecked) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android finds the creator under the name CREATOR.
     */
    companion object CREATOR : Parcelable.Creator<BrandList> {
        override fun createFromParcel(parcel: Parcel): BrandList {
            return BrandList(parcel)
        }

        override fun newArray(size: Int): Array<BrandList?> {
            return arrayOfNulls(size)
        }
    }
}
