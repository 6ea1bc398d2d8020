/*
 * Event-bus payload wrapping a non-null CrData in a mutable property.
 */
package cyvirel.executive.models.eventbus

import cyvirel.executive.base.BaseEventBusModel
import cyvirel.executive.models.leadsection.response.CrData

class CrDataSelectedEvent (var crData: CrData):BaseEventBusModel("")
