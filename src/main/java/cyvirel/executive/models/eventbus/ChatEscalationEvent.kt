/*
 * Event-bus payload carrying one read-only string stored as selectedPriority.
 */
package cyvirel.executive.models.eventbus

import cyvirel.executive.base.BaseEventBusModel

class ChatEscalationEvent (val selectedPriority: String):BaseEventBusModel("")
