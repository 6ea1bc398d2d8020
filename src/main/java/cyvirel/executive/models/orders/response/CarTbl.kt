/*
 * Holds a car record with brand, type and model objects, their ids, a score, a status and
 * timestamps, read by Gson from JSON and passed between Android components as a Parcelable. The
 * Parcel constructor reads fields in exactly the order writeToParcel writes them: brand, brandId,
 * carType, createdAt, id, model, modelId, score, status, typeId, updatedAt. Brand, CarType and
 * Model are each preceded by an int flag. A 0 means null and no fields follow, and a 1 means the
 * nested object's own fields follow. Reordering, adding or removing a field on only one side
 * shifts every later read.
 */
package cyvirel.executive.models.orders.response

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import cyvirel.executive.models.home.response.Brand
import cyvirel.executive.models.home.response.CarType

data class CarTbl(


    @SerializedName("brand")
    var brand: Brand?,

    @SerializedName("brand_id")
    var brandId: String? = "",

    @SerializedName("car_type")
    var carType: CarType?,

    @SerializedName("created_at")
    var createdAt: String? = "",

    @SerializedName("id")
    var id: String? = "",

    @SerializedName("model")
    var model: Model?,

    @SerializedName("model_id")
    var modelId: String? = "",

    @SerializedName("score")
    var score: String? = "",

    @SerializedName("status")
    var status: String? = "",

    @SerializedName("type_id")
    var typeId: String? = "",

    @SerializedName("updated_at")
    var updatedAt: String? = ""
) : Parcelable {
    // Nested parcelables are preceded by a presence flag (0 = null)
    constructor(parcel: Parcel) : this(
        if (parcel.readInt() == 0) null else Brand.CREATOR.createFromParcel(parcel),
        parcel.readString(),
        if (parcel.readInt() == 0) null else CarType.CREATOR.createFromParcel(parcel),
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() == 0) null else Model.CREATOR.createFromParcel(parcel),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    ) {
    }

    /**
     * With brand null and brandId "7", the output begins 0, then "7". With a brand present, it
     * begins 1, then the brand's fields, then "7".
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // A local copy lets the compiler smart-cast the mutable property after the null check, and
        // the same pattern is used for carType and model.
        val brand = this.brand
        if (brand == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            brand.writeToParcel(parcel, flags)
        }
        parcel.writeString(brandId)
        val carType = this.carType
        if (carType == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            carType.writeToParcel(parcel, flags)
        }
        parcel.writeString(createdAt)
        parcel.writeString(id)
        val model = this.model
        if (model == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            model.writeToParcel(parcel, flags)
        }
        parcel.writeString(modelId)
        parcel.writeString(score)
        parcel.writeString(status)
        parcel.writeString(typeId)
        parcel.writeString(updatedAt)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CarTbl> {
        /**
         * Delegates to the Parcel constructor, so it depends on the parcel being positioned at the
         * start of a CarTbl written by writeToParcel.
         */
        override fun createFromParcel(parcel: Parcel): CarTbl {
            return CarTbl(parcel)
        }

        override fun newArray(size: Int): Array<CarTbl?> {
            return arrayOfNulls(size)
        }
    }
}
