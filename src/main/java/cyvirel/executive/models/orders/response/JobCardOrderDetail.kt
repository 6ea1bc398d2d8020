/*
 * Holds one job card line item, parsed from JSON by Gson through the SerializedName keys, and lets
 * it travel between Android components as a Parcelable. writeToParcel writes the sixteen
 * properties in declaration order, and the Parcel constructor, reached through CREATOR, reads them
 * back in that same order, so both sides must change together. Strings written as null also read
 * back as null.
 */
package cyvirel.executive.models.orders.response

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

/**
 * The four numeric properties have no default, so every caller must pass them, even as null. The
 * string defaults apply only when an argument is omitted, never in the Parcel constructor.
 */
data class JobCardOrderDetail(
    @SerializedName("id")
    var id: String? = "",
    @SerializedName("order_id")
    var orderId: String? = "",
    @SerializedName("package_id")
    var packageId: String? = "",
    @SerializedName("service_id")
    var serviceId: String? = "",
    @SerializedName("quantity")
    var quantity: Float?,
    @SerializedName("part_no")
    var partNo: String? = "",
    @SerializedName("name")
    var name: String? = "",
    @SerializedName("brand_used")
    var brandUsed: String? = "",
    @SerializedName("work")
    var work: String? = "",
    @SerializedName("paid_by")
    var paidBy: String? = "",
    @SerializedName("labour_price")
    var labourPrice: Double?,
    @SerializedName("material_price")
    var materialPrice: Float?,
    @SerializedName("remark")
    var remark: String? = "",
    @SerializedName("inclusive_of_taxes")
    var inclusiveOfTaxes: Float?,
    @SerializedName("created_at")
    var createdAt: String? = "",
    @SerializedName("updated_at")
    var updatedAt: String? = ""
) : Parcelable {
    // Nullable numbers are preceded by a presence flag: 0 = null, 1 = value follows
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() == 0) null else parcel.readFloat(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() == 0) null else parcel.readDouble(),
        if (parcel.readInt() == 0) null else parcel.readFloat(),
        parcel.readString(),
        if (parcel.readInt() == 0) null else parcel.readFloat(),
        parcel.readString(),
        parcel.readString()
    ) {
    }

    /**
     * The write order is the wire format. Adding, removing or reordering a field on one side only
     * makes every later read take the wrong bytes.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(orderId)
        parcel.writeString(packageId)
        parcel.writeString(serviceId)
        // Copying to a local lets the smart cast to Float work on a var property. For example, 2.5
        // writes 1 then 2.5f, while null writes only 0 and the reader skips the float.
        val quantity = this.quantity
        if (quantity == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeFloat(quantity)
        }
        parcel.writeString(partNo)
        parcel.writeString(name)
        parcel.writeString(brandUsed)
        parcel.writeString(work)
        parcel.writeString(paidBy)
        val labourPrice = this.labourPrice
        if (labourPrice == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            // labourPrice is the one Double, so the reader must use readDouble here, or every
            // field after it shifts.
            parcel.writeDouble(labourPrice)
        }
        val materialPrice = this.materialPrice
        if (materialPrice == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeFloat(materialPrice)
        }
        parcel.writeString(remark)
        val inclusiveOfTaxes = this.inclusiveOfTaxes
        if (inclusiveOfTaxes == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeFloat(inclusiveOfTaxes)
        }
        parcel.writeString(createdAt)
        parcel.writeString(updatedAt)
    }

    override fun describeContents(): Int = 0

    /**
     * Android finds this companion by the name CREATOR when rebuilding instances. newArray returns
     * nulls for the framework to fill.
     */
    companion object CREATOR : Parcelable.Creator<JobCardOrderDetail> {
        override fun createFromParcel(parcel: Parcel): JobCardOrderDetail = JobCardOrderDetail(parcel)
        override fun newArray(size: Int): Array<JobCardOrderDetail?> = arrayOfNulls(size)
    }

}
