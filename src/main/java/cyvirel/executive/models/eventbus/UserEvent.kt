package cyvirel.executive.models.eventbus

import cyvirel.executive.base.BaseEventBusModel

/**
 * Carries the user picked from a user list; msg names the list and is also the base message.
 */
class UserEvent(msg: String, var id: Long, var name: String?) : BaseEventBusModel(msg)
