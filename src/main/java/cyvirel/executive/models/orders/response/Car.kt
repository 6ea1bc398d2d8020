/*
 * Holds one car record from an orders response, filled from JSON by Gson through the
 * SerializedName keys, and lets it pass between Android components as a Parcelable. The secondary
 * constructor reads values back in exactly the order writeToParcel writes them. Each nullable
 * value that is not a string (carVariantId, carTbl, carVariant) is preceded by an int flag saying
 * whether the value follows. CREATOR is what the platform calls to rebuild an instance. compareTo
 * orders cars by lower-cased registration number, so sorting a list of cars sorts it by plate.
 */
package cyvirel.executive.models.orders.response

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import cyvirel.executive.models.home.response.CarVariant

/**
 * Defaults apply only when Kotlin code omits an argument; carTbl and carVariant have none, so
 * every direct call must pass them, even as null.
 */
data class Car(
    @SerializedName("average_mileage")
    var averageMileage: String? = "",
    @SerializedName("buyer_address_id")
    var buyerAddressId: String? = "",
    @SerializedName("car_created_by")
    var carCreatedBy: String? = "",
    @SerializedName("obd_din")
    var obd_din: String? = "",
    @SerializedName("car_variant_id")
    val carVariantId: Long? = -1,
    @SerializedName("car_variant_name")
    val carVariantName: String? = "",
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
    @SerializedName("car_id")
    var carId: String? = "",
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
    var year: String? = ""


) : Parcelable,Comparable<Car> {
    // Both cars must have a registration number, because a null on either side throws at the !!
    // assertions. "ab12" and "AB12" compare as 0.
    override operator fun compareTo(other: Car): Int {
        val other_lower: String? = other.registrationNo?.toLowerCase()
        val myString_lower = registrationNo?.toLowerCase()
        return myString_lower?.compareTo(other_lower!!)!!
    }

    // Reads in the same order writeToParcel writes. For each of the three flagged values, a flag
    // of 0 means nothing else was written for it, and null is passed instead.
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() == 0) null else parcel.readLong(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() == 0) null else CarTbl.CREATOR.createFromParcel(parcel),
        if (parcel.readInt() == 0) null else CarVariant.CREATOR.createFromParcel(parcel),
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

    // Order here is the wire format. A field added to the class must be written and read at the
    // same position in both places, or every later value is read into the wrong slot.
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(averageMileage)
        parcel.writeString(buyerAddressId)
        parcel.writeString(carCreatedBy)
        parcel.writeString(obd_din)
        // For example, a carVariantId of 42 writes 1 then 42, while null writes only 0.
        parcel.writeInt(if (carVariantId == null) 0 else 1)
        carVariantId?.let { parcel.writeLong(it) }
        parcel.writeString(carVariantName)
        parcel.writeString(carDeleted)
        parcel.writeString(yearofMfg)
        // The nested CarTbl is written inline, so its own reader must consume exactly what its
        // writeToParcel produces, or the fields after it shift.
        parcel.writeInt(if (carTbl==null) 0 else 1)
        carTbl?.writeToParcel(parcel,flags )

        parcel.writeInt(if (carVariant==null) 0 else 1)
        carVariant?.writeToParcel(parcel,flags )

        parcel.writeString(carTypeId)
        parcel.writeString(carId)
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

    // Returns 0 because no field carries a file descriptor.
    override fun describeContents(): Int {
        return 0
    }

    // Kotlin exposes a named companion object as a static field of that name, which is where
    // Android looks for the CREATOR of a Parcelable.
    companion object CREATOR : Parcelable.Creator<Car> {
        override fun createFromParcel(parcel: Parcel): Car {
            return Car(parcel)
        }

        /**
         * Returns an array of the requested size with every slot null.
         */
        override fun newArray(size: Int): Array<Car?> {
            return arrayOfNulls(size)
        }
    }
}
