/*
 * Event-bus payload holding a nullable CrData as selectedCR, so null is accepted.
 */
package cyvirel.executive.models.eventbus

import cyvirel.executive.base.BaseEventBusModel
import cyvirel.executive.models.leadsection.response.CrData

class CrSelectedEvent(var selectedCR: CrData?): BaseEventBusModel("")
