/*
 * Holds one registration-search record that Gson builds from JSON, matching each property to the
 * key in its @SerializedName and parsing the nested "car" object into the Car type.
 */
package cyvirel.executive.models.registerationsearch

import com.google.gson.annotations.SerializedName

/**
 * Gson fills these properties by reflection without Kotlin's null checks, so a key missing from
 * the JSON can leave even a String property null at runtime. Properties typed Any take whatever
 * Gson reads for that key: a number such as 150 becomes the Double 150.0, text becomes a String,
 * an object becomes a LinkedTreeMap, an array becomes an ArrayList, and JSON null stays null.
 */
data class Response(
    @SerializedName("car")
    val car: Car,
    @SerializedName("carData")
    val carData: Any,
    @SerializedName("chassisNo")
    val chassisNo: String,
    @SerializedName("color")
    val color: String,
    @SerializedName("engineNo")
    val engineNo: String,
    @SerializedName("enginePower")
    val enginePower: Any,
    @SerializedName("fitnessUpto")
    val fitnessUpto: Any,
    @SerializedName("fuelNorms")
    val fuelNorms: String,
    @SerializedName("fuelType")
    val fuelType: String,
    @SerializedName("insuranceUpto")
    val insuranceUpto: String,
    @SerializedName("isFinanced")
    val isFinanced: Any,
    @SerializedName("makerModel")
    val makerModel: String,
    @SerializedName("mvTaxUpto")
    val mvTaxUpto: Any,
    @SerializedName("npAuthNo")
    val npAuthNo: Any,
    @SerializedName("npAuthUpto")
    val npAuthUpto: Any,
    @SerializedName("ownerName")
    val ownerName: String,
    @SerializedName("ownerNum")
    val ownerNum: String,
    @SerializedName("permitType")
    val permitType: Any,
    @SerializedName("permitValidity")
    val permitValidity: Any,
    @SerializedName("previousInsurer")
    val previousInsurer: String,
    @SerializedName("previousInsurerPolicyNo")
    val previousInsurerPolicyNo: String,
    @SerializedName("puccUpto")
    val puccUpto: String,
    @SerializedName("rcStatus")
    val rcStatus: String,
    @SerializedName("registeringAuthority")
    val registeringAuthority: String,
    @SerializedName("registrationDate")
    val registrationDate: String,
    @SerializedName("registrationNo")
    val registrationNo: String,
    @SerializedName("roadTaxPaidUpto")
    val roadTaxPaidUpto: Any,
    @SerializedName("unloadedWeight")
    val unloadedWeight: String,
    @SerializedName("vehicleClass")
    val vehicleClass: String
)
