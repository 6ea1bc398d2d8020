/*
 * Carries an OrderStatusType in a mutable field of a BaseEventBusModel event.
 */
package cyvirel.executive.models.eventbus

import cyvirel.executive.base.BaseEventBusModel
import cyvirel.executive.models.orders.orderstatus.OrderStatusType

class InsuranceOrderStatusEvent(var insuranceOrderStatus: OrderStatusType):
    BaseEventBusModel("")
