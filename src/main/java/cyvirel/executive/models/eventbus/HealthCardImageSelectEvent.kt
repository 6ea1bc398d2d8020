/*
 * Carries the ArrayList of HealthCardParent entries that the constructor receives, as a read-only
 * property of a BaseEventBusModel event.
 */
package cyvirel.executive.models.eventbus

import cyvirel.executive.base.BaseEventBusModel
import cyvirel.executive.models.orders.HealthCardParent

class HealthCardImageSelectEvent(val selectedServiceList: ArrayList<HealthCardParent>) :
    BaseEventBusModel("")
