/*
 * Carries the selected GarageDetails, which can be reassigned after construction, in a
 * BaseEventBusModel event.
 */
package cyvirel.executive.models.eventbus

import cyvirel.executive.base.BaseEventBusModel
import cyvirel.executive.models.home.response.GarageDetails

class GarageSelectedEvent(var selectedGarage: GarageDetails) :
    BaseEventBusModel("")
