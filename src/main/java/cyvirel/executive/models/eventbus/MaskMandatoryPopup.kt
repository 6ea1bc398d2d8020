/*
 * Holds a read-only selectedPriority string inside a BaseEventBusModel event.
 */
package cyvirel.executive.models.eventbus

import cyvirel.executive.base.BaseEventBusModel

class MaskMandatoryPopup(val selectedPriority: String) : BaseEventBusModel("")
