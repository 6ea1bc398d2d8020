/*
 * Describes one order status as received through Gson, stored as a Room row in order_status_data
 * keyed by id, and passed between Android components as a Parcel. Sorting compares the status
 * strings, so the natural order is alphabetical by status, not by sequenceId. The parcel layout is
 * the nine string fields in constructor order.
 */
package cyvirel.executive.models.orders.orderstatus

import android.os.Parcel
import android.os.Parcelable

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.google.gson.annotations.SerializedName

@Entity(tableName = "order_status_data")
data class OrderStatusType(
    @SerializedName("applied_by")
    val appliedBy: String? = "",
    @SerializedName("created_at")
    val createdAt: String? = "",
    @PrimaryKey
    @SerializedName("id")
    var id: String,
    @SerializedName("meaning")
    val meaning: String? = "",
    @SerializedName("sequence_id")
    val sequenceId: String? = "",
    @SerializedName("status")
    val status: String? = "",
    @SerializedName("status_enable")
    val statusEnable: String? = "",
    @SerializedName("status_type")
    val statusType: String? = "",
    @SerializedName("updated_at")
    val updatedAt: String? = ""
): Parcelable,Comparable<OrderStatusType>{
    /**
     * Uses String's lexicographic, case-sensitive comparison; for example, "Closed" sorts before
     * "Open".
     */
    override fun compareTo(other: OrderStatusType): Int {
        return status?.compareTo(other.status!!)!!
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {

        parcel.apply {

            writeString(appliedBy)
            writeString(createdAt)
            writeString(id)
            writeString(meaning)
            writeString(sequenceId)
            writeString(status)
            writeString(statusEnable)
            writeString(statusType)
            writeString(updatedAt)
        }

    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<OrderStatusType> {
        override fun createFromParcel(parcel: Parcel): OrderStatusType {

           // These positional arguments must match the write order in writeToParcel; id is the
           // third string both written and read.
           return  OrderStatusType(
               parcel.readString(),
               parcel.readString(),
               parcel.readString()!!,
               parcel.readString(),
               parcel.readString(),
               parcel.readString(),
               parcel.readString(),
               parcel.readString(),
               parcel.readString())
        }

        override fun newArray(size: Int): Array<OrderStatusType?> {
            return arrayOfNulls(size)

        }
    }
}
