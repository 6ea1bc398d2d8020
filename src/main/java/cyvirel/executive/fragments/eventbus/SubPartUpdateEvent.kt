/*
 * Event carrying a message and the selected services; the list defaults to empty when it is left
 * out.
 */
package cyvirel.executive.fragments.eventbus

import cyvirel.executive.base.BaseEventBusModel
import cyvirel.executive.models.orders.response.SelectedServiceModel

class SubPartUpdateEvent(val msg:String,val selectedServiceList:List<SelectedServiceModel> = emptyList()): BaseEventBusModel(msg) {
}
