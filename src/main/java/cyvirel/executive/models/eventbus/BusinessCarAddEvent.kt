/*
 * Event-bus payload carrying one registration string in a mutable, non-null property.
 */
package cyvirel.executive.models.eventbus

import cyvirel.executive.base.BaseEventBusModel

class BusinessCarAddEvent(var regNo: String):BaseEventBusModel("")
