package cyvirel.executive.models.lead

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import cyvirel.executive.models.home.response.Brand

/**
 * Data class representing a car type entry.
 *
 * @property brand Brand information of the car. This can be `null` if not provided.
 * @property brandId Unique identifier for the brand.
 * @property carType Type/category of the car.
 * @property createdAt The timestamp when the car type entry was created.
 * @property id Unique identifier of this car type entry.
 * @property model Model details of the car.
 * @property modelId Unique identifier for the model of the car.
 * @property score Score associated with this car type entry.
 * @property status Status of the car type entry.
 * @property typeId Unique identifier for the car type.
 * @property updatedAt The timestamp when the car type entry was last updated.
 *
 * Implements [Parcelable] to allow passing it between Android components.
 */
data class CarType(

    @SerializedName("brand")
    var brand: Brand?,

    @SerializedName("brand_id")
    var brandId: Int?,

    @SerializedName("car_type")
    var carType: CarTypeX?,

    @SerializedName("created_at")
    var createdAt: String?,

    @SerializedName("id")
    var id: Long?,

    @SerializedName("model")
    var model: Model?,

    @SerializedName("model_id")
    var modelId: Int?,

    @SerializedName("score")
    var score: Int?,

    @SerializedName("status")
    var status: Int?,

    @SerializedName("type_id")
    var typeId: Int?,

    @SerializedName("updated_at")
    var updatedAt: String?

) : Parcelable {

    /**
     * Companion object for implementing the [Parcelable.Creator] interface,
     * which is used to create instances of [CarType] from a [Parcel].
     */
    companion object CREATOR : Parcelable.Creator<CarType> {

        /**
         * Creates a new [CarType] instance from a [Parcel].
         *
         * @param source The [Parcel] from which to read the object data.
         * @return A new [CarType] object.
         */
        override fun createFromParcel(source: Parcel): CarType {
            // Reads must follow the exact field order and flag layout of writeToParcel, because a
            // Parcel is read sequentially and any reordering shifts every later field. Each
            // nullable non-string field is preceded by an int flag, where 0 means null. Brand,
            // Model and CarTypeX are read with their own creators, so this only lines up if each
            // of them reads back exactly what its writeToParcel wrote.
            return CarType(
                if (source.readInt() == 0) null else Brand.CREATOR.createFromParcel(source), // brand
                if (source.readInt() == 0) null else source.readInt(),               // brandId
                if (source.readInt() == 0) null else CarTypeX.createFromParcel(source), // carType
                source.readString(),                                                // createdAt
                if (source.readInt() == 0) null else source.readLong(),             // id
                if (source.readInt() == 0) null else Model.CREATOR.createFromParcel(source), // model
                if (source.readInt() == 0) null else source.readInt(),              // modelId
                if (source.readInt() == 0) null else source.readInt(),              // score
                if (source.readInt() == 0) null else source.readInt(),              // status
                if (source.readInt() == 0) null else source.readInt(),              // typeId
                source.readString()                                                 // updatedAt
            )
        }

        /**
         * Creates a new array of size [size] with all elements initialized to null.
         *
         * @param size The size of the array to create.
         * @return A new array of [CarType] objects.
         */
        override fun newArray(size: Int): Array<CarType?> {
            // The array holds only nulls until the caller fills it.
            return arrayOfNulls(size)
        }
    }

    /**
     * Describes the kinds of special objects contained in this Parcelable's
     * marshaled representation.
     *
     * @return Always returns 0.
     */
    override fun describeContents(): Int {
        // 0 declares that no file descriptors are written.
        return 0
    }

    /**
     * Flattens this object into a [Parcel].
     *
     * @param dest The [Parcel] in which the object should be written.
     * @param flags Additional flags about how the object should be written.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Write brand object if not null, otherwise write 0
        if (brand == null) dest.writeInt(0) else {
            dest.writeInt(1)
            // The !! is needed because brand is a mutable var, so Kotlin cannot smart-cast it
            // after the null check.
            brand!!.writeToParcel(dest, flags)
        }

        // Write brandId if not null, otherwise write 0
        if (brandId == null) dest.writeInt(0) else {
            dest.writeInt(1)
            // A null brandId writes a single 0, while a value such as 7 writes 1 and then 7, so
            // the reader must consume the flag before the value.
            dest.writeInt(brandId!!)
        }

        // Write carType object if not null, otherwise write 0
        if (carType == null) dest.writeInt(0) else {
            dest.writeInt(1)
            carType!!.writeToParcel(dest, flags)
        }

        // Write the createdAt string
        dest.writeString(createdAt)

        // Write id if not null, otherwise write 0
        if (id == null) dest.writeInt(0) else {
            dest.writeInt(1)
            // id is written as a long, not an int, to match readLong in createFromParcel.
            dest.writeLong(id!!)
        }

        // Write model object if not null, otherwise write 0
        if (model == null) dest.writeInt(0) else {
            dest.writeInt(1)
            model!!.writeToParcel(dest, flags)
        }

        // Write integer values if not null, otherwise write 0
        if (modelId == null) dest.writeInt(0) else {
            dest.writeInt(1)
            dest.writeInt(modelId!!)
        }
        // These four ints all use the same flag-then-value layout and are read back in this same
        // order.
        if (score == null) dest.writeInt(0) else {
            dest.writeInt(1)
            dest.writeInt(score!!)
        }
        if (status == null) dest.writeInt(0) else {
            dest.writeInt(1)
            dest.writeInt(status!!)
        }
        if (typeId == null) dest.writeInt(0) else {
            dest.writeInt(1)
            dest.writeInt(typeId!!)
        }

        // Write the updatedAt string
        dest.writeString(updatedAt)
    }
}
