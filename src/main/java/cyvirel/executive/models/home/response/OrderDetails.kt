/*
 * Holds one order status record as a Room row in order_details, filled from JSON through the Gson
 * names, and passed between Android components as a Parcelable. Instances sort by id.
 * writeToParcel and CREATOR.createFromParcel must handle the same fields in the same order,
 * because a parcel stores no field names.
 */
package cyvirel.executive.models.home.response

import android.os.Parcel
import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.google.gson.annotations.SerializedName
import cyvirel.executive.models.orders.response.OrderLeadBaseModel

/**
 * The status property is stored in a column named statusName, so database queries must use that
 * column name.
 */
@Entity(tableName = "order_details")
data class OrderDetails(
    @PrimaryKey(autoGenerate = true)
    @SerializedName("id") var id: Long?,
    @SerializedName("applied_by") val appliedBy: String? = "",
    @SerializedName("created_at") val createdAt: String? = "",
    @SerializedName("meaning") val meaning: String? = "",
    @ColumnInfo(name = "statusName")
    @SerializedName("status") var status: String? = "",
    @SerializedName("status_enable") val statusEnable: Int? = 0,
    @SerializedName("status_type") val statusType: Int? = 0,
    @SerializedName("updated_at") val updatedAt: String? = "",
    @SerializedName("isCheck") var isCheck: Boolean = false,
) : OrderLeadBaseModel(), Parcelable, Comparable<OrderDetails> {

    /**
     * Sorts by ascending id. Both ids must be non-null, because !! throws NullPointerException
     * otherwise.
     */
    override fun compareTo(other: OrderDetails): Int {
        return this.id!!.compareTo(other.id!!)
    }

    /**
     * A nullable number is written as a flag followed by its value, so id 42 writes 1 and then
     * 42L, while a null id writes only 0. isCheck is written as 1 or 0.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Nullable values are written as a presence flag followed by the value
        val id = this.id
        if (id == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeLong(id)
        }
        parcel.writeString(appliedBy)
        parcel.writeString(createdAt)
        parcel.writeString(meaning)
        parcel.writeString(status)
        if (statusEnable == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(statusEnable)
        }
        if (statusType == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(statusType)
        }
        parcel.writeString(updatedAt)
        parcel.writeInt(if (isCheck) 1 else 0)
    }

    companion object CREATOR : Parcelable.Creator<OrderDetails> {
        override fun createFromParcel(parcel: Parcel): OrderDetails {
            // Reads values by position, in writeToParcel's order. Because every argument is passed
            // here, a null string stays null and the "" defaults are not used.
            return OrderDetails(
                if (parcel.readInt() == 0) null else parcel.readLong(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                parcel.readString(),
                parcel.readInt() != 0
            )
        }

        override fun newArray(size: Int): Array<OrderDetails?> {
            return arrayOfNulls(size)
        }
    }
}
