/*
 * CalculateEstimateModel holds one estimate line item as nullable strings and maps each property
 * to a JSON key through Gson's @SerializedName. It implements Parcelable by hand so Android can
 * pass it through a Parcel. writeToParcel writes all 29 properties in constructor order, and
 * CREATOR.createFromParcel reads them back by position into the primary constructor. The write
 * list and the read list must therefore keep the same order and length. Rates, amounts and flags
 * stay as text, and the class does no arithmetic on them.
 */
package cyvirel.executive.fragments.views.estimateCalculator

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin also generates a no-argument constructor. When Gson
 * uses it, keys missing from the JSON keep these defaults. An explicit JSON null still stores
 * null, and a null read from a Parcel does too, which is why every type is nullable. The tax rate
 * and tax amount fields default to "0.0", and owner_accepted and is_checked default to "0".
 */
data class CalculateEstimateModel(@SerializedName("purchase_item_id")
                                  var purchase_item_id:String?="",
                                  @SerializedName("purchase_name")
                                  var purchase_name:String?="",
                                  @SerializedName("gm_num")
                                  var gm_num:String?="",
                                  @SerializedName("service_name")
                                  var service_name:String?="",
                                  @SerializedName("package_id")
                                  var package_id:String?="",
                                  @SerializedName("package_name")
                                  var package_name:String?="",
                                  @SerializedName("hsn_code")
                                  var hsn_code:String?="",
                                  @SerializedName("quantity")
                                  var quantity:String?="",
                                  @SerializedName("tax_rate")
                                  var tax_rate:String?="",
                                  @SerializedName("tax_amount")
                                  var tax_amount:String?="",
                                  @SerializedName("inclusive_of_tax")
                                  var inclusive_of_tax:String?="",
                                  @SerializedName("price")
                                  var price:String?="",
                                  @SerializedName("brand")
                                  var brand:String?="",
                                  @SerializedName("work_done")
                                  var work_done:String?="",
                                  @SerializedName("discount")
                                  var discount:String?="",
                                  @SerializedName("taxable_amount")
                                  var taxable_amount:String?="",
                                  @SerializedName("is_labour")
                                  var is_labour:String?="",
                                  @SerializedName("total")
                                  var total:String?="",
                                  @SerializedName("part_no")
                                  var part_no:String?="",
                                  @SerializedName("cgst_rate")
                                  var cgst_rate:String? = "0.0",
                                  @SerializedName("sgst_rate")
                                  var sgst_rate:String? = "0.0",
                                  @SerializedName("igst_rate")
                                  var igst_rate:String? = "0.0",
                                  @SerializedName("cgst_amount")
                                  var cgst_amount:String? = "0.0",
                                  @SerializedName("sgst_amount")
                                  var sgst_amount:String? = "0.0",
                                  @SerializedName("igst_amount")
                                  var igst_amount:String? = "0.0",
                                  @SerializedName("work_done_name")
                                  var work_done_name:String? = "",
                                  @SerializedName("owner_accepted")
                                  var owner_accepted:String? = "0",
                                  @SerializedName("is_checked")
                                  var is_checked:String? ="0",
                                  @SerializedName("percent_difference")
                                  var percent_difference:String? ="0.0"

    ):Parcelable{

    // Each writeString call also records null values, so the reader gets them back in the same
    // slots. Writing 29 strings here must match the 29 readString calls in createFromParcel. To
    // add a property, insert its writeString and its readString at the same position as the
    // constructor parameter. If the order drifts, values land in the wrong fields, with no error.
    // The flags argument is ignored.
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(purchase_item_id)
        parcel.writeString(purchase_name)
        parcel.writeString(gm_num)
        parcel.writeString(service_name)
        parcel.writeString(package_id)
        parcel.writeString(package_name)
        parcel.writeString(hsn_code)
        parcel.writeString(quantity)
        parcel.writeString(tax_rate)
        parcel.writeString(tax_amount)
        parcel.writeString(inclusive_of_tax)
        parcel.writeString(price)
        parcel.writeString(brand)
        parcel.writeString(work_done)
        parcel.writeString(discount)
        parcel.writeString(taxable_amount)
        parcel.writeString(is_labour)
        parcel.writeString(total)
        parcel.writeString(part_no)
        parcel.writeString(cgst_rate)
        parcel.writeString(sgst_rate)
        parcel.writeString(igst_rate)
        parcel.writeString(cgst_amount)
        parcel.writeString(sgst_amount)
        parcel.writeString(igst_amount)
        parcel.writeString(work_done_name)
        parcel.writeString(owner_accepted)
        parcel.writeString(is_checked)
        parcel.writeString(percent_difference)
    }

    // Returns 0 because only strings are written and the parcel carries no file descriptors.
    override fun describeContents(): Int {
        return 0
    }

    // The companion object is named CREATOR, which gives the class the static CREATOR field that
    // the Parcelable framework looks up when it rebuilds instances.
    companion object CREATOR : Parcelable.Creator<CalculateEstimateModel> {
        override fun createFromParcel(parcel: Parcel): CalculateEstimateModel {
            // Arguments are matched by position, so the nth readString fills the nth constructor
            // parameter. Default values are not used on this path. A null that was written comes
            // back as null rather than as "" or "0.0", and a written "1" for is_checked comes back
            // as "1".
            return CalculateEstimateModel(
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
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString()
            )
        }

        /**
         * Returns an array of the requested size with every slot null, as the Parcelable.Creator
         * contract expects for typed arrays.
         */
        override fun newArray(size: Int): Array<CalculateEstimateModel?> {
            return arrayOfNulls(size)
        }
    }


    // Assigns the value directly, with no check, so any string is accepted even though the default
    // is "0". Because is_checked is a constructor property of a data class, it takes part in
    // equals and hashCode. Calling this on an item held in a hash-based collection changes how
    // that item compares and hashes.
    fun setIsChecked(value:String){
        this.is_checked = value
    }



}
