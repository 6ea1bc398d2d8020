package cyvirel.executive.models.eventbus

import cyvirel.executive.base.BaseEventBusModel

/**
 * Carries the insurance company picked from the company list: its id and name. msg names the
 * list and is also the base message.
 */
class InsuranceCompanyEvent(msg: String, var id: Long, var name: String?) : BaseEventBusModel(msg)
