/*
 * Event-bus payload with a non-null CrData, unlike the nullable field in CrSelectionHomeDashBoard.
 */
package cyvirel.executive.models.eventbus

import cyvirel.executive.base.BaseEventBusModel
import cyvirel.executive.models.leadsection.response.CrData

class CrSelectionDashBoard (var crData: CrData):BaseEventBusModel("")
