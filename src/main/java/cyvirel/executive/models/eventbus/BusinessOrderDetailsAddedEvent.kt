/*
 * Event-bus payload bundling order-entry strings; only carId is nullable, and callers may omit it
 * because it has a default.
 */
package cyvirel.executive.models.eventbus

import cyvirel.executive.base.BaseEventBusModel

class BusinessOrderDetailsAddedEvent(var regNumber: String, var odometerReading: String, var driverName: String, var driverPhoneNumer: String, var carTypeId: String,var carId: String? = "") : BaseEventBusModel("")
