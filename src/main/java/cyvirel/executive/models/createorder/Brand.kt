/*
 * Holds a brand record mapped from JSON keys by Gson and lets it be passed through an Android
 * Parcel. writeToParcel writes the fields in declaration order, and CREATOR.createFromParcel reads
 * them back in that same order to rebuild the object by position. Each nullable number is written
 * as a presence int (0 for null, 1 for present) followed by its value only when present. Strings
 * are written directly.
 */
package cyvirel.executive.models.createorder

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class  Brand (

  @SerializedName("compare_name" ) val compareName : String?  = "",
  @SerializedName("created_at"   ) val createdAt   : String?  = "",
  @SerializedName("icon"         ) val icon        : String?  = "",
  @SerializedName("id"           ) val id          : Long?    = 0,
  @SerializedName("image_1"      ) val image1      : String?  = "",
  @SerializedName("image_2"      ) val image2      : String?  = "",
  @SerializedName("image_3"      ) val image3      : String?  = "",
  @SerializedName("is_luxury"    ) val isLuxury    : Int?     = 0,
  @SerializedName("is_popular"   ) val isPopular   : Int?     = 0,
  @SerializedName("name"         ) val name        : String?  = "",
  @SerializedName("slug_id"      ) val slugId      : String?  = "",
  @SerializedName("status"       ) val status      : Int?     = 0,
  @SerializedName("updated_at"   ) val updatedAt   : String?  = ""

) : Parcelable {

  override fun writeToParcel(parcel: Parcel, flags: Int) {
    parcel.writeString(compareName)
    parcel.writeString(createdAt)
    parcel.writeString(icon)
    // The Long id uses the flag-then-value layout: id = 42 writes 1 then 42L, while null writes
    // only 0, so the reader must test the flag before reading a long.
    if (id == null){
      parcel.writeInt(0)
    }else{
      parcel.writeInt(1)
      parcel.writeLong(id!!)
    }
    parcel.writeString(image1)
    parcel.writeString(image2)
    parcel.writeString(image3)
    // isLuxury, isPopular and status below follow the same layout with an int value, each with its
    // own flag.
    if (isLuxury == null){
      parcel.writeInt(0)
    }else{
      parcel.writeInt(1)
      parcel.writeInt(isLuxury!!)
    }
    if (isPopular == null){
      parcel.writeInt(0)
    }else{
      parcel.writeInt(1)
      parcel.writeInt(isPopular!!)
    }
    parcel.writeString(name)
    parcel.writeString(slugId)
    if (status == null){
      parcel.writeInt(0)
    }else{
      parcel.writeInt(1)
      parcel.writeInt(status!!)
    }

    // This is the last entry written, and the final readString in createFromParcel must line up
    // with it, so a new field needs the same position in both methods.
    parcel.writeString(updatedAt)
  }

  /**
   * Returning 0 declares no special contents such as file descriptors.
   */
  override fun describeContents(): Int {
    return 0
  }

  companion object CREATOR : Parcelable.Creator<Brand> {
    override fun createFromParcel(parcel: Parcel): Brand {
      // The arguments are positional and mirror the write order exactly, and each flag read
      // decides whether the next value is read.
      return Brand(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        if(parcel.readInt() == 0){null} else parcel.readLong(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        if(parcel.readInt() == 0){null} else parcel.readInt(),
        if(parcel.readInt() == 0){null} else parcel.readInt(),
        parcel.readString(),
        parcel.readString(),
        if(parcel.readInt() == 0){null} else parcel.readInt(),
        parcel.readString()
      )
    }

    /**
     * Gives an array of the requested size with every element null, for the parcel framework to
     * fill.
     */
    override fun newArray(size: Int): Array<Brand?> {
      return arrayOfNulls(size)
    }
  }
}
