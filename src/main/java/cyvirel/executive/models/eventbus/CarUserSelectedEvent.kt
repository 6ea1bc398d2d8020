/*
 * Event-bus payload pairing a fixed CarUser with an optional Car that may be null or reassigned.
 */
package cyvirel.executive.models.eventbus

import cyvirel.executive.base.BaseEventBusModel
import cyvirel.executive.models.createorder.CarUser
import cyvirel.executive.models.orders.response.Car

class CarUserSelectedEvent(val carUser: CarUser,var selectedCar: Car?) : BaseEventBusModel("")
