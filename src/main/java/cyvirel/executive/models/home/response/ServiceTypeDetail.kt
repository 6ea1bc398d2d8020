/*
 * Describes one service type as returned by the server, stores it as a Room row in
 * service_type_detail and passes it between components as a Parcelable. Gson fills the fields by
 * their JSON keys, and writeToParcel and CREATOR handle the same twelve fields in the same order.
 * Nullable numbers are written as a presence flag followed by the value, while strings rely on
 * Parcel's own null handling.
 */
package cyvirel.executive.models.home.response

import android.os.Parcel
import android.os.Parcelable
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.google.gson.annotations.SerializedName

/**
 * Because id is a nullable Long, Room treats a null id as unset and generates a new key on insert.
 */
@Entity(tableName = "service_type_detail")
data class ServiceTypeDetail(
    @PrimaryKey(autoGenerate = true)
    @SerializedName("id")
    val id: Long?,
    @SerializedName("created_at")
    val createdAt: String?,
    @SerializedName("description")
    val description: String?,
    @SerializedName("display")
    val display: Int?,
    @SerializedName("has_package")
    val hasPackage: String?,
    @SerializedName("image")
    val image: String?,
    @SerializedName("name")
    val name: String?,
    @SerializedName("parent_assembly_type")
    val parentAssemblyType: Int?,
    @SerializedName("retail_name")
    val retailName: String?,
    @SerializedName("tag")
    val tag: String?,
    @SerializedName("type")
    val type: Int?,
    @SerializedName("updated_at")
    val updatedAt: String?
): Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ServiceTypeDetail> = object : Parcelable.Creator<ServiceTypeDetail> {
            override fun createFromParcel(parcel: Parcel): ServiceTypeDetail {
                // Reads fields strictly in the order writeToParcel wrote them. For id, a stored 42
                // arrives as flag 1 then 42, while a flag of 0 yields null without reading a
                // value.
                return ServiceTypeDetail(
                    id = if (parcel.readInt() == 0) null else parcel.readLong(),
                    createdAt = parcel.readString(),
                    description = parcel.readString(),
                    display = if (parcel.readInt() == 0) null else parcel.readInt(),
                    hasPackage = parcel.readString(),
                    image = parcel.readString(),
                    name = parcel.readString(),
                    parentAssemblyType = if (parcel.readInt() == 0) null else parcel.readInt(),
                    retailName = parcel.readString(),
                    tag = parcel.readString(),
                    type = if (parcel.readInt() == 0) null else parcel.readInt(),
                    updatedAt = parcel.readString()
                )
            }

            override fun newArray(size: Int): Array<ServiceTypeDetail?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Zero because no field holds a file descriptor.
     */
    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The 0/1 flag lets a null id be told apart from a real 0, which a bare writeLong could
        // not do.
        if (id == null) parcel.writeInt(0) else {
            parcel.writeInt(1); parcel.writeLong(id)
        }
        parcel.writeString(createdAt)
        parcel.writeString(description)
        if (display == null) parcel.writeInt(0) else {
            parcel.writeInt(1); parcel.writeInt(display)
        }
        parcel.writeString(hasPackage)
        parcel.writeString(image)
        parcel.writeString(name)
        if (parentAssemblyType == null) parcel.writeInt(0) else {
            parcel.writeInt(1); parcel.writeInt(parentAssemblyType)
        }
        parcel.writeString(retailName)
        parcel.writeString(tag)
        if (type == null) parcel.writeInt(0) else {
            parcel.writeInt(1); parcel.writeInt(type)
        }
        parcel.writeString(updatedAt)
    }
}
