package cyvirel.executive.models.orders.response

/**
 * Common supertype of the rows that order and lead lists hold together (orders, leads, lead
 * timeline entries, filter entries). It carries no data; each subclass parcels its own fields.
 */
open class OrderLeadBaseModel {
    /**
     * The Parcelable subclasses that write no file descriptors take this describeContents.
     */
    open fun describeContents(): Int = 0
}
