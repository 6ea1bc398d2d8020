/*
 * Carries the chosen order type, as read-only CommonFilterData, in a BaseEventBusModel event.
 */
package cyvirel.executive.models.eventbus

import cyvirel.executive.base.BaseEventBusModel
import cyvirel.executive.models.commonfilter.CommonFilterData

class OrderTypeSelectedEvent(val selectedOrderType: CommonFilterData) : BaseEventBusModel("")
