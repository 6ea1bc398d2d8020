/*
 * Event-bus payload whose constructor forwards msg to the base and keeps value, id, fleetType and
 * fleetLocation as nullable mutable fields.
 */
package cyvirel.executive.models.eventbus

import cyvirel.executive.base.BaseEventBusModel

class FleetEvent (msg: String, var value: String?, var id:Int?, var fleetType: Int?, var fleetLocation: Int?) : BaseEventBusModel(msg)
