/*
 * Holds one sub-part of a job card, filled by Gson from the JSON keys in its annotations and
 * flattened into an Android Parcel to pass between components. writeToParcel and createFromParcel
 * must visit the fields in the same order. Each list is written as its size followed by its
 * elements, and reading takes that size first to know how many nested records to rebuild.
 */
package cyvirel.executive.models.orders.jobcard

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class SubPartModel(
    @SerializedName("brands")
    var brands: List<BrandList> = listOf(),
    @SerializedName("deal_found")
    var dealFound: String? = "",
    @SerializedName("hsn")
    var hsn: String? = "",
    @SerializedName("labours")
    var labours: List<Labour> = listOf(),
    @SerializedName("part_name")
    var partName: String? = "",
    @SerializedName("quantity")
    var quantity: String? = "",
    @SerializedName("tax")
    var tax: String? = "",
    @SerializedName("work_done")
    var workDone: List<WorkDone> = listOf()
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.apply {
            // The size prefix tells createFromParcel how many BrandList records follow; for
            // example, two brands write 2, then each brand's own fields.
            writeInt(brands.size)
            brands.forEach { it.writeToParcel(this,flags) }
            writeString(dealFound)
            writeString(hsn)
            writeInt(labours.size)
            labours.forEach { it.writeToParcel(this,flags) }
            writeString(partName)
            writeString(quantity)
            writeString(tax)
            writeInt(workDone.size)
            workDone.forEach { it.writeToParcel(this,flags) }
        }
    }

    /**
     * Naming the companion CREATOR exposes it as the static CREATOR field that Android's Parcel
     * machinery looks up.
     */
    companion object CREATOR : Parcelable.Creator<SubPartModel> {
        override fun createFromParcel(parcel: Parcel): SubPartModel {
            // Kotlin evaluates the arguments from left to right, so these reads run in the same
            // order as the writes in writeToParcel.
            return SubPartModel(
                brands = ArrayList<BrandList>().apply{
                    // The count is read once, and exactly that many BrandList objects are rebuilt;
                    // a count of 0 gives an empty list.
                    repeat(parcel.readInt()) {
                        add(BrandList.CREATOR.createFromParcel(parcel))
                    }
                },
                dealFound = parcel.readString(),
                hsn = parcel.readString(),
                labours = ArrayList<Labour>().apply{
                    repeat(parcel.readInt()) {
                        add(Labour.CREATOR.createFromParcel(parcel))
                    }
                },
                partName = parcel.readString(),
                quantity = parcel.readString(),
                tax = parcel.readString(),
                workDone = ArrayList<WorkDone>().apply{
                    repeat(parcel.readInt()) {
                        add(WorkDone.CREATOR.createFromParcel(parcel))
                    }
                }
            )
        }

        override fun newArray(size: Int): Array<SubPartModel?> {
            return arrayOfNulls(size)
        }
    }
}
