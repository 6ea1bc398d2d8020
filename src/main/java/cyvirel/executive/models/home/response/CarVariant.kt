/*
 * Describes one car variant in a form that Gson fills from JSON keys, Room stores as a row of the
 * car_variant table keyed by id, and Android passes between components as a Parcelable. Parcel
 * writing and reading are two hand-kept lists: writeToParcel and the private constructor must list
 * the fields in the same order, and nullable ints use the same flag-then-value layout in both. Any
 * field that is added must go at the same position in both lists, or every later read gets the
 * wrong value. Sorting by name comes from compareTo.
 */
package cyvirel.executive.models.home.response

import android.os.Parcel
import android.os.Parcelable

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.google.gson.annotations.SerializedName

import cyvirel.executive.models.orders.response.OrderLeadBaseModel

import java.util.Locale

/**
 * Room treats id as the primary key, so two variants with the same id refer to the same row.
 */
@Entity(tableName = "car_variant")
data class CarVariant(
    @PrimaryKey
    @SerializedName("id")
    val id: Long,
    @SerializedName("base_variant_id")
    val baseVariantId: Int? = 0,
    @SerializedName("brand_id")
    val brandId: Int? = 0,
    @SerializedName("created_at")
    val createdAt: String? = "",
    @SerializedName("fuel_type")
    val fuelType: String? = "",
    @SerializedName("image_path")
    val imagePath: String? = "",
    @SerializedName("is_base")
    val isBase: Int? = 0,
    @SerializedName("is_test")
    val isTest: Int? = 0,
    @SerializedName("name")
    val name: String? = "",
    @SerializedName("status")
    val status: Int? = 0,
    @SerializedName("updated_at")
    val updatedAt: String? = "",
    @SerializedName("variant")
    val variant: String? = "",
    @SerializedName("yome")
    val yome: String? = "",
    @SerializedName("yoms")
    val yoms: String? = ""
) : OrderLeadBaseModel(), Parcelable, Comparable<CarVariant> {
    // Nullable ints are stored as a presence flag followed by the value
    private constructor(parcel: Parcel) : this(
        parcel.readLong(),
        if (parcel.readInt() == 0) null else parcel.readInt(),
        if (parcel.readInt() == 0) null else parcel.readInt(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() == 0) null else parcel.readInt(),
        if (parcel.readInt() == 0) null else parcel.readInt(),
        parcel.readString(),
        if (parcel.readInt() != 0) parcel.readInt() else null,
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    )

    /**
     * Sorts by name ascending, ignoring case under the default locale, so "audi" precedes "BMW".
     * A null name sorts as an empty one, before every other name.
     */
    override fun compareTo(other: CarVariant): Int {
        return (name?.lowercase(Locale.getDefault()) ?: "").compareTo(other.name?.lowercase(Locale.getDefault()) ?: "")
    }

    /**
     * The write order is id, baseVariantId, brandId, createdAt, fuelType, imagePath, isBase,
     * isTest, name, status, updatedAt, variant, yome, yoms, and it must match the constructor's
     * read order exactly.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(id)
        // A null writes only a 0 flag, and a value writes 1 and then the int, so baseVariantId 7
        // becomes 1, 7. With a null brandId the reader sees 0, reads no value, and its next read
        // is createdAt.
        if (baseVariantId == null) parcel.writeInt(0) else {
            parcel.writeInt(1)
            parcel.writeInt(baseVariantId)
        }
        if (brandId == null) parcel.writeInt(0) else {
            parcel.writeInt(1)
            parcel.writeInt(brandId)
        }
        // Strings need no flag, because writeString records null itself.
        parcel.writeString(createdAt)
        parcel.writeString(fuelType)
        parcel.writeString(imagePath)
        if (isBase == null) parcel.writeInt(0) else {
            parcel.writeInt(1)
            parcel.writeInt(isBase)
        }
        if (isTest == null) parcel.writeInt(0) else {
            parcel.writeInt(1)
            parcel.writeInt(isTest)
        }
        parcel.writeString(name)
        if (status == null) parcel.writeInt(0) else {
            parcel.writeInt(1)
            parcel.writeInt(status)
        }
        parcel.writeString(updatedAt)
        parcel.writeString(variant)
        parcel.writeString(yome)
        parcel.writeString(yoms)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<CarVariant> {
            // Reading goes through the private constructor, so any change to the parcel layout is
            // made there and in writeToParcel.
            override fun createFromParcel(parcel: Parcel): CarVariant {
                return CarVariant(parcel)
            }

            // Returns an array of the given size with every slot null.
            override fun newArray(size: Int): Array<CarVariant?> {
                return arrayOfNulls(size)
            }
        }
    }
}
