/*
 * Carries a chosen CityDetails as an event-bus payload, read-only once constructed.
 */
package cyvirel.executive.models.eventbus

import cyvirel.executive.base.BaseEventBusModel
import cyvirel.executive.models.login.response.CityDetails

class AssignDriverEvent (val selectedCar: CityDetails): BaseEventBusModel("")
