package cyvirel.executive.fragments.views.orders

/**
 * Tags for the source of a change; the three values must stay distinct.
 */
const val FROM_MRP_TEXT_CHANGED = 21

const val FROM_PRICE_TEXT_CHANGED = 22

const val FROM_OTHER = 23
