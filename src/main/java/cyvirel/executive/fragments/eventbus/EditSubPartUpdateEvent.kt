/*
 * Event object carrying a message and a list of selected services, which defaults to empty.
 */
package cyvirel.executive.fragments.eventbus

import cyvirel.executive.base.BaseEventBusModel
import cyvirel.executive.models.orders.response.SelectedServiceModel

class EditSubPartUpdateEvent(val msg:String, val selectedServiceList:List<SelectedServiceModel> = emptyList()): BaseEventBusModel(msg) {

}
