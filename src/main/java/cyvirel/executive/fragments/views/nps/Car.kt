/*
 * Holds one vehicle record parsed from JSON by Gson, with @SerializedName binding each property to
 * its snake_case key. The car_tbl object is read into a nested CarTbl, and the date and timestamp
 * values stay as raw strings without parsing.
 */
package cyvirel.executive.fragments.views.nps

import com.google.gson.annotations.SerializedName

/**
 * A property typed Any holds whatever Gson builds for that key: a String, a Double for any number,
 * a map for an object, or null. Callers must check the type before they use the value.
 */
data class Car(
    @SerializedName("buyer_address_id")
    val buyerAddressId: Any,
    @SerializedName("car_tbl")
    val carTbl: CarTbl,
    @SerializedName("chassis_no")
    val chassisNo: Any,
    @SerializedName("contract_type")
    val contractType: Any,
    @SerializedName("created_at")
    val createdAt: String,
    @SerializedName("deleted_at")
    val deletedAt: Any,
    @SerializedName("driver_contact")
    val driverContact: String,
    @SerializedName("driver_name")
    val driverName: String,
    @SerializedName("fuel_type")
    val fuelType: Any,
    @SerializedName("last_service_date")
    val lastServiceDate: String,
    @SerializedName("next_service_date")
    val nextServiceDate: String,
    @SerializedName("obd_device_id")
    val obdDeviceId: Any,
    @SerializedName("obd_device_password")
    val obdDevicePassword: Any,
    @SerializedName("obd_din")
    val obdDin: Any,
    @SerializedName("obd_session_token")
    val obdSessionToken: Any,
    @SerializedName("obd_vin")
    val obdVin: Any,
    @SerializedName("odometer_reading_date")
    val odometerReadingDate: String,
    @SerializedName("registration_no")
    val registrationNo: String,
    @SerializedName("seller_address_id")
    val sellerAddressId: Any,
    @SerializedName("transmission")
    val transmission: Any,
    @SerializedName("updated_at")
    val updatedAt: String,
    @SerializedName("year_of_mfg")
    val yearOfMfg: String
)
