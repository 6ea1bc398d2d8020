/*
 * Event-bus payload holding a nullable CrData as selectedCR, mutable after construction.
 */
package cyvirel.executive.models.eventbus

import cyvirel.executive.base.BaseEventBusModel
import cyvirel.executive.models.leadsection.response.CrData

class CrSelectionHomeDashBoard(var selectedCR: CrData?): BaseEventBusModel("")
