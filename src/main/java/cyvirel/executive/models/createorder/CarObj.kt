/*
 * Holds a car record mapped from JSON by Gson, including a nested CarTypeObj, and lets it be
 * passed through an Android Parcel. Nullable numbers and the nested object are each preceded by a
 * presence int, 0 for null and 1 for present. The nested object's fields are written inline
 * through its own writeToParcel and read back through CarTypeObj.CREATOR. Both directions have to
 * keep one field order.
 */
package cyvirel.executive.models.createorder

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class  CarObj (

  @SerializedName("car_type_obj"     ) val carTypeObj     : CarTypeObj?=null,
  @SerializedName("driver_contact"   ) val driverContact   : String? = "",
  @SerializedName("driver_name"      ) val driverName      : String? = "",
  @SerializedName("id"               ) val id              : Long?   = 0,
  @SerializedName("new_car_type_id"  ) val newCarTypeId    : Int?    = 0,
  @SerializedName("odometer_reading" ) val odometerReading : Int?    = 0,
  @SerializedName("registration_no"  ) val registrationNo  : String? = "",
  @SerializedName("seller_address_id"  ) val sellerAddressId  : String?,
  @SerializedName("user_id"          ) val userId          : Int?    = 0

) : Parcelable {

  override fun writeToParcel(parcel: Parcel, flags: Int) {
    // After the flag, CarTypeObj writes its fields inline, so its write and read must use the same
    // number of entries, or every later field here would be misread.
    if (carTypeObj == null){
      parcel.writeInt(0)
    }else{
      parcel.writeInt(1)
      carTypeObj?.writeToParcel(parcel,flags)
    }

    parcel.writeString(driverContact)
    parcel.writeString(driverName)
    if (id == null){
      parcel.writeInt(0)
    }else{
      parcel.writeInt(1)
      parcel.writeLong(id!!)
    }
    if (newCarTypeId == null){
      parcel.writeInt(0)
    }else{
      parcel.writeInt(1)
      parcel.writeInt(newCarTypeId!!)
    }
    if (odometerReading == null){
      parcel.writeInt(0)
    }else{
      parcel.writeInt(1)
      parcel.writeInt(odometerReading!!)
    }
    parcel.writeString(registrationNo)
    // Written like the other strings, with no presence flag.
    parcel.writeString(sellerAddressId)
    if (userId == null){
      parcel.writeInt(0)
    }else{
      parcel.writeInt(1)
      parcel.writeInt(userId!!)
    }

  }

  override fun describeContents(): Int {
    return 0
  }

  companion object CREATOR : Parcelable.Creator<CarObj> {
    override fun createFromParcel(parcel: Parcel): CarObj {
      // Reads in the same order as writeToParcel: the nested object first, then the strings and
      // the flagged numbers, ending with userId.
      return CarObj(
        if(parcel.readInt() == 0){null} else CarTypeObj.CREATOR.createFromParcel(parcel),
        parcel.readString(),
        parcel.readString(),
        if(parcel.readInt() == 0){null} else parcel.readLong(),
        if(parcel.readInt() == 0){null} else parcel.readInt(),
        if(parcel.readInt() == 0){null} else parcel.readInt(),
        parcel.readString(),
        parcel.readString(),
        if(parcel.readInt() == 0){null} else parcel.readInt()
      )
    }

    /**
     * Gives an array of the requested size with every element null.
     */
    override fun newArray(size: Int): Array<CarObj?> {
      return arrayOfNulls(size)
    }
  }
}
