/*
 * Declares a lead record built by a no-argument constructor whose string fields are assigned after
 * construction, and makes it Parcelable through a single-int round trip.
 */
package cyvirel.executive.models.lead

import android.os.Parcel
import android.os.Parcelable

import cyvirel.executive.models.orders.response.OrderLeadBaseModel

class NotificationLeadModel() : OrderLeadBaseModel(), Parcelable {
    /**
     * Each lateinit property must be assigned before it is read, or Kotlin throws
     * UninitializedPropertyAccessException. The constructor assigns none of them.
     */
    lateinit var assignToCallName: String
    lateinit var assignToId: String
    lateinit var crName: String
    lateinit var carName: String
    lateinit var garageId: String
    lateinit var garageName: String
    lateinit var id: String
    lateinit var leadId: String
    lateinit var location: String
    lateinit var locationId: String
    lateinit var mobile: String
    lateinit var name: String
    lateinit var sourceName: String
    lateinit var statusName: String

    // Only a marker is parceled; the properties are not carried over
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(1)
    }

    companion object CREATOR : Parcelable.Creator<NotificationLeadModel> {
        override fun createFromParcel(parcel: Parcel): NotificationLeadModel {
            // The int is read only to consume the marker that writeToParcel wrote, keeping the
            // parcel position in step. Its value is not checked.
            parcel.readInt()
            return NotificationLeadModel()
        }

        override fun newArray(size: Int): Array<NotificationLeadModel?> {
            return arrayOfNulls(size)
        }
    }
}
