/*
 * Pairs two optional SelectedServiceModel entries with an isExpanded flag and parcels them by
 * hand. writeToParcel writes each model after a presence flag and then the boolean as an int, and
 * CREATOR reads that same sequence back, so the two sides must stay in step.
 */
package cyvirel.executive.models.orders.response

import android.os.Parcel
import android.os.Parcelable
import kotlinx.parcelize.parcelableCreator

data class OrderEstimateMergedModel(
    var cyviRelOrder: SelectedServiceModel? = null,
    var garageOrder: SelectedServiceModel? = null,
    var isExpanded: Boolean = false
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    // Each order is preceded by a presence flag (0 = null, 1 = present).
    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Copied to a local so the null check smart-casts despite the property being a var.
        val mechanicOrder = cyviRelOrder
        if (mechanicOrder == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            // The nested model is written inline with no length prefix, so the reader must consume
            // exactly what SelectedServiceModel wrote.
            mechanicOrder.writeToParcel(dest, flags)
        }
        val garage = garageOrder
        if (garage == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            garage.writeToParcel(dest, flags)
        }
        // Parcel has no boolean writer used here, so it is stored as 1 or 0 and read back as true
        // for any nonzero int.
        dest.writeInt(if (isExpanded) 1 else 0)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<OrderEstimateMergedModel> =
            object : Parcelable.Creator<OrderEstimateMergedModel> {
                // parcelableCreator fetches SelectedServiceModel's creator through
                // kotlinx.parcelize, instead of naming its CREATOR field directly.
                override fun createFromParcel(`in`: Parcel): OrderEstimateMergedModel {
                    // Order matches writeToParcel: cyviRelOrder flag and body, garageOrder flag
                    // and body, then isExpanded. Both flag checks treat 1 as present.
                    return OrderEstimateMergedModel(
                        if (`in`.readInt() == 0) null else parcelableCreator<SelectedServiceModel>().createFromParcel(`in`),
                        if (`in`.readInt() != 0) parcelableCreator<SelectedServiceModel>().createFromParcel(`in`) else null,
                        `in`.readInt() != 0
                    )
                }

                override fun newArray(size: Int): Array<OrderEstimateMergedModel?> {
                    return arrayOfNulls(size)
                }
            }
    }
}
