package cyvirel.executive.models.eventbus

import cyvirel.executive.base.BaseEventBusModel

/**
 * Tells a screen that something it shows was updated elsewhere. msg says what, and is also the
 * base message; value is the updated value (a remark, or the id of the order to reload).
 */
class UpdateEvent(msg: String, var value: String?) : BaseEventBusModel(msg)
