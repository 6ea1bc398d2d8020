/*
 * Event-bus payload holding a read-only CityDetails, built the same way as AssignDriverEvent.
 */
package cyvirel.executive.models.eventbus

import cyvirel.executive.base.BaseEventBusModel
import cyvirel.executive.models.login.response.CityDetails

class CarSelectedEvent (val selectedCar: CityDetails): BaseEventBusModel("")
