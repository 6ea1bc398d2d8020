package cyvirel.executive.fragments.views.orders

/**
 * Statuses are compared as plain ints; retail delivery uses 60, outside this 1200–1400 range.
 */
const val STATUS_READY_FOR_DELIVERY = 1200

const val STATUS_DELIVERED = 1350

const val STATUS_COMPLETE = 1400

const val STATUS_DELIVERED_RETAIL =60
