/*
 * Holds one car record that Gson fills from JSON using the SerializedName keys, and that can be
 * passed between Android components as a Parcelable. writeToParcel writes the fields in a fixed
 * order, and the secondary constructor reads them back in exactly that order. Each of the two
 * nested objects is preceded by an int flag that tells the reader whether to call that type's
 * CREATOR. Adding, removing or reordering a field needs the same change in both places, or every
 * later value is read into the wrong property.
 */
package cyvirel.executive.models.lead

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import cyvirel.executive.models.home.response.CarVariant
import cyvirel.executive.models.orders.response.CarTbl

/**
 * Every String property defaults to an empty string except newCarTypeId, which defaults to "0";
 * carTbl and carVariant have no default, so Kotlin callers must always pass them.
 */
data class Car(
    @SerializedName("average_mileage")
    var averageMileage: String? = "",
    @SerializedName("buyer_address_id")
    var buyerAddressId: String? = "",
    @SerializedName("car_created_by")
    var carCreatedBy: String? = "",
    @SerializedName("car_deleted")
    var carDeleted: String? = "",
    @SerializedName("year_of_mfg")
    var yearofMfg: String? = "",
    @SerializedName("car_tbl")
    var carTbl: CarTbl?,
    @SerializedName("car_variant")
    var carVariant: CarVariant?,
    @SerializedName("car_type_id")
    var carTypeId: String? = "",
    @SerializedName("chassis_no")
    var chassisNo: String? = "",
    @SerializedName("contract_type")
    var contractType: String? = "",
    @SerializedName("deleted_at")
    var deletedAt: String? = "",
    @SerializedName("driver_contact")
    var driverContact: String? = "",
    @SerializedName("driver_name")
    var driverName: String? = "",
    @SerializedName("fleet_id")
    var fleetId: String? = "",
    @SerializedName("fuel_type")
    var fuelType: String? = "",
    @SerializedName("id")
    var id: String? = "",
    @SerializedName("last_service_date")
    var lastServiceDate: String? = "",
    @SerializedName("new_car_type_id")
    var newCarTypeId: String? = "0",
    @SerializedName("next_service_date")
    var nextServiceDate: String? = "",
    @SerializedName("odometer_reading")
    var odometerReading: String? = "",
    @SerializedName("odometer_reading_date")
    var odometerReadingDate: String? = "",
    @SerializedName("registration_no")
    var registrationNo: String? = "",
    @SerializedName("seller_address_id")
    var sellerAddressId: String? = "",
    @SerializedName("transmission")
    var transmission: String? = "",
    @SerializedName("user_id")
    var userId: String? = "",
    @SerializedName("year")
    var year: String? = "",
) : Parcelable {
    // Arguments are positional: five strings, carTbl, carVariant, then the remaining strings in
    // declaration order. A string written as null comes back as null here, and because it is
    // passed explicitly, the property's empty-string default is not applied.
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
     parcel.readInt().let { if (it == 0) null else CarTbl.CREATOR.createFromParcel(parcel) },
        parcel.readInt().let { if (it == 0) null else CarVariant.CREATOR.createFromParcel(parcel) },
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
        ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(averageMileage)
        parcel.writeString(buyerAddressId)
        parcel.writeString(carCreatedBy)
        parcel.writeString(carDeleted)
        parcel.writeString(yearofMfg)
        // Copying the mutable property into a local val lets the null check smart-cast it, so the
        // value cannot change between the check and the write.
        val carTbl = this.carTbl
        if (carTbl == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            // The nested object writes into this same parcel, so CarTbl.CREATOR must read exactly
            // what it wrote before the following string is read.
            carTbl.writeToParcel(parcel, flags)
        }
        val carVariant = this.carVariant
        if (carVariant == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            carVariant.writeToParcel(parcel, flags)
        }
        // From here on, plain strings must stay in the order the constructor reads them.
        parcel.writeString(carTypeId)
        parcel.writeString(chassisNo)
        parcel.writeString(contractType)
        parcel.writeString(deletedAt)
        parcel.writeString(driverContact)
        parcel.writeString(driverName)
        parcel.writeString(fleetId)
        parcel.writeString(fuelType)
        parcel.writeString(id)
        parcel.writeString(lastServiceDate)
        parcel.writeString(newCarTypeId)
        parcel.writeString(nextServiceDate)
        parcel.writeString(odometerReading)
        parcel.writeString(odometerReadingDate)
        parcel.writeString(registrationNo)
        parcel.writeString(sellerAddressId)
        parcel.writeString(transmission)
        parcel.writeString(userId)
        parcel.writeString(year)
    }

    // Returning 0 reports that the parcel carries no special objects such as file descriptors.
    override fun describeContents(): Int {
        return 0
    }

    // Naming the companion CREATOR exposes it as the static CREATOR field that the platform looks
    // up when it rebuilds a Car.
    companion object CREATOR : Parcelable.Creator<Car> {
        override fun createFromParcel(parcel: Parcel): Car {
            return Car(parcel)
        }

        /**
         * Returns an all-null array of the requested size for the platform to fill.
         */
        override fun newArray(size: Int): Array<Car?> {
            return arrayOfNulls(size)
        }
    }
}
