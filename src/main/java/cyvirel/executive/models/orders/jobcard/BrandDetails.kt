/*
 * Holds one brand product that Gson fills from JSON and Android parcels by hand, including the
 * on-screen isChecked flag, so the row selection travels with the product. The private parcel
 * constructor reads twelve strings and one int in exactly the order that writeToParcel writes
 * them.
 */
package cyvirel.executive.models.orders.jobcard

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

/**
 * One product of a brand in BrandList (a battery by ampere and rating, or a tyre by size and
 * tube type) with its price and warranty. isChecked is the row selection on screen.
 */
data class BrandDetails(
    @SerializedName("id") var id: String? = "",
    @SerializedName("name") var name: String? = "",
    @SerializedName("image_1_url") var image1Url: String? = "",
    @SerializedName("price") var price: String? = "",
    @SerializedName("cr_max_price") var crMaxPrice: String? = "",
    @SerializedName("total") var total: String? = "",
    @SerializedName("warranty") var warranty: String? = "",
    @SerializedName("warranty_text") var warrantyText: String? = "",
    @SerializedName("ampere") var ampere: String? = "",
    @SerializedName("overall_rating") var overallRating: String? = "",
    @SerializedName("tyre_size") var tyreSize: String? = "",
    @SerializedName("tube_type") var tubeType: String? = "",
    var isChecked: Boolean = false,
) : Parcelable {

    /**
     * The constructor is private, so other code goes through CREATOR.createFromParcel. Values map
     * by position onto the primary constructor's parameters, so a new field must be added at the
     * same place here and in writeToParcel.
     */
    private constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt() != 0,
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(name)
        parcel.writeString(image1Url)
        parcel.writeString(price)
        parcel.writeString(crMaxPrice)
        parcel.writeString(total)
        parcel.writeString(warranty)
        parcel.writeString(warrantyText)
        parcel.writeString(ampere)
        parcel.writeString(overallRating)
        parcel.writeString(tyreSize)
        parcel.writeString(tubeType)
        // The flag travels as an int: true writes 1 and false writes 0. The reader treats any
        // non-zero value as true.
        parcel.writeInt(if (isChecked) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * newArray hands out an array of nulls of the requested size, which the parcel framework fills
     * when it reads a list of these objects.
     */
    companion object CREATOR : Parcelable.Creator<BrandDetails> {
        override fun createFromParcel(parcel: Parcel): BrandDetails {
            return BrandDetails(parcel)
        }

        override fun newArray(size: Int): Array<BrandDetails?> {
            return arrayOfNulls(size)
        }
    }
}
