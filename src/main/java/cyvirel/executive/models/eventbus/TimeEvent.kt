/*
 * Event carrying a message, an optional value and an id; the message also reaches the base
 * constructor.
 */
package cyvirel.executive.models.eventbus

import cyvirel.executive.base.BaseEventBusModel

class TimeEvent(var msg: String, var value: String?, var id: Int) : BaseEventBusModel(msg)
