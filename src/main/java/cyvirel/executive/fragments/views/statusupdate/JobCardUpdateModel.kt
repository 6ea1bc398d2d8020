/*
 * Holds one job card's status update: Gson fills it from JSON through the SerializedName keys on
 * the backing fields, and it travels between Android components as a Parcelable. writeToParcel
 * flattens the seventeen properties in declaration order. The CREATOR companion rebuilds the
 * object by reading the same sequence of types back. The two lists must therefore stay in step
 * whenever a property is added, removed or reordered.
 */
package cyvirel.executive.fragments.views.statusupdate

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

/**
 * Only estimateDelivery is nullable and defaults to an empty string; every other property is
 * declared non-null.
 */
data class JobCardUpdateModel(@field:SerializedName("car") val car: String,
                              @field:SerializedName("customer_email") val customerEmail: String,
                              @field:SerializedName("customer_phone") val customerPhone: String,
                              @field:SerializedName("estimated_delivery") val estimateDelivery: String? = "",
                              @field:SerializedName("order_type") val orderType: Int,
                              @field:SerializedName("coupon_discount") val couponDiscount: String,
                              @field:SerializedName("coupon_name") val couponName: String,
                              @field:SerializedName("coupon_code") val couponCode: String,
                              @field:SerializedName("flat_discount") val flatDiscount: Double,
                              @field:SerializedName("gross_amount") val grossAmount: Double,
                              @field:SerializedName("items") val items: List<String>,
                              @field:SerializedName("name") val name: String,
                              @field:SerializedName("due_amount") val dueAmount: Double,
                              @field:SerializedName("payment_status") val paymentStatus: String,
                              @field:SerializedName("registratino_no") val registratinoNo: String,
                              @field:SerializedName("status_update_time") val statusUpdateTime: String,
                              @field:SerializedName("total_amount") val totalAmount: Double) : Parcelable {

    // Writes each property with the Parcel writer for its type. A Parcel stores no names, so a
    // value's position in this sequence is the only thing that identifies it on reading.
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(car)
        parcel.writeString(customerEmail)
        parcel.writeString(customerPhone)
        // estimateDelivery may be null; writeString records that, and the matching readString
        // returns null for it.
        parcel.writeString(estimateDelivery)
        parcel.writeInt(orderType)
        parcel.writeString(couponDiscount)
        parcel.writeString(couponName)
        parcel.writeString(couponCode)
        parcel.writeDouble(flatDiscount)
        parcel.writeDouble(grossAmount)
        // writeStringList stores the list length followed by each string, which
        // createStringArrayList reads back into an ArrayList.
        parcel.writeStringList(items)
        parcel.writeString(name)
        parcel.writeDouble(dueAmount)
        parcel.writeString(paymentStatus)
        parcel.writeString(registratinoNo)
        parcel.writeString(statusUpdateTime)
        parcel.writeDouble(totalAmount)
    }

    // Returns 0 because none of the fields holds a file descriptor.
    override fun describeContents(): Int {
        return 0
    }

    // The companion is named CREATOR so the Android framework can find it when unparcelling this
    // class.
    companion object CREATOR : Parcelable.Creator<JobCardUpdateModel> {
        /**
         * Reads values in exactly the order writeToParcel wrote them. Each !! throws
         * NullPointerException if a non-null field comes back null, while the fourth read stays
         * nullable for estimateDelivery.
         */
        override fun createFromParcel(parcel: Parcel): JobCardUpdateModel {
            return JobCardUpdateModel(
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString(),
                    parcel.readInt(),
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readDouble(),
                    parcel.readDouble(),
                    parcel.createStringArrayList()!!,
                    parcel.readString()!!,
                    parcel.readDouble(),
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readDouble())
        }

        /**
         * Supplies the typed array Parcel needs for arrays of this class; every slot starts null.
         */
        override fun newArray(size: Int): Array<JobCardUpdateModel?> {
            return arrayOfNulls(size)
        }
    }
}
