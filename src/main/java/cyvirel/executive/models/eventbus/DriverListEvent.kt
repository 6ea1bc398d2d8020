/*
 * Event-bus payload holding a nullable CrData named selectedCluster that receivers can reassign.
 */
package cyvirel.executive.models.eventbus

import cyvirel.executive.base.BaseEventBusModel
import cyvirel.executive.models.leadsection.response.CrData

class DriverListEvent(var selectedCluster: CrData?): BaseEventBusModel("")
