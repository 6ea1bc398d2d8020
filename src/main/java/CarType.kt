import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import cyvirel.executive.models.createorder.Brand
import cyvirel.executive.models.createorder.Model

data class CarType(
    @SerializedName("brand_id")
    val brandId: Int,
    @SerializedName("car_brands_data")
    val carBrandsData: Brand,
    @SerializedName("car_models_data")
    val carModelsData: Model,
    @SerializedName("car_types_data")
    val carTypesData: CarTypesData,
    @SerializedName("created_at")
    val createdAt: String? = "",
    @SerializedName("id")
    val id: Int,
    @SerializedName("model_id")
    val modelId: Int,
    @SerializedName("score")
    val score: Int,
    @SerializedName("status")
    val status: Int,
    @SerializedName("type_id")
    val typeId: Int,
    @SerializedName("updated_at")
    val updatedAt: String? = ""
) : Parcelable {
    /**
     * Field order here is the parcel layout. createFromParcel must read the same types in the same
     * order, or every later field is misread.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(brandId)
        // Nested objects are written inline, with no type tag or null marker. Each CREATOR reads
        // them back directly, so none of them may be null.
        carBrandsData.writeToParcel(parcel, flags)
        carModelsData.writeToParcel(parcel, flags)
        carTypesData.writeToParcel(parcel, flags)
        parcel.writeString(createdAt)
        parcel.writeInt(id)
        parcel.writeInt(modelId)
        parcel.writeInt(score)
        parcel.writeInt(status)
        parcel.writeInt(typeId)
        parcel.writeString(updatedAt)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CarType> {
        override fun createFromParcel(parcel: Parcel): CarType {
            // Reads mirror writeToParcel one for one: an int, three nested objects, a string, five
            // ints, then a string.
            return CarType(
                parcel.readInt(),
                Brand.CREATOR.createFromParcel(parcel),
                Model.CREATOR.createFromParcel(parcel),
                CarTypesData.CREATOR.createFromParcel(parcel),
                parcel.readString(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readString(),
            )
        }

        override fun newArray(size: Int): Array<CarType?> {
            return arrayOfNulls(size)
        }
    }
}
