/*
 * Passes msg to BaseEventBusModel and holds a nullable value and id, plus a gstin that defaults to
 * blank.
 */
package cyvirel.executive.models.eventbus

import cyvirel.executive.base.BaseEventBusModel

class GarageEvent(msg: String, var value: String?, var id: Long?, var gstin: String? = "") :
    BaseEventBusModel(msg)
