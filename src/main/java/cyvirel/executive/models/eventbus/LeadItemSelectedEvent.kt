/*
 * Carries the selected LeadModel in a mutable field of a BaseEventBusModel event.
 */
package cyvirel.executive.models.eventbus

import cyvirel.executive.base.BaseEventBusModel
import cyvirel.executive.models.lead.LeadModel

class LeadItemSelectedEvent(var selectedLead: LeadModel) : BaseEventBusModel("")
