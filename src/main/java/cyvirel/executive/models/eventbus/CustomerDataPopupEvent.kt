/*
 * Event-bus payload carrying one read-only string named selectedPriority.
 */
package cyvirel.executive.models.eventbus

import cyvirel.executive.base.BaseEventBusModel

class CustomerDataPopupEvent (val selectedPriority: String):BaseEventBusModel("")
