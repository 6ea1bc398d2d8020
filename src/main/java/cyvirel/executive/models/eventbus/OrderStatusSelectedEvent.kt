/*
 * Carries a read-only OrderDetails value in a BaseEventBusModel event.
 */
package cyvirel.executive.models.eventbus

import cyvirel.executive.base.BaseEventBusModel
import cyvirel.executive.models.home.response.OrderDetails

class OrderStatusSelectedEvent(val selectedOrderDetails: OrderDetails) : BaseEventBusModel("")
