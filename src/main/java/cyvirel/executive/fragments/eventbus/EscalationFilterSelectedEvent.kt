/*
 * Event carrying the chosen escalation filter; it passes an empty message to its base model.
 */
package cyvirel.executive.fragments.eventbus

import cyvirel.executive.base.BaseEventBusModel
import cyvirel.executive.filters.EscalationFilterModel

class EscalationFilterSelectedEvent(var selectedFilterModel: EscalationFilterModel) : BaseEventBusModel("")
