/*
 * Event-bus payload wrapping one non-null CarTypeResponse in a reassignable property.
 */
package cyvirel.executive.models.eventbus

import cyvirel.executive.base.BaseEventBusModel
import cyvirel.executive.models.home.response.CarTypeResponse

class CarTypeSelectionEvent(var carTypeResponse: CarTypeResponse):BaseEventBusModel("")
