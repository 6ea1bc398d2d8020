/*
 * Event-bus payload wrapping a non-null Car that receivers may reassign.
 */
package cyvirel.executive.models.eventbus

import cyvirel.executive.base.BaseEventBusModel
import cyvirel.executive.models.orders.response.Car

class BusinessCarSelectedEvent (var selectedCar: Car):BaseEventBusModel("")
