/*
 * Passes str to BaseEventBusModel and holds a mutable HashMap of string keys and values.
 */
package cyvirel.executive.models.eventbus

import cyvirel.executive.base.BaseEventBusModel

class OrderFilterEvent(str: String, var map: HashMap<String, String>) : BaseEventBusModel(str)
