/*
 * Holds one job card work item as the app receives it from JSON and as it is passed between
 * Android components. Gson fills the properties by the JSON keys in their SerializedName
 * annotations. Properties without one, such as isCheck, type and typeName, are matched by their
 * own names. writeToParcel writes every constructor property in order, and
 * CREATOR.createFromParcel reads them back by position into the same constructor. The two lists
 * must therefore match exactly in order and in type. Nullable Ints go out as a presence flag,
 * Booleans as 0 or 1, and the brand list as a count followed by its entries.
 */
package cyvirel.executive.models.orders.jobcard

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * Most values, even prices, rates and amounts, are nullable Strings with string defaults such as
 * "0" or "0.0", so any caller doing arithmetic must parse them. Every parameter has a default, so
 * Kotlin also generates a parameterless constructor. That means a key missing from the JSON keeps
 * its default, while an explicit JSON null leaves the property null. As a data class, equals,
 * hashCode and copy cover every property here, including brandsList and isCheck.
 */
data class WorkDone(
    @SerializedName("desc")
    var desc: String? = "",
    @SerializedName("category_id")
    var categoryId: String? = "",
    @SerializedName("brand_lists")
    var brandsList: ArrayList<BrandList> = arrayListOf(),
    @SerializedName("max_cr_price")
    var maxCrPrice: String? = "",
    @SerializedName("id")
    var id: String? = "0",
    @SerializedName("labour_id")
    var labourId: String? = "0",
    @SerializedName("labour_price")
    var labourPrice: String? = "0.0",
    @SerializedName("name")
    var name: String? = "",
    @SerializedName("tax")
    var tax: String? = "0.0",
    var isCheck: Boolean = false,
    @SerializedName("order_id")
    var orderId: String? = "0",
    @SerializedName("package_id")
    var packageId: String? = "0",
    @SerializedName("package_name")
    var packageName: String? = "",
    @SerializedName("gm_num")
    var gmNum: String? = "0",
    @SerializedName("cr_max_price")
    var crMaxPrice: String? = "0",
    @SerializedName("service_name")
    var serviceName: String? = "",
    @SerializedName("description")
    var description: String? = "",
    @SerializedName("created_at")
    var createdAt: String? = "",
    @SerializedName("updated_at")
    var updatedAt: String? = "",
    @SerializedName("service_id")
    var serviceId: String? = "0",
    @SerializedName("hsn_code")
    var hsnCode: String? = "",
    @SerializedName("quantity")
    var quantity: String? = "1.0",
    @SerializedName("tax_rate")
    var taxRate: String? = "0.0",
    @SerializedName("tax_amount")
    var taxAmount: String? = "0.0",
    @SerializedName("total")
    var total: String? = "0.0",
    @SerializedName("part_no")
    var partNo: String? = "",
    @SerializedName("is_checked")
    var isChecked: String? = "",
    @SerializedName("is_approved")
    var isApproved: String? = "",
    @SerializedName("is_garage_checked")
    var isGarageChecked: String? = "",
    @SerializedName("inclusive_of_tax")
    var inclusiveOfTax: String? = "0",
    @SerializedName("brand")
    var brand: String? = "",
    @SerializedName("work_done_id")
    var workDoneId: String? = "0",
    @SerializedName("ins_payable")
    var insPayable: String? = "0",
    @SerializedName("work_done_name")
    var workDoneName: String? = "",
    @SerializedName("discount")
    var discount: String? = "0",
    @SerializedName("taxable_amount")
    var taxableAmount: String? = "0.0",
    @SerializedName("material_cost")
    var materialCost: String? = "0.0",
    @SerializedName("labour_cost")
    var labourCost: String? = "0.0",
    @SerializedName("is_labour")
    var isLabour: String? = "0",
    @SerializedName("price")
    var price: String? = "0.0",
    @SerializedName("cgst_rate")
    var cgstRate: String? = "0.0",
    @SerializedName("sgst_rate")
    var sgstRate: String? = "0.0",
    @SerializedName("igst_rate")
    var igstRate: String? = "0.0",
    @SerializedName("cgst_amount")
    var cgstAmount: String? = "0.0",
    @SerializedName("sgst_amount")
    var sgstAmount: String? = "0.0",
    @SerializedName("igst_amount")
    var igstAmount: String? = "0.0",
    @SerializedName("surveyor_acceptance_pct")
    var surveyorAcceptancePct: String? = "0",
    @SerializedName("owner_accepted")
    var ownerAccepted: String? = "0",
    @SerializedName("surveyor_accepted")
    var surveyorAccepted: String? = "0",
    @SerializedName("percent_diiference")
    var percentDifference: String? = "0.0",
    var type: String? = "",
    var typeName: String? = "",
    @SerializedName("assembly")
    var assembly: String? = "",

    @SerializedName("dcpm_id")
    var dcpmId: String? = "",
    @SerializedName("labour_hsn")
    var labourHsn: String? = "",
    @SerializedName("labour_tax")
    var labourTax: Int? = 0,
    @SerializedName("lwdm_id")
    var lwdmId: Int? = 0,
    @SerializedName("model")
    var model: String? = "",
    @SerializedName("part_name")

    var partName: String? = "",
    @SerializedName("new_part_name")
    var newPartName: String? = "",
    @SerializedName("part_price")
    var partPrice: Int? = 0,
    @SerializedName("variant")
    var variant: String? = "",
    @SerializedName("work_done")
    var workDone: String? = "",
    @SerializedName("yome")
    var yome: String? = "",
    @SerializedName("yoms")
    var yoms: String? = "",
    @SerializedName("is_subscription")
    var is_subscription: Int = 0,
    @SerializedName("brand_enable")
    var brand_enable: Boolean = false,
    @SerializedName("is_miles_membership")
    var is_miles_membership: Boolean = false,
    @SerializedName("subscription_discount")
    var subscriptionDiscount: Double = 0.0,
    @SerializedName("cat_id")
    var cat_id: Int = 0,
    @SerializedName("sub_cat_id")
    var sub_cat_id: Int = 0,
    @SerializedName("cpm_id")
    var cpm_id: Int = 0,
    @SerializedName("warranty_service")
    var warranty_service: Boolean = false
) : Parcelable {
    // Naming the companion CREATOR exposes it as the static CREATOR field that the Parcelable
    // framework looks up to rebuild instances of this class.
    companion object CREATOR : Parcelable.Creator<WorkDone> {
        /**
         * Reads values in exactly the sequence writeToParcel wrote them. A Parcel carries no field
         * names, so one value out of place shifts every later read and puts data in the wrong
         * property.
         */
        override fun createFromParcel(parcel: Parcel): WorkDone {
            // The arguments are positional and follow the constructor parameters one for one. For
            // the three nullable Ints, the flag is read first and the value is read only when the
            // flag is non-zero. So a null labourTax consumes one int (0), while a labourTax of 5
            // consumes two (1, then 5).
            return WorkDone(
                parcel.readString(),
                parcel.readString(),
                // brand list is stored as a count followed by each entry
                parcel.readInt().let { count ->
                    ArrayList<BrandList>(count).apply {
                        // count is the size written by writeToParcel and also sets the list's
                        // starting capacity. With a count of 2, BrandList's own creator reads two
                        // entries back to back. A count of 0 gives an empty list, not null.
                        repeat(count) { add(BrandList.CREATOR.createFromParcel(parcel)) }
                    }
                },
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readInt() != 0,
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
                if (parcel.readInt() == 0) null else parcel.readInt(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readInt(), parcel.readInt() != 0, parcel.readInt() != 0,
                parcel.readDouble(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt() != 0
            )
        }

        /**
         * Gives the framework an array of the requested size, filled with nulls, for holding
         * unparcelled items.
         */
        override fun newArray(size: Int): Array<WorkDone?> {
            return arrayOfNulls(size)
        }
    }

    // Returning 0 declares that no file descriptors are among the written values.
    override fun describeContents(): Int {
        return 0
    }

    // Every write here has a matching read, at the same position, in createFromParcel. Any new
    // property has to be added at the same place in both methods.
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(desc)
        parcel.writeString(categoryId)
        // The size goes out before the entries so the reader knows how many BrandList records to
        // consume.
        parcel.writeInt(brandsList.size)
        for (item in brandsList) {
            // Each entry writes itself through BrandList's own writeToParcel, with the caller's
            // flags passed along, so its layout is defined by that class.
            item.writeToParcel(parcel, flags)
        }
        parcel.writeString(maxCrPrice)
        parcel.writeString(id)
        parcel.writeString(labourId)
        parcel.writeString(labourPrice)
        parcel.writeString(name)
        parcel.writeString(tax)
        // A Boolean goes out as 1 or 0, and the reader turns any non-zero int back into true.
        parcel.writeInt(if (isCheck) 1 else 0)
        parcel.writeString(orderId)
        parcel.writeString(packageId)
        parcel.writeString(packageName)
        parcel.writeString(gmNum)
        parcel.writeString(crMaxPrice)
        parcel.writeString(serviceName)
        parcel.writeString(description)
        parcel.writeString(createdAt)
        parcel.writeString(updatedAt)
        parcel.writeString(serviceId)
        parcel.writeString(hsnCode)
        parcel.writeString(quantity)
        parcel.writeString(taxRate)
        parcel.writeString(taxAmount)
        parcel.writeString(total)
        parcel.writeString(partNo)
        parcel.writeString(isChecked)
        parcel.writeString(isApproved)
        parcel.writeString(isGarageChecked)
        parcel.writeString(inclusiveOfTax)
        parcel.writeString(brand)
        parcel.writeString(workDoneId)
        parcel.writeString(insPayable)
        parcel.writeString(workDoneName)
        parcel.writeString(discount)
        parcel.writeString(taxableAmount)
        parcel.writeString(materialCost)
        parcel.writeString(labourCost)
        parcel.writeString(isLabour)
        parcel.writeString(price)
        parcel.writeString(cgstRate)
        parcel.writeString(sgstRate)
        parcel.writeString(igstRate)
        parcel.writeString(cgstAmount)
        parcel.writeString(sgstAmount)
        parcel.writeString(igstAmount)
        parcel.writeString(surveyorAcceptancePct)
        parcel.writeString(ownerAccepted)
        parcel.writeString(surveyorAccepted)
        parcel.writeString(percentDifference)
        parcel.writeString(type)
        parcel.writeString(typeName)
        parcel.writeString(assembly)
        parcel.writeString(dcpmId)
        parcel.writeString(labourHsn)
        // A plain int cannot carry null, so a flag of 0 means null and a flag of 1 means a value
        // follows.
        if (labourTax == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            // labourTax is a mutable property, so the compiler will not smart-cast it after the
            // null check, and the non-null assertion is needed to get an Int.
            parcel.writeInt(labourTax!!)
        }
        // lwdmId uses the same flag-then-value layout, and its read comes right after labourTax's.
        if (lwdmId == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(lwdmId!!)
        }
        // These three strings sit between lwdmId and partPrice on the reading side as well.
        parcel.writeString(model)
        parcel.writeString(partName)
        parcel.writeString(newPartName)
        // partPrice is the third nullable Int, written with the same flag layout right after
        // newPartName.
        if (partPrice == null){
            parcel.writeInt(0)
        }
        else{
            parcel.writeInt(1)
            parcel.writeInt(partPrice!!)
        }

        parcel.writeString(variant)
        parcel.writeString(workDone)
        parcel.writeString(yome)
        parcel.writeString(yoms)
        // is_subscription is non-null, so it is written as a bare int with no presence flag.
        parcel.writeInt(is_subscription)
        // brand_enable and is_miles_membership follow is_subscription and become 1 or 0, matching
        // the three reads placed together on one line in createFromParcel.
        parcel.writeInt(if (brand_enable) 1 else 0)
        parcel.writeInt(if (is_miles_membership) 1 else 0)
        // The double is written with writeDouble, so the reader must use readDouble at this exact
        // position, or the following int reads will be misaligned.
        parcel.writeDouble(subscriptionDiscount)
        // These three category ids are bare ints, read back in the same cat_id, sub_cat_id, cpm_id
        // order.
        parcel.writeInt(cat_id)
        parcel.writeInt(sub_cat_id)
        parcel.writeInt(cpm_id)
        // warranty_service is the last value written and the last argument read, so anything
        // appended must go after it on both sides.
        parcel.writeInt(if (warranty_service) 1 else 0)

    }

}
