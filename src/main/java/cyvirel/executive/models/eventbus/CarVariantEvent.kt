/*
 * Event-bus payload wrapping a non-null CarVariant in a mutable property.
 */
package cyvirel.executive.models.eventbus

import cyvirel.executive.base.BaseEventBusModel
import cyvirel.executive.models.home.response.CarVariant

class CarVariantEvent(var carVariant: CarVariant): BaseEventBusModel("")
