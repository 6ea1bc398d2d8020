/*
 * Wraps a page of escalations together with its count and epoch strings, and parcels the whole
 * page. Each item is handed to EscalationListModel's own parcel code, so the items are stored
 * inline after the header fields.
 */
package cyvirel.executive.models.escalation

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class EscalationListResponseModel(

    @SerializedName("count")
    var count: String? = "",

    @SerializedName("epoch")
    var epoch: String? = "",

    @SerializedName("escalation_list")
    var escalation_list: List<EscalationListModel> = listOf()

) :Parcelable {

    /**
     * Reads count and epoch, then the item count, and builds the list by calling createFromParcel
     * that many times in sequence. Each call consumes exactly one item's fields, so an empty list
     * reads a size of 0 and nothing after it.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        List(parcel.readInt()) { EscalationListModel.createFromParcel(parcel) }
    ) {}

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(count)
        parcel.writeString(epoch)
        // Size followed by each item, without per-item null markers
        parcel.writeInt(escalation_list.size)
        // Each item writes its fields in place with the same flags, matching the sequential reads
        // in the Parcel constructor.
        for (model in escalation_list) {
            model.writeToParcel(parcel, flags)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<EscalationListResponseModel> {
        override fun createFromParcel(parcel: Parcel): EscalationListResponseModel {
            return EscalationListResponseModel(parcel)
        }

        override fun newArray(size: Int): Array<EscalationListResponseModel?> {
            return arrayOfNulls(size)
        }
    }

}
