package cyvirel.executive.models.eventbus

import cyvirel.executive.base.BaseEventBusModel

/**
 * Carries the Cyvirel address picked from the address list: its id and its text. msg names the
 * list and is also the base message.
 */
class CyvirelAddressEvent(msg: String, var id: Long?, var name: String?) : BaseEventBusModel(msg)
