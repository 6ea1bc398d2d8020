/*
 * Event-bus payload of read-only amount, date and remarks strings plus an optional Double
 * percentage.
 */
package cyvirel.executive.models.eventbus

import cyvirel.executive.base.BaseEventBusModel

class FlatSetEvent(val flatAmount: String, val date: String, val remarks: String, val percentage:Double?): BaseEventBusModel("")
