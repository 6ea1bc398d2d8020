/*
 * Carries a read-only orderOf value, as CommonFilterData, in a BaseEventBusModel event.
 */
package cyvirel.executive.models.eventbus

import cyvirel.executive.base.BaseEventBusModel
import cyvirel.executive.models.commonfilter.CommonFilterData

class OrderOfSelectedEvent(val orderOf: CommonFilterData) : BaseEventBusModel("")
