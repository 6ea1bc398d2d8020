/*
 * Carries the selected GSTIN entry, as CommonFilterData, in a BaseEventBusModel event.
 */
package cyvirel.executive.models.eventbus

import cyvirel.executive.base.BaseEventBusModel
import cyvirel.executive.models.commonfilter.CommonFilterData

class GSTINSelectedEvent(var selectedGSTIN: CommonFilterData) :
    BaseEventBusModel("")
