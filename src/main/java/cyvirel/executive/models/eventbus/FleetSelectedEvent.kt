/*
 * Carries the chosen FleetDetails and a flow type string in a BaseEventBusModel event.
 */
package cyvirel.executive.models.eventbus

import cyvirel.executive.base.BaseEventBusModel
import cyvirel.executive.models.home.response.FleetDetails

class FleetSelectedEvent(var selectedFleet: FleetDetails, var flowType: String) :
    BaseEventBusModel("")
