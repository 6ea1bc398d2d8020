/*
 * Holds one potential-escalation row as parsed from JSON, with Gson matching each field to its
 * snake_case key, and lets that row travel between Android components as a Parcelable.
 * writeToParcel writes the fields in constructor order, and CREATOR reads them back in exactly
 * that order, so adding, removing or reordering a field means changing both together. Each of the
 * two nullable CallMask fields is preceded in the parcel by an int flag that says whether an
 * object follows.
 */
package cyvirel.executive.fragments.views.potentialescalation

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import cyvirel.executive.models.orders.response.CallMask

data class PotentialEscModel(
    @SerializedName("car_id")
    val carId: Long = 0,
    @SerializedName("car_image_path")
    var carImagePath: String = "",
    @SerializedName("car_name")
    var carName: String = "",
    @SerializedName("garage_contact")
    val garageContact: String? = "",
    @SerializedName("delay_in_day")
    var delay_in_day: String = "",
    @SerializedName("garage_name")
    var garageName: String = "",
    @SerializedName("order_id")
    var orderId: String = "",
    @SerializedName("pick_date")
    var pickDate: String = "",
    @SerializedName("registration_no")
    var registrationNo: String = "",
    @SerializedName("status_name")
    var statusName: String = "",
    @SerializedName("user_id")
    val userId: Long = 0,
    @SerializedName("status_id")
    var statusId: Long = 0,
    @SerializedName("user_mobile")
    val userMobile: String? = "",
    @SerializedName("user_name")
    var userName: String = "",
    @SerializedName("user_call_mask")
    var callMask: CallMask? = CallMask(),
    @SerializedName("garage_call_mask")
    var garageCallMask: CallMask? = CallMask())
    : Parcelable {

  /**
   * Returning 0 declares that the parcel holds no special objects such as file descriptors.
   */
  override fun describeContents(): Int {
    return 0
  }

  override fun writeToParcel(out: Parcel, flags: Int) {
    out.writeLong(carId)
    out.writeString(carImagePath)
    out.writeString(carName)
    out.writeString(garageContact)
    out.writeString(delay_in_day)
    out.writeString(garageName)
    out.writeString(orderId)
    out.writeString(pickDate)
    out.writeString(registrationNo)
    out.writeString(statusName)
    out.writeLong(userId)
    out.writeLong(statusId)
    out.writeString(userMobile)
    out.writeString(userName)
    // Copying the mutable property into a local lets Kotlin smart-cast it to non-null inside the
    // else branch.
    val callMask = this.callMask
    // A 0 marks null; a 1 means a CallMask follows. createFromParcel reads this flag first to
    // decide whether to build one.
    if (callMask == null) out.writeInt(0) else {
      out.writeInt(1)
      callMask.writeToParcel(out, flags)
    }
    val garageCallMask = this.garageCallMask
    if (garageCallMask == null) out.writeInt(0) else {
      out.writeInt(1)
      garageCallMask.writeToParcel(out, flags)
    }
  }

  companion object CREATOR : Parcelable.Creator<PotentialEscModel> {
    override fun createFromParcel(parcel: Parcel): PotentialEscModel {
      // Arguments are positional and must mirror the write order. garageContact and userMobile are
      // read without !! because their types allow null; the other strings use !! to match non-null
      // types.
      return PotentialEscModel(parcel.readLong(), parcel.readString()!!, parcel.readString()!!
          , parcel.readString(), parcel.readString()!!, parcel.readString()!!,
          parcel.readString()!!, parcel.readString()!!, parcel.readString()!!, parcel.readString()!!,
          parcel.readLong(), parcel.readLong(), parcel.readString(), parcel.readString()!!
          , if (parcel.readInt() == 0) null else {
        // Runs only after a 1 flag, so the CallMask data is next in the parcel.
        CallMask.CREATOR.createFromParcel(parcel)
      }, if (parcel.readInt() == 0) null else {
        CallMask.CREATOR.createFromParcel(parcel)
      })
    }

    /**
     * Required by Parcelable.Creator so that arrays of this type can be unparceled.
     */
    override fun newArray(size: Int): Array<PotentialEscModel?> {
      return arrayOfNulls(size)
    }
  }
}
