/*
 * Carries a nullable Car and a nullable searchString that can be reassigned, in a
 * BaseEventBusModel event.
 */
package cyvirel.executive.models.eventbus

import cyvirel.executive.base.BaseEventBusModel
import cyvirel.executive.models.orders.response.Car

class RegNoSelectedEvent(val car: Car?, var searchString: String?) : BaseEventBusModel("")
