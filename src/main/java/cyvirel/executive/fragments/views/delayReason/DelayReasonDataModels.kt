/*
 * Carries an order's billing text, car, fleet, garage, order and itemised package and service
 * data, which Gson fills from JSON keys, and passes it between Android components as a Parcelable.
 * writeToParcel lays the fields out in a fixed sequence, writing each nested object through its
 * own parcel form and putting each list's size before its items. createFromParcel reads exactly
 * that sequence, so the two methods must always change together.
 */
package cyvirel.executive.fragments.views.delayReason

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import cyvirel.executive.models.createorder.FleetObj
import cyvirel.executive.models.createorder.GarageObj
import cyvirel.executive.models.createorder.Order
import cyvirel.executive.models.orders.response.Car

/**
 * Every field except is_only_warranty is non-null, and is_only_warranty defaults to an empty
 * string when the constructor is called without it.
 */
data class DelayReasonDataModels(@field:SerializedName("bill_message") val billMessage: String,
                                 @field:SerializedName("brand") val brand: String,
                                 @field:SerializedName("amount") val amount: String,
                                 @field:SerializedName("car") val car: Car,
                                 @field:SerializedName("car_reg_no") val carRegNo: String,
                                 @field:SerializedName("coupon_message") val couponMessage: String,
                                 @field:SerializedName("customer_name") val customerName: String,
                                 @field:SerializedName("fleet") val fleet: FleetObj,
                                 @field:SerializedName("fleet_id") val fleetId: Int,
                                 @field:SerializedName("fleet_name") val fleetName: String,
                                 @field:SerializedName("fuel_type") val fuelType: String,
                                 @field:SerializedName("garage") val garage: GarageObj,
                                 @field:SerializedName("order") val order: Order,
                                 @field:SerializedName("package_itemised_discount") val packageItemisedDiscount: Double,
                                 @field:SerializedName("grand_total") val grandTotal: Double,
                                 @field:SerializedName("package_items_list") val packageItemsList: List<PackageItems>,
                                 @field:SerializedName("services_items_list") val serviceItemsList: List<PackageItems>,
                                 @SerializedName("is_only_warranty") var is_only_warranty: String? = "") : Parcelable {

    // This write order is the parcel's only layout, and every later read shifts if a write here is
    // added, dropped or moved without the same change in createFromParcel.
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(billMessage)
        parcel.writeString(brand)
        parcel.writeString(amount)
        // Car's own writeToParcel is called directly, with no null marker or class name, so only
        // Car.CREATOR can read these bytes back at this position.
        car.writeToParcel(parcel, flags)
        parcel.writeString(carRegNo)
        parcel.writeString(couponMessage)
        parcel.writeString(customerName)
        fleet.writeToParcel(parcel, flags)
        parcel.writeInt(fleetId)
        parcel.writeString(fleetName)
        parcel.writeString(fuelType)
        garage.writeToParcel(parcel, flags)
        order.writeToParcel(parcel, flags)
        parcel.writeDouble(packageItemisedDiscount)
        parcel.writeDouble(grandTotal)
        // For example, two package items and no service items write 2, then both items, then 0,
        // and the reader's List(size) calls the creator that many times in index order.
        parcel.writeInt(packageItemsList.size)
        // map visits the items in list order, which keeps each item at the same position after the
        // round trip.
        packageItemsList.map {
            it.writeToParcel(parcel,flags)
        }
        parcel.writeInt(serviceItemsList.size)
        serviceItemsList.map {
            it.writeToParcel(parcel,flags)
        }
        // This value is read last without !!, so a null value comes back as null.
        parcel.writeString(is_only_warranty)
    }

    // Zero means the contents hold no special objects such as file descriptors.
    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<DelayReasonDataModels> {
        /**
         * Each readString()!! throws NullPointerException if its slot holds null, because those
         * constructor parameters are non-null.
         */
        override fun createFromParcel(parcel: Parcel): DelayReasonDataModels {
            // Nested objects are written inline and lists as a count followed by the items
            return DelayReasonDataModels(
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    Car.CREATOR.createFromParcel(parcel),
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    FleetObj.CREATOR.createFromParcel(parcel),
                    parcel.readInt(),
                    parcel.readString()!!,
                    parcel.readString()!!,
                    GarageObj.CREATOR.createFromParcel(parcel),
                    Order.CREATOR.createFromParcel(parcel),
                    parcel.readDouble(),
                    parcel.readDouble(),
                    List(parcel.readInt()) { PackageItems.CREATOR.createFromParcel(parcel) },
                    List(parcel.readInt()) { PackageItems.CREATOR.createFromParcel(parcel) },
                    parcel.readString())
        }

        /**
         * Returns an all-null array of the requested size for the Parcelable framework to fill.
         */
        override fun newArray(size: Int): Array<DelayReasonDataModels?> {
            return arrayOfNulls(size)
        }
    }
}
