/*
 * Holds one order line as Gson parses it from JSON. Every field has a default, so a missing key
 * leaves a zero or an empty string. The class is Parcelable, so lines can travel in a Bundle or
 * Intent. writeToParcel and CREATOR.createFromParcel must stay in step: the same ten fields, in
 * the same order, each written and read as the same kind (int, double or string).
 */
package cyvirel.executive.fragments.views.mobileorders

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * One line of a Mobil order: a variant in a pack type and size, its quantity and prices. A line's
 * amount is variantSizeNumeric × taxAmount × quantity.
 */
data class OrderItem(
    @SerializedName("id")
    var id: Int = 0,
    @SerializedName("variant_name")
    var variantName: String = "",
    @SerializedName("variant_type")
    var variantType: String = "",
    @SerializedName("variant_size")
    var variantSize: String = "",
    @SerializedName("variant_size_numeric")
    var variantSizeNumeric: Double = 0.0,
    @SerializedName("quantity")
    var quantity: Double = 0.0,
    @SerializedName("price_per_unit")
    var pricePerUnit: Double = 0.0,
    @SerializedName("tax_rate")
    var taxRate: Int = 0,
    @SerializedName("tax_amount")
    var taxAmount: Int = 0,
    @SerializedName("total_price")
    var totalPrice: Double = 0.0
) : Parcelable {

    /**
     * createFromParcel reads the fields back in this same order.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(variantName)
        parcel.writeString(variantType)
        parcel.writeString(variantSize)
        parcel.writeDouble(variantSizeNumeric)
        parcel.writeDouble(quantity)
        parcel.writeDouble(pricePerUnit)
        // taxRate and taxAmount are Ints, so they are written with writeInt. Changing either type
        // means changing both this write and the matching readInt.
        parcel.writeInt(taxRate)
        parcel.writeInt(taxAmount)
        parcel.writeDouble(totalPrice)
    }

    /**
     * Returns 0 because the parcel carries no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<OrderItem> {
        override fun createFromParcel(parcel: Parcel): OrderItem {
            // The values are passed by position, so the read order maps straight onto the
            // constructor's parameter order. A readString that yields null becomes an empty
            // string, because the String fields are non-null.
            return OrderItem(
                parcel.readInt(),
                parcel.readString() ?: "",
                parcel.readString() ?: "",
                parcel.readString() ?: "",
                parcel.readDouble(),
                parcel.readDouble(),
                parcel.readDouble(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readDouble()
            )
        }

        /**
         * Parcelable.Creator requires this for typed arrays; every slot starts as null.
         */
        override fun newArray(size: Int): Array<OrderItem?> {
            return arrayOfNulls(size)
        }
    }
}
