/*
 * Carries a read-only selectedPriority string in a BaseEventBusModel event.
 */
package cyvirel.executive.models.eventbus

import cyvirel.executive.base.BaseEventBusModel

class JobCardUpdate(val selectedPriority: String) : BaseEventBusModel("")
