/*
 * Event-bus payload of entered car details in which all eight fields are nullable;
 * selectedCarByRegNo, carTypeId and carId may be omitted because they have defaults.
 */
package cyvirel.executive.models.eventbus

import cyvirel.executive.base.BaseEventBusModel
import cyvirel.executive.models.orders.response.Car

class CarDetailsEnteredEvent(var selectedCarByRegNo: Car? = null,var regNo: String?,var odometerReading: String?,var completeCarName: String?,var brand: String?,var model:String?,var carTypeId: String? = "",var carId: String? = ""):BaseEventBusModel("")
