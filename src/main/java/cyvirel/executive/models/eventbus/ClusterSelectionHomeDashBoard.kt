/*
 * Event-bus payload holding a nullable CrData, so receivers must handle a null selection.
 */
package cyvirel.executive.models.eventbus

import cyvirel.executive.base.BaseEventBusModel
import cyvirel.executive.models.leadsection.response.CrData

class ClusterSelectionHomeDashBoard(var selectedCluster: CrData?): BaseEventBusModel("")
