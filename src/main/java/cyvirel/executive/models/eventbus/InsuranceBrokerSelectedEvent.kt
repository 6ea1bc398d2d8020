/*
 * Carries the selected InsuranceBroker in a mutable field of a BaseEventBusModel event.
 */
package cyvirel.executive.models.eventbus

import cyvirel.executive.base.BaseEventBusModel
import cyvirel.executive.models.home.response.InsuranceBroker

class InsuranceBrokerSelectedEvent(var insuranceBroker: InsuranceBroker) :
    BaseEventBusModel("")
