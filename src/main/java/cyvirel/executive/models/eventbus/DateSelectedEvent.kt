/*
 * Event-bus signal with no fields, so only its type conveys anything.
 */
package cyvirel.executive.models.eventbus

import cyvirel.executive.base.BaseEventBusModel

class DateSelectedEvent: BaseEventBusModel("")
