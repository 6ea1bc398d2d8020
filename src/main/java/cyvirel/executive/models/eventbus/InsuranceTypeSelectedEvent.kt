/*
 * Carries the selected insurance type, as CommonFilterData, in a BaseEventBusModel event.
 */
package cyvirel.executive.models.eventbus

import cyvirel.executive.base.BaseEventBusModel
import cyvirel.executive.models.commonfilter.CommonFilterData

class InsuranceTypeSelectedEvent(var selectedInsuranceType: CommonFilterData) :
    BaseEventBusModel("")
