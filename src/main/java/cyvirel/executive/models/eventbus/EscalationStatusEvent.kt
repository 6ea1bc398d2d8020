/*
 * Event that carries the id and name of a picked status, with getName returning statusName under a
 * plainer name.
 */
package cyvirel.executive.models.eventbus

import cyvirel.executive.base.BaseEventBusModel

/**
 * Carries the escalation status picked from the status list. msg names the list and is also the
 * base message.
 */
class EscalationStatusEvent(msg: String, var id: Long?, var statusName: String?) : BaseEventBusModel(msg) {
    fun getName(): String? = statusName
}
